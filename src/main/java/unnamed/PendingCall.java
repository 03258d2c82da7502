/*
 * Records a sent call's callback, timeout and deadline, now plus timeoutMs, and starts a latency
 * stat named by the handler's role.
 */
package unnamed;

final class PendingCall {
	final long deadline;
	final TickListener callback;
	final ActionHandle latencyStat;
	final long timeout;

	PendingCall(final Connection2 owner, final ConnectionHandler handler, final TickListener listener, final long timeoutMs) {
		deadline = System.currentTimeMillis() + timeoutMs;
		callback = listener;
		timeout = timeoutMs;

		latencyStat = owner.stats.begin(handler.isPrimary() ? "stat.command.latency.primary" : "stat.command.latency.resource");
	}
}
