package unnamed;

/**
 * Countdown polled once a frame on Clock.now(). tick() turns a running timer into an expired one
 * once the duration has passed; expired stays set until the next start, stop or clear.
 */
public class Timer2 {
	public long duration;
	public long startTime;
	public boolean running;
	public boolean expired;

	public Timer2() {
	}

	/** Sets the duration and starts counting from now. */
	public final void start(long ms) {
		// A zero duration expires on the next tick.
		this.duration = ms;
		this.startTime = Clock.now();
		this.running = true;
		this.expired = false;
	}

	public final void tick() {
		// Checked only when tick runs, so expiry lands on the first frame past the duration.
		if (this.running && Clock.now() - this.startTime >= this.duration) {
			this.running = false;
			this.expired = true;
		}
	}

	public final boolean isRunning() {
		return this.running;
	}

	public final boolean isExpired() {
		return this.expired;
	}

	public final void stop() {
		this.running = false;
		this.expired = false;
	}

	/**
	 * Same effect as stop.
	 */
	public final void clear() {
		this.running = false;
		this.expired = false;
	}

	public final void setDuration(long ms) { this.start(ms); }

	/** Starts only when not already running. */
	public final void arm(long ms) { if (!this.running) this.start(ms); }

	public final void restart(long ms) { this.start(ms); }

	public final boolean isStarted() { return this.isRunning(); }

	public final boolean isReady() { return this.isRunning(); }

	public final boolean isFinished() { return this.isExpired(); }

	public final boolean hasFired() { return this.isExpired(); }

	public final void release() { this.stop(); }

	public final void dispose() { this.stop(); }
}
