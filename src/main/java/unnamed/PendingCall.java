package unnamed;

final class PendingCall {
	final long deadline;
	final TickListener callback;
	final ActionHandle latencyStat;
	final long timeout;

	PendingCall(final Connection2 host, final ConnectionHandler conn, final TickListener tl, final long tmout) {
		deadline = System.currentTimeMillis() + tmout;
		callback = tl;
		timeout = tmout;

		latencyStat = host.stats.begin(conn.isPrimary() ? "stat.command.latency.primary" : "stat.command.latency.resource");
	}
}
