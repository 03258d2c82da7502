/*
 * Lazily creates one shared factory under the class lock; each createConnection returns a fresh
 * PacketConnection over a fresh SocketConnection2.
 */
package unnamed;

public final class DefaultFactory implements ConnectorFactory {
	private static ConnectorFactory instance;

	private DefaultFactory() {
	}

	public static synchronized ConnectorFactory getInstance() {
		if (DefaultFactory.instance == null) {
			DefaultFactory.instance = new DefaultFactory();
		}
		return DefaultFactory.instance;
	}

	public final Connector2 createConnection() {
		return new PacketConnection(new SocketConnection2());
	}
}
