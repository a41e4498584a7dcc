/*
 * A scene-graph node that owns child nodes, a shared template model (world) and frame playback
 * through a track and a plan. tick advances playback and rebuilds the node's matrix, under its
 * parent's matrix when it has one. With bit 23 set, tick then ticks the children after the parent,
 * so they see the fresh parent matrix. render poses and draws the model and, with bit 24 set,
 * renders qualifying children. load and readState build a node from a resource stream and must
 * match its field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class SceneNode extends Transformable {
   public int gridX;
   public int gridY;
   public String name;
   public byte kind;
   public byte group;
   public long flags;
   protected long savedFlags;
   public boolean disposed;
   private Vector children;
   public SceneNode parent;
   public State animator;
   /**
    * Track chosen by applyPendingTrack from the template's tracks; selectPlan indexes into its
    * items.
    */
   private Loader currentTrack;
   public SearchHeuristic currentPlan;
   public int stateCode;
   /**
    * Two-bit value carried between calls of computeScore, alongside frameIndex.
    */
   private int phase;
   /**
    * -1 means nothing is pending.
    */
   public int pendingTrackId;
   public int pendingFrame;
   public int frameIndex;
   public StateMachine stateMachine;
   public String label;
   public GameObject world;
   public boolean active;
   public ShipGroup listener;
   public int spawnDelay;
   public int spawnLimit;
   public float radiusSquared;
   public float weight;
   public byte layer;
   public byte initialLayer;
   /**
    * Scratch matrix shared by all nodes for parent composition; null until initSharedMatrix runs.
    */
   public static Matrix4 sharedMatrix;

   public SceneNode() {
      this.disposed = false;
      this.stateCode = 0;
      this.phase = 0;
      this.pendingTrackId = -1;
      this.pendingFrame = -1;
      this.frameIndex = 0;
      this.weight = 0.0F;
      this.stateMachine = new StateMachine(this);
      this.children = new Vector();
      this.active = true;
      this.spawnLimit = -1;
   }

   public void render(Scene scene) {
      this.drawPlan();
      scene.draw(this.world, this.orientation);
      // Bit 24 enables child rendering, and a child needs both bits 0 and 3 (mask 9): flags 9 or
      // 13 draw, 8 does not.
      if ((this.flags & 16777216L) != 0L) {
         int count = this.children.size();

         for(int index = 0; index < count; ++index) {
            SceneNode child;
            if (((child = this.getChild(index)).flags & 9L) == 9L) {
               child.render(scene);
            }
         }
      }

   }

   public void tick(Game game, int time) {
      this.advance(game, time);
      this.updateTransform();
      if ((this.flags & 8388608L) != 0L) {
         this.updateChildren(game, time);
      }

   }

   public void updateTransform() {
      // The parent's matrix must already be current; tick ensures this by ticking children after
      // updating the parent.
      if (this.parent != null) {
         this.orientation.copyFrom(this.parent.orientation);
         this.position.writeTo(sharedMatrix);
         this.orientation.multiply(sharedMatrix);
      } else {
         this.position.writeTo(this.orientation);
      }

   }

   /**
    * A pending frame uses up this call instead of advancing. A pending track id on its own is
    * applied only together with a pending frame, or by attachTemplate.
    */
   public void advance(Game game, int time) {
      if (this.pendingFrame != -1) {
         this.applyPendingTrack();
      } else {
         if (this.currentPlan == null) {
            return;
         }

         this.advanceFrames(time);
      }

   }

   public final void drawPlan() {
      // Bit 28 must be set for the plan to pose the model.
      if (this.currentPlan != null && this.world != null && (this.flags & 268435456L) != 0L) {
         this.currentPlan.apply(this.world, this.frameIndex);
      }

   }

   public void advanceFrames(int time) {
      if (this.currentPlan != null && this.world != null && (this.flags & 268435456L) != 0L) {
         // packed result: bits 0-1 state, bits 2-3 phase, the rest the frame index
         int packed = this.currentPlan.computeScore(this.frameIndex, this.phase, time);
         this.stateCode = packed & 3;
         this.phase = packed >> 2 & 3;
         this.frameIndex = packed >> 4;
         // A nonzero state gives the animator state 1 and detaches it, so it is signalled only
         // once.
         if (this.stateCode != 0 && this.animator != null) {
            this.animator.state = 1;
            this.animator = null;
         }

      }
   }

   public void selectPlan(int index) {
      if (this.currentTrack == null) {
         return;
      }

      Loader track = this.currentTrack;
      // An index past the end selects nothing and keeps the current plan, but the index must not
      // be negative. Reselecting the current plan keeps its frame.
      SearchHeuristic plan = index >= track.items.size() ? null : (SearchHeuristic)track.items.elementAt(index);
      if (plan != null && plan != this.currentPlan) {
         this.currentPlan = plan;
         this.frameIndex = 0;
      }

   }

   public final void setPendingFrame(int frame) {
      this.pendingFrame = frame;
   }

   public final void applyPendingTrack() {
      // The track is resolved first, so the pending frame indexes into the new track. An id with
      // no matching track keeps the old track but is still cleared.
      if (this.pendingTrackId != -1) {
         int trackId = this.pendingTrackId;
         if (this.world != null) {
            int count = this.world.tracks.size();

            for(int index = 0; index < count; ++index) {
               Loader track;
               if ((track = (Loader)this.world.tracks.elementAt(index)).id == trackId) {
                  this.currentTrack = track;
                  break;
               }
            }
         }

         this.pendingTrackId = -1;
         this.stateCode = 0;
      }

      // Selecting a frame restarts playback at frame 0, with state and phase cleared.
      if (this.pendingFrame != -1) {
         this.selectPlan(this.pendingFrame);
         this.pendingFrame = -1;
         this.stateCode = 0;
         this.frameIndex = 0;
         this.phase = 0;
      }

   }

   public final void resetTrack(int unused) {
      this.selectPlan(0);
   }

   public final int childCount() {
      return this.children.size();
   }

   public final SceneNode getChild(int index) {
      return (SceneNode)this.children.elementAt(index);
   }

   /**
    * parent is cleared only when the node really was a child.
    */
   public final void removeChild(SceneNode child) {
      if (this.children.removeElement(child)) {
         child.parent = null;
      }

   }

   /**
    * Does not detach the child from an earlier parent, and the Vector accepts the same node twice.
    */
   public final void addChild(SceneNode child) {
      this.children.addElement(child);
      child.parent = this;
   }

   public final void updateChildren(Game game, int time) {
      // The count is read once, so children added during this pass are first ticked on the next
      // call.
      int count = this.children.size();

      for(int index = 0; index < count; ++index) {
         ((SceneNode)this.children.elementAt(index)).tick(game, time);
      }

   }

   public void onAttach(Game game) {
   }

   /**
    * Returns null when the resource is missing or Game.createNode gives null for the class name
    * read from the stream. After an IOException, the partly read node is still returned.
    */
   public static SceneNode load(Game game, String path) {
      SceneNode node = null;
      InputStream in;
      if ((in = game.getClass().getResourceAsStream(path)) != null) {
         DataInputStream stream = new DataInputStream(in);

         try {
            ResourceHeader.skipHeader(stream);
            if ((node = Game.createNode(stream.readUTF())) != null) {
               node.readData(stream);
               if (node.world != null) {
                  node.world.applyFlags(node.flags, node.world.defaultFrame);
               }

               node.onInit();
            }
         } catch (IOException e) {
            e.printStackTrace();
         } finally {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      return node;
   }

   /**
    * Must run after the renderer sets Scene.current and before any child node updates its
    * transform.
    */
   public static void initSharedMatrix() {
      sharedMatrix = Scene.current.createMatrix();
   }

   /**
    * Rotates about whatever axis is passed, exactly as rotateAxis does.
    */
   public final void rotateY(float angle, float axisX, float axisY, float axisZ) {
      this.position.rotation.rotate(angle, axisX, axisY, axisZ);
   }

   /**
    * Same byte layout as ResourceHeader.skipHeader.
    */
   public static void skipHeader(DataInputStream stream) throws IOException {
      stream.skip(6L);
      byte length;
      if ((length = stream.readByte()) > 0) {
         stream.skip((long)length);
      }

   }

   public void onInit() {
   }

   public void onTick() {
   }

   public void readData(DataInputStream stream) throws IOException {
   }

   /**
    * Optional parts depend on flag bits: 15 position, 16 scale, 17 rotation (with bit 22 only Z is
    * stored), 29 spawn delay, 30 radius, 40 spawn limit. A missing position defaults to the origin
    * and a missing scale to 1.
    */
   public void readState(DataInputStream stream) throws IOException {
      this.listener = null;
      this.gridX = stream.readInt();
      this.gridY = stream.readInt();
      this.name = stream.readUTF();
      this.kind = stream.readByte();
      this.flags = this.savedFlags = stream.readLong();
      byte groupId;
      Group2 space;
      // While Group2.parsing is set, a positive group byte attaches the template the current space
      // names; otherwise a string is read and discarded.
      if (Group2.parsing) {
         if ((groupId = stream.readByte()) > 0 && (space = LevelLoader.currentSpace) != null) {
            this.attachTemplate(space.lookup(groupId));
         }
      } else {
         stream.readUTF();
      }

      if ((this.savedFlags & 32768L) != 0L) {
         this.placeAt(stream.readFloat(), stream.readFloat(), stream.readFloat());
      } else {
         this.placeAt(0.0f, 0.0f, 0.0f);
      }

      if ((this.savedFlags & 65536L) != 0L) {
         this.setScale(stream.readFloat(), stream.readFloat(), stream.readFloat());
      } else {
         this.setScale(1.0F, 1.0F, 1.0F);
      }

      this.rotateAxis(0.0F, 0.0F, 0.0F, 1.0F);
      if ((this.savedFlags & 131072L) != 0L) {
         float angleX;
         float angleY;
         if ((this.savedFlags & 4194304L) != 0L) {
            angleX = 0.0F;
            angleY = 0.0F;
         } else {
            angleX = stream.readFloat();
            angleY = stream.readFloat();
         }

         float angleZ = stream.readFloat();
         this.rotateAxis(angleX, 1.0F, 0.0F, 0.0F);
         this.rotateAxisLocal(angleY, 0.0F, 1.0F, 0.0F);
         this.rotateAxisLocal(angleZ, 0.0F, 0.0F, 1.0F);
         this.onTransformed(angleX, angleY, angleZ);
      }

      // Mask 229376 covers bits 15 to 17; the matrix is rebuilt only when position, scale or
      // rotation was read.
      if ((this.savedFlags & 229376L) != 0L) {
         this.position.writeTo(this.orientation);
      }

      int frame = stream.readInt();
      if ((this.savedFlags & 536870912L) != 0L) {
         this.spawnDelay = stream.readInt();
      }

      if ((this.savedFlags & 1073741824L) != 0L) {
         this.radiusSquared = stream.readFloat();
         // Stored squared, so a read value of 3 gives 9.
         this.radiusSquared *= this.radiusSquared;
      }

      if ((this.flags & 1099511627776L) != 0L) {
         this.spawnLimit = stream.readInt();
      }

      if (this.world != null) {
         this.world.applyFlags(this.flags, frame);
      }

   }

   public void onTransformed(float angleX, float angleY, float angleZ) {
   }

   /**
    * The name must resolve to a model, because its fields are read without a null check. The node
    * is added to the model's node list, which destroy undoes; any pending track and frame are
    * applied and the model is posed at once.
    */
   protected final void attachTemplate(String templateName) {
      this.world = GameObject.lookup(templateName);
      GameObject template = this.world;
      if (template.trackId != -1) {
         this.pendingTrackId = template.trackId;
         if (template.frame != -1) {
            this.pendingFrame = template.frame;
         }
      }

      template.nodes.addElement(this);
      this.applyPendingTrack();
      this.drawPlan();
   }

   public void onStart() {
   }

   public void onPause() {
   }

   public void run() {
   }

   /**
    * Recursive. Afterwards the node's matrix and point arrays are null, so it must not be ticked,
    * rendered or moved again.
    */
   public void destroy() {
      int count = this.children.size();

      for(int index = 0; index < count; ++index) {
         ((SceneNode)this.children.elementAt(index)).destroy();
      }

      this.children.removeAllElements();
      this.children = null;
      this.quaternion = null;
      this.orientation = null;
      this.stateMachine = null;
      this.label = null;
      if (this.world != null) {
         this.world.removeNode(this);
         this.world = null;
      }

   }

   /**
    * Marks the node disposed without destroying it, so a later release skips destroy.
    */
   public void reset() {
      this.active = false;
      this.listener = null;
      this.spawnDelay = -1;
      this.radiusSquared = -1.0F;
      this.disposed = true;
   }

   /**
    * Releases the node once: it is destroyed and must not be ticked or rendered afterwards.
    */
   public void release() {
      if (!this.disposed) {
         this.disposed = true;
         this.destroy();
      }

   }

   public void resetState() {
   }

   /** Rebuilds the matrix from the local transform and the world point from the matrix. */
   public void updateMatrices() {
      this.updateTransform();
      this.resetOrientation();
   }

   public void save(RecordOutputStream out) throws IOException {
   }

   public void restore(RecordInputStream in) throws IOException {
   }
}
