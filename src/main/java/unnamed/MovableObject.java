/*
 * Spinning, bobbing level object. readData takes its model, kind, flag and value from the level
 * stream. onUpdate turns and bobs it each time pickupTimer fires and refreshes its matrices, and
 * render draws it only while it is active with flag bit 128 set. release clears and drops both
 * timers, so neither onUpdate nor release may run afterwards.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class MovableObject extends WeaponEntity {
	public byte kind;
	public int value;
	private float bobStep;
	private float bobOffset;
	private float bobVelocity;
	public Timer2 pickupTimer;
	public Timer2 respawnTimer;
	public boolean active;
	public boolean collected;
	public boolean hidden;
	public boolean hasPlacement;

	public MovableObject() {
		this.bobStep = 0.04F;
		this.bobVelocity = 0.3F;
		this.pickupTimer = new Timer2();
		this.respawnTimer = new Timer2();
		this.active = true;
		this.collected = false;
		this.hidden = false;
	}

	public final void updateTimers(Game game) {
		if ((this.flags & 128L) == 0L) {
			// Without bit 128, bits 0 and 3 are cleared; pickupTimer is armed with 50 either way.
			this.flags &= -10L;
		}

		this.pickupTimer.arm(50L);
	}

	public final void onReset() {
	}

	/**
	 * Layout is a byte model index, a byte kind, a byte flag and an int value. A model is attached
	 * only for an index above 0. Nothing is read unless Group2.parsing is set.
	 */
	public final void readData(DataInputStream dataInputStream)
			throws IOException {
		if (Group2.parsing) {
			Group2 stage = LevelLoader.currentSpace;

			byte model;
			if ((model = dataInputStream.readByte()) > 0) {
				this.label = stage.lookup(model);
				this.attachTemplate(this.label);
			}

			this.kind = dataInputStream.readByte();
			if (dataInputStream.readByte() == 1) {
				// Sets bit 50.
				this.flags |= 0x4000000000000L;
			}

			this.value = dataInputStream.readInt();
		}
	}

	public final void render(Scene scene) {
		if (this.active) {
			if (this.world != null && (this.flags & 128L) != 0L) {
				scene.draw(this.world, this.orientation);
			}

		}
	}

	public void onUpdate(Game game, int delta) {
		MovableObject self = this;
		if (self.pickupTimer.isReady()) {
			self.pickupTimer.tick();
			if (self.pickupTimer.hasFired()) {
				self.rotateAxisLocal(5.0F, 0.0F, 1.0F, 0.0F);
				// bobStep always points back toward offset 0. From rest, velocity 0.3 moves the
				// offset to 0.3 and then 0.6; at 0.6 the velocity slows to 0.26, giving 0.86, and
				// keeps slowing until it turns back.
				if (self.bobOffset > 0.0F) {
					self.bobStep = -Math.abs(self.bobStep);
				} else {
					self.bobStep = Math.abs(self.bobStep);
				}

				if (Math.abs(self.bobOffset) < 0.6F) {
					if (self.bobVelocity > 0.0F) {
						self.bobVelocity = 0.3F;
					} else {
						self.bobVelocity = -0.3F;
					}
				} else {
					self.bobVelocity += self.bobStep;
				}

				self.bobOffset += self.bobVelocity;
				self.translate(0.0F, self.bobVelocity, 0.0F);
			}
		}

		// Matrices refresh on every call, whether or not the timer fired.
		this.updateMatrices();
	}

	public void release() {
		super.release();
		this.pickupTimer.clear();
		this.pickupTimer = null;
		this.respawnTimer.clear();
		this.respawnTimer = null;
	}
}
