package unnamed;

public final class DefaultFactory implements ConnectionFactory {
	private static ConnectionFactory instance;

	private DefaultFactory() {
	}

	public static synchronized ConnectionFactory getInstance() {
		if (DefaultFactory.instance == null) {
			DefaultFactory.instance = new DefaultFactory();
		}
		return DefaultFactory.instance;
	}

	public final Connector2 createConnection() {
		return new PacketConnection(new SocketConnection2());
	}
}
