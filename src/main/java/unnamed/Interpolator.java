/*
 * Produces an integer that moves linearly from a start value to a target over a given number of
 * milliseconds, counted from the call to start(). step() computes the value for the current time,
 * clamps it so it never passes the target, and stores it as current. isFinished compares current
 * against the target and the elapsed time against the duration.
 */
package unnamed;

public final class Interpolator {
	private int from;
	private int to;
	private int durationMs;
	private long startTime;
	private int current;
	private long stopTime = -1L;

	private Interpolator(int from, int to, int durationMs) {
		this.from = from;
		this.to = to;
		this.durationMs = durationMs;
		this.current = from;
	}

	public static Interpolator create(int from, int to, int durationMs) {
		return new Interpolator(from, to, durationMs);
	}

	/**
	 * Must be called before step(). While startTime is still 0, elapsed is the full clock time, so
	 * step returns the target at once.
	 */
	public final void start() {
		this.startTime = System.currentTimeMillis();
	}

	private long elapsed() {
		if (this.stopTime < 0L) {
			return System.currentTimeMillis() - this.startTime;
		} else {
			return this.stopTime;
		}
	}

	public final boolean isFinished() {
		if (this.stopTime < 0L) {
			if (this.elapsed() <= (long) this.durationMs && this.to != this.current) {
				return false;
			}
		} else if (this.elapsed() <= (long) this.durationMs && this.to != this.current) {
			return false;
		}

		return true;
	}

	public final int step() {
		if (this.stopTime > -1L && this.startTime > this.elapsed()) {
			return this.from;
		} else {
			int result;
			if (isFinished()) {
				result = this.to;
			} else {
				float duration = (float) this.durationMs;
				float t = (float) ((int) this.elapsed());
				if (this.stopTime > -1L) {
					t -= (float) this.startTime;
					duration -= (float) this.startTime;
				}

				// linear interpolation, never overshooting the target
				int delta = this.to - this.from;
				// Example: going from 0 to 100 over 200 ms, at 50 ms this gives 0 + 50/200 * 100 =
				// 25. For a falling range, Math.max keeps the value from dropping below the
				// target.
				int value = (int) ((float) this.from + t / duration * (float) delta);
				result = this.to < this.from ? Math.max(this.to, value) : Math.min(this.to, value);
			}

			this.current = result;
			return this.current;
		}
	}

	public final int getTarget() {
		return this.to;
	}

	/** Same as step(): the current value. */
	public final int getValue() {
		return step();
	}
}
