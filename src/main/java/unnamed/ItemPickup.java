/*
 * Collectible that bobs through its parent while active with flag bit 128 set, and is picked up
 * once it comes within 400 of the player. In game mode 0 it is taken for good; in mode 1 it hides
 * and respawnTimer brings it back after 30000 ms. Either way, its kind picks the HUD message and
 * the items granted.
 */
package unnamed;

public final class ItemPickup extends MovableObject {
	public final void onUpdate(Game game, int delta) {
		// respawnTimer reactivates a hidden pickup once it fires, ahead of the distance test.
		if (this.respawnTimer.isReady()) {
			this.respawnTimer.tick();
			if (this.respawnTimer.hasFired()) {
				this.active = true;
			}
		}

		if (this.active) {
			if ((this.flags & 128L) == 0L) {
				return;
			}

			super.onUpdate(game, delta);
			float dist;
			if ((dist = MathUtil.distanceBetween(this.quaternion,
					Game.instance.player.quaternion)) < 400.0F) {
				if (Game.gameMode == 0) {
					this.collected = true;
					this.active = false;
					// Clears bit 7 and bits 0 and 3, then keeps only bit 37 of the flags.
					this.flags &= -129L;
					this.flags &= -10L;
					this.flags &= 0x2000000000L;
					this.pickupTimer.clear();
				} else if (Game.gameMode == 1) {
					this.active = false;
					this.respawnTimer.restart(30000L);
				}

				switch (this.kind) {
				case 0:
					Game.instance.player.applyDamage(this.value, false);
					Hud.instance.showText("恢复生命值", (byte) 1);
					break;
				case 1:
					Hud.instance.showText("获得手雷", (byte) 1);
					Game.instance.addItem(1, this.value);
					Hud.instance.pendingCount = Game.instance.count(1);
					break;
				case 2:
					// The matching weapon is reloaded if it is the one held, before its ammo is
					// added.
					if (PlayerWeapons.instance.mp5 == PlayerWeapons.instance.current) {
						PlayerWeapons.instance.current.reload();
					}

					Hud.instance.showText("获得手枪子弹", (byte) 1);
					Game.instance.addItem(5, this.value);
					break;
				case 3:
					if (PlayerWeapons.instance.ak == PlayerWeapons.instance.current) {
						PlayerWeapons.instance.current.reload();
					}

					Hud.instance.showText("获得AK子弹", (byte) 1);
					Game.instance.addItem(4, this.value);
					break;
				case 4:
					if (PlayerWeapons.instance.rifle == PlayerWeapons.instance.current) {
						PlayerWeapons.instance.current.reload();
					}

					Hud.instance.showText("获得狙击枪子弹", (byte) 1);
					Game.instance.addItem(3, this.value);
					break;
				case 5:
					Hud.instance.showText("获得钥匙", (byte) 1);
					Game.instance.addItem(7, 1);
					if (Config.compactHud) {
						// In the compact HUD no bonus items are given; otherwise item 3 gets 1,
						// item 4 gets 10, item 5 gets 5 and item 6 gets 1.
						Hud.instance.showItems(0, (int[]) null);
					} else {
						// first half: item ids, second half: amounts
						int[] rewards = new int[] { 3, 4, 5, 6, 1, 10, 5, 1 };
						Hud.instance.showItems(1, rewards);

						for (int i = 0; i < 4; ++i) {
							Game.instance.addItem(rewards[i], rewards[i + 4]);
						}
					}
					break;
				case 6:
					Hud.instance.showText("获得AK", (byte) 1);
					PlayerWeapons.instance.selectWeapon(2);
					Game.instance.addItem(15, 1);
					break;
				case 7:
					Hud.instance.showText("获得狙击步枪", (byte) 1);
					Game.instance.addItem(0, 1);
					break;
				case 8:
					Hud.instance.showText("获得秘密卡", (byte) 1);
					Game.instance.addItem(2, 1);
					// first half: item ids, second half: amounts
					int[] rewards = new int[] { 3, 4, 5, 6, 8, 9, 3, 30, 20, 1, 10, 5 };
					Hud.instance.showItems(2, rewards);

					// Grants 3 of item 3, 30 of item 4, 20 of item 5, 1 of item 6, 10 of item 8
					// and 5 of item 9.
					for (int i = 0; i < 6; ++i) {
						Game.instance.addItem(rewards[i], rewards[i + 6]);
					}
					break;
				// Any other kind grants nothing but is still removed as above.
				default:
					break;
				}

			}
		}
	}

	public final void release() {
		super.release();
	}
}
