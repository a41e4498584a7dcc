/*
 * Loads a level into the game: it clears the scene, releases the old spaces and nav mesh, and
 * reads the main and optional secondary space files, reusing a main space the world already holds
 * under the same name. It then applies the secondary space's events to triggers, resolves ship
 * group members and slot targets from names to nodes, and re-adds and respawns the player. While
 * parsing, the static parsing flag, loading flag and currentSpace tell nodes which space they
 * belong to. The groups, triggers and portals lists it fills are then walked by tick, render, save
 * and restore.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class LevelLoader extends SceneNode
  implements Runnable
{
  private Game game;
  /**
   * Ship groups of the loaded level; after loadLevelData their member lists hold Actor2 objects
   * instead of names.
   */
  public Vector groups;
  /**
   * LevelLauncher nodes searched by findTriggerAt and ticked and rendered every frame.
   */
  public Vector triggers;
  public Vector portals;
  /**
   * Portal chosen by selectPortal for the player's plane; cleared on each load.
   */
  public Portal activePortal;
  private Group2 mainSpace;
  public Group2 secondarySpace;
  /**
   * Static load state: loading is true only while the main space is read, and currentSpace is the
   * space whose lookups apply during parsing.
   */
  public static boolean loading = false;
  public static int loadDepth = 0;
  public static Group2 currentSpace;

  public LevelLoader(Game game)
  {
    this.game = game;
    this.groups = new Vector();
    this.triggers = new Vector();
    this.portals = new Vector();
  }
  
  /**
   * Updates every portal with the actor. For portals whose mode is not 1, it then enables both
   * linked planes when the player's plane is plane A, plane B or the portal's own plane.
   */
  public final void updatePortals(Actor2 actor)
  {
    Entity player = Game.current.player;
    int planePlayer = player.currentPlane;
    for (int i = 0; i < this.portals.size(); i++)
    {
      Portal localPortal = (Portal)this.portals.elementAt(i);
      localPortal.update(actor);
      if(localPortal.mode!=1)
      if ((localPortal.planeA == planePlayer) || (localPortal.planeB == planePlayer)||(localPortal.plane==planePlayer)){   
        {
            localPortal.enablePlane(localPortal.planeA);
      		localPortal.enablePlane(localPortal.planeB);
        }
      }
    }
  }

  /**
   * Rebuilds the scene's plane list: portals on the given plane add both their planes, and every
   * portal is told to enable that plane.
   */
  public final void selectPlan(int plane)
  {
    Game.current.scene.clearPlanes();
    for (int i = 0; i < this.portals.size(); i++)
    {
      Portal localPortal = (Portal)this.portals.elementAt(i);
      if (localPortal.plane == plane)
      {
        Game.current.scene.addPlane(localPortal.planeA);
        Game.current.scene.addPlane(localPortal.planeB);
      }
      localPortal.enablePlane(plane);
    }
  }

  /**
   * Sets the player's plane and makes the first portal linked to it active. If the active portal
   * already links that plane the search is skipped, and if none matches the old portal stays
   * active.
   */
  public final void selectPortal(Entity player, int plane)
  {
    player.currentPlane = plane;
    if ((this.activePortal != null) && (this.activePortal.linkedPlane == plane))
    {
      return;
    }
    for (int i = 0; i < this.portals.size(); i++)
    {
      Portal localPortal = (Portal)this.portals.elementAt(i);
      if (localPortal.linkedPlane == plane)
      {
        this.activePortal = localPortal;
        return;
      }
    }
  }

  public final void loadLevel(String nameMain, String nameSec, String nameNav){
    loadLevelData(nameMain, nameSec, nameNav);
  }

  /**
   * Returns the first trigger whose box strictly contains the actor and whose flag 0x80 is set.
   * The box is centred on the first three quaternion entries, with half sizes extentX, extentY and
   * extentZ. For example, a trigger at x 10 with extentX 2 matches an actor at x 11.5 but not one
   * at 12.
   */
  public final LevelLauncher findTriggerAt(Actor2 actor)
  {
    int i = this.triggers.size();
    for (int ii = 0; ii < i; ii++)
    {
      LevelLauncher localLevelLauncher = (LevelLauncher)this.triggers.elementAt(ii);
      if (((Math.abs(localLevelLauncher.quaternion[0] - actor.quaternion[0]) < localLevelLauncher.extentX) && (Math.abs(localLevelLauncher.quaternion[2] - actor.quaternion[2]) < localLevelLauncher.extentZ) && (Math.abs(localLevelLauncher.quaternion[1] - actor.quaternion[1]) < localLevelLauncher.extentY) ? (localLevelLauncher.flags & 0x80) != 0 ? true : false : false) != false)
      {
        localLevelLauncher.touchCount += 1;
        localLevelLauncher.touchCount = 0;
        return localLevelLauncher;
      }
      localLevelLauncher.touchCount = 0;
    }
    return null;
  }

  public final void loadLevelData(String nameMain, String nameSec, String nameNav)
  {
    // Loading screen progress rises in steps from 0 to 100 across the whole load.
    Game.current.loadingScreen.setProgress(0, 10);
    LevelScene localScene = Game.getCurrent().scene;
    localScene.clear();
    Game.current.loadingScreen.setProgress(10, 15);
    // A main space with flag 0x20000000000 is not released here; either way mainSpace is
    // reassigned below from the world's node list.
    if ((this.mainSpace != null) && ((this.mainSpace.flags & 0x20000000000L) == 0L))
    {
      this.mainSpace.release();
      this.mainSpace = null;
    }
    if (this.secondarySpace != null)
    {
      this.secondarySpace.release();
      this.secondarySpace = null;
    }
    this.activePortal = null;
    // The old nav mesh is released, and a new one is created only when a navigation file name is
    // given.
    if (Game.current.navMesh != null)
    {
      Game.current.navMesh.release();
    }
    Game.current.loadingScreen.setProgress(15, 20);
    // Lists are emptied before parsing so that only nodes of the new level are collected.
    this.groups.removeAllElements();
    this.triggers.removeAllElements();
    this.portals.removeAllElements();
    try
    {
      Game.current.loadingScreen.setProgress(20, 25);
      Object mainStream = null;
      // These flags must be set before any space is read, because a LevelLauncher skips its data
      // when parsing is off.
      Group2.parsing = true;
      loadDepth = 0;
      loading = true;
      Game.current.loadingScreen.setProgress(25, 40);
      // reuse an already loaded space with the same name, if any
      Scene2 world = this.game.world;
      Group2 localGroup1 = null;
      if ((nameMain != null) && (world.nodes != null))
      {
        for (int i = 0; i < world.nodes.size(); i++)
        {
          Group2 candidate = (Group2)world.nodes.elementAt(i);
          if (nameMain.equals(candidate.name))
          {
            localGroup1 = candidate;
            break;
          }
        }
      }
      // Null when no name matches, which sends the branch below to build and open a new space.
      this.mainSpace = localGroup1;
      int flagPreserve = 0;
      if (this.mainSpace == null)
      {
        this.mainSpace = new Group2(this.game, this);
        currentSpace = this.mainSpace;
        // The stream is only opened here; it is read after the secondary space is opened and the
        // scene has begun loading.
        mainStream = this.mainSpace.open(nameMain);
      }else{
          // A reused space is never reread; flagPreserve makes its items get registered further
          // down.
          flagPreserve = 1;
      }
      Object secondaryStream = null;
      Game.current.loadingScreen.setProgress(40, 55);
      // Null or empty names skip the nav mesh and the secondary space.
      if ((nameNav != null) && (nameNav.length() != 0))
      {
        Game.current.navMesh  = new NavMesh();
        Game.current.navMesh.loadFromResource(nameNav);
      }
      if ((nameSec != null) && (nameSec.length() != 0))
      {
        this.secondarySpace = new Group2(this.game, this);
        // The secondary space is opened with loading false and currentSpace pointing at it.
        loading = false;
        currentSpace = this.secondarySpace;
        secondaryStream = this.secondarySpace.open(nameSec);
      }
      Game.current.loadingScreen.setProgress(55, 65);
      // Both reads happen between beginLoading and endLoading: the main space first with loading
      // true, then the secondary one with loading false.
      this.game.scene.beginLoading();
      loading = true;
      if (mainStream!=null)
      {
        currentSpace = this.mainSpace;
        this.mainSpace.read((DataInputStream) mainStream);
        ((DataInputStream) mainStream).close();
      }
      loading = false;
      Game.current.loadingScreen.setProgress(65, 85);
      if ((this.secondarySpace != null)&&(secondaryStream!=null))
      {
        currentSpace = this.secondarySpace;
        this.secondarySpace.read((DataInputStream) secondaryStream);
        ((DataInputStream) secondaryStream).close();
      }
      // a reused space is not parsed again, so its nodes are registered here
      if ((flagPreserve != 0) && (this.mainSpace != null))
      {
          Group2 preservedSpace = this.mainSpace;
          LevelScene localScene1 = this.game.scene;
          // Room for all nodes is reserved in the scene before they are added.
          if (preservedSpace.nodeCount > 0)
            localScene1.reserve(preservedSpace.nodeCount);
          if (preservedSpace.items != null)
          {
            for (int i = 0; i < preservedSpace.items.size(); i++)
            {
                SceneNode  localSceneNode2 = (SceneNode) preservedSpace.items.elementAt(i);
                
              // Items with flag 1 get their initial layer back.
              if ((localSceneNode2.flags & 1) != 0)
              {
                localSceneNode2.layer = localSceneNode2.initialLayer ;
              }
              
              LevelLoader localLevelLoader = preservedSpace.loader;
              SceneNode localSceneNode3 = localSceneNode2;
              // Each item goes to one place: ship groups to groups, launchers to triggers and all
              // others to scene objects. Entities without flags 0x1800 are first put on the main
              // space's layer.
              if ((localSceneNode3 instanceof ShipGroup))
              {
                localLevelLoader.groups.addElement(localSceneNode3);
              }else{
              if ((localSceneNode3 instanceof LevelLauncher))
              {
                localLevelLoader.triggers.addElement(localSceneNode3);
              }else {
              if (((localSceneNode3 instanceof Entity)) && ((localSceneNode3.flags & 0x1800) == 0L))
              {
                Entity localActor4 = (Entity)localSceneNode3;
                localActor4.layer =  ((byte)localLevelLoader.mainSpace.layerIndex);
                localLevelLoader.game.scene.objects.addElement(localActor4);
              }else {
              localLevelLoader.game.scene.objects.addElement(localSceneNode3);
              }
              }
              }
              
              
            }
          }
      }
      
        Group2 localGroup2;
        // Events of the secondary space are matched to its loader's triggers by name, and each
        // found trigger gets its flags and the world bone whose name equals the event's node name.
        if ((this.secondarySpace != null)&&(localGroup2=this.secondarySpace).events != null)
        {
          Scene2 localScene2 = Game.current.world;
          int eventCount = localGroup2.events.length;
          for (int i3 = 0; i3 < eventCount; i3++)
          {
              ResourceNodeEvent localResourceNodeEvent  = localGroup2.events[i3];
              
          String str4 = localResourceNodeEvent.triggerName;
          LevelLoader eventLoader = localGroup2.loader;
          LevelLauncher localTrigger = null;
          // Linear search where the first trigger with a matching name wins; an event that names
          // no trigger is skipped.
          int i4 = eventLoader.triggers.size();
          int k = 0;
          while (k < i4)
          {
            LevelLauncher candidateTrigger = (LevelLauncher)eventLoader.triggers.elementAt(k);
            if (str4.equals(candidateTrigger.name))
            {
              localTrigger = candidateTrigger;
              break;
            }
            k++;
          }
          
              if (localTrigger != null)
              {
          // Flag 0x80 makes the trigger findable by findTriggerAt, and flag 0x8 is one of the two
          // bits that render needs.
          if (!localResourceNodeEvent.enabled)
            localTrigger.flags &= -129L;
          else {
            localTrigger.flags |= 128L;
          }
          if (!localResourceNodeEvent.visible)
            localTrigger.flags &= -9L;
          else {
            localTrigger.flags |= 8L;
          }
                  String nodeName = localResourceNodeEvent.nodeName;
                  Scene2 localScene3 = localScene2;
                  ResourceNode localResourceNode = null;
                  // Without a world bone list, or with no matching bone, the trigger's node is set
                  // to null.
                  if(localScene2.bones != null)
                  {
            for (int i5 = 0; i5 < localScene3.bones.size(); i5++)
            {
                ResourceNode localResourceNode2 = (ResourceNode)localScene3.bones.elementAt(i5);
                if (nodeName.equals(localResourceNode2.name))
                {
                    localResourceNode = localResourceNode2;
                    break;
                }
            }
                  }
              localTrigger.node = localResourceNode;
              }
          }
        }
      // endLoading and the reset of the parsing flag run only when no IOException was thrown.
      this.game.scene.endLoading();
      // When a saved game is being restored, the world is rebuilt after the spaces are read.
      if (Game.current.restoring)
      {
        Game.current.world.rebuild();
      }
      Group2.parsing = false;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    Game.current.loadingScreen.setProgress(85, 95);
    // replace member and slot names by the scene nodes they refer to
    if (this.groups != null)
      for ( int m = 0; m < this.groups.size(); m ++)
      {
          ShipGroup localShipGroup  = (ShipGroup)this.groups.elementAt(m);
          LevelScene localScene1 = Game.current.scene;
          int j = localShipGroup.members.size();
          
          Scene2 localScene2 = Game.current.world;
          Actor2 member = null;
          // Members are walked backwards so that removing an unresolved name does not shift
          // indices still to visit. The scene is searched first, then the world.
          for (int n = j - 1; n >= 0; n --)
          {
              String memberName  = (String)localShipGroup.members.elementAt(n);
              member = (Actor2)localScene1.findByName(memberName);
              if (member == null)
                  member = (Actor2)localScene2.findNode(memberName);
              if (member != null)
              {
                  // Each resolved member reports to its group through listener.
                  member.listener = localShipGroup;
                  localShipGroup.members.setElementAt(member, n);
              }
              else
              {
                  localShipGroup.members.removeElementAt(n);
              }
          }
          int k  = localShipGroup.slots.size();
          SpawnPoint localSpawnTarget;
          
          for (int n = 0; n < k; n++)
          {
              // Empty slots and slots without a target are skipped. Otherwise the target name is
              // replaced by the scene node, or by the world node when the scene has none.
              if (((localSpawnTarget = (SpawnPoint)localShipGroup.slots.elementAt(n)) == null) || (localSpawnTarget.target == null))
              {
                  continue;
              }
              SceneNode localNode;
              if ((localNode = localScene1.findByName((String)localSpawnTarget.target)) == null){
                localSpawnTarget.target = localScene2.findNode((String)localSpawnTarget.target);
              }
              else {
                localSpawnTarget.target = localNode;
              }
          }
        // A group whose members were all removed is left empty, and the load goes on.
        if (localShipGroup.members.size() > 0)
          localShipGroup.members.elementAt(0);
        System.out.println("---IUSpawner 10");
      }
    // Once all groups are linked, the player is put on the main space's layer, added to the scene
    // and respawned.
    Entity localActor3 = Game.current.player;
    localActor3.layer = (byte)this.mainSpace.layerIndex;
    this.game.scene.add(localActor3);
    localActor3.respawn();
    localScene.prepare();
    Game.current.restoring = false;
    localActor3.ready = true;
    // Running effects are stopped and the playing set is emptied, so none carry over into the new
    // level.
    Effect.stopAll();
    Effect.playing.clear();
    Game.current.loadingScreen.setProgress(95, 100);
    if (Game.current.loadingScreen.showing)
      Game.current.loadingScreen.close();
    try
    {
      Thread.sleep(100L);
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
  }

  /**
   * Empties the lists but keeps them usable, unlike release, which also drops them.
   */
  public final void clearLists()
  {
    this.groups.removeAllElements();
    this.triggers.removeAllElements();
    this.portals.removeAllElements();
  }

  /**
   * The lists are nulled, so the loader must not be ticked, saved or loaded again afterwards.
   */
  public final void release()
  {
    super.release();
    clearLists();
    this.game = null;
    this.groups = null;
    this.triggers = null;
    this.portals = null;
    this.activePortal = null;
  }

  /**
   * An inactive group activates once its start time is reached, or at once when the start time is
   * -1, and records that time as its last spawn. With a start time of 3000 it waits at time 2999
   * and activates at 3000. It ticks from the next call on, and only while flag 0x80 is set.
   */
  public final void tick(Game game, int delta)
  {
    for (int i = 0; i < this.groups.size(); i++)
    {
      ShipGroup localShipGroup = (ShipGroup)this.groups.elementAt(i);
      if (!localShipGroup.active)
      {
        boolean ready;
        if (localShipGroup.startTime ==-1){
          ready = true;}
        else
        {
          Game localGame = Game.current;
          ready = localShipGroup.startTime <= localGame.time;
        }
        if (ready){
            localShipGroup.active = true;
            localShipGroup.activatedAt = Game.current.time;
            localShipGroup.lastSpawnTime = localShipGroup.activatedAt;
          continue;
        }
      }else if ((localShipGroup.flags & 0x80) != 0L)
      {
        localShipGroup.tick(game, delta);
      }
    }
    // Triggers always tick; portals tick only when both flags 0x8 and 0x1 are set.
    int j = this.triggers.size();
    for (int i = 0; i < j; i++)
    {
      LevelLauncher localLevelLauncher=(LevelLauncher)this.triggers.elementAt(i);
      localLevelLauncher.tick(game, delta);
    }
    int k=this.portals.size();
    for (int i = 0; i < k; i++)
    {
      Portal localPortal = (Portal)this.portals.elementAt(i);
      if (((localPortal.flags & 0x8) !=0 )&&((localPortal.flags & 0x1) !=0))
        localPortal.tick(game, delta);
    }
  }

  /**
   * Shifts every start time other than -1 by the current game time, so that tick compares it
   * against absolute time. For example, 500 at time 2000 becomes 2500. A second call shifts it
   * again.
   */
  public final void advanceTimers()
  {
    for (int i = 0; i < this.groups.size(); i++)
    {
      ShipGroup localShipGroup = (ShipGroup)this.groups.elementAt(i);
      if (localShipGroup.startTime == -1)continue;
      localShipGroup.startTime =(int)(localShipGroup.startTime + Game.current.time);
    }
    }

  public final void onPause()
  {
    for (int i = 0; i < this.groups.size(); i++)
    {
      ShipGroup localShipGroup = (ShipGroup)this.groups.elementAt(i);
      localShipGroup.onPause();
    }
  }

  public final void run()
  {
    for (int i = 0; i < this.groups.size(); i++)
    {
      ShipGroup localShipGroup = (ShipGroup)this.groups.elementAt(i);
      localShipGroup.run();
    }
  }

  /**
   * Only triggers with both flags 0x1 and 0x8 set are drawn.
   */
  public final void render(Scene context)
  {
    int i = triggers.size();
    for (int j = 0; j < i; j++)
    {
      LevelLauncher localLevelLauncher = (LevelLauncher)triggers.elementAt(j);
      if ((localLevelLauncher.flags & 9L) == 9L)
      {
        localLevelLauncher.render(context);
      }
    }
  }

  public final void onStart()
  {
    super.onStart();
    // The secondary space starts before the ship groups.
    if (this.secondarySpace != null)
      this.secondarySpace.onStart();
    for (int i = 0; i < this.groups.size(); i++)
    {
      ShipGroup localShipGroup = (ShipGroup)this.groups.elementAt(i);
      localShipGroup.onStart();
    }
  }

  /**
   * Relies on member lists holding Actor2 objects, which loadLevelData ensures by replacing or
   * removing every name.
   */
  public final void refreshItems()
  {
    int i = this.groups.size();
    for (int j = 0; j < i; j++)
    {
      ShipGroup localShipGroup = (ShipGroup)this.groups.elementAt(j);
      int k = localShipGroup.members.size();
      for (int m = 0; m < k; m++)
      {
        Actor2 localActor2 = (Actor2)localShipGroup.members.elementAt(m);
        localActor2.refresh();
      }
    }
  }

  /**
   * Groups read their blocks in list order, so the list must match the one save walked.
   */
  public final void restore(RecordInputStream block)
    throws IOException
  {
    for (int i = 0; i < this.groups.size(); i++)
    {
      ShipGroup localShipGroup = (ShipGroup)this.groups.elementAt(i);
      localShipGroup.restore(block);
    }
  }

  public final void save(RecordOutputStream stream)
    throws IOException
  {
    for (int i = 0; i < this.groups.size(); i++)
    {
      ShipGroup localShipGroup = (ShipGroup)this.groups.elementAt(i);
      localShipGroup.save(stream);
    }
  }
}
