package unnamed;

public final class ConnectionFactory implements Parser {

    private static Parser instance;

    private ConnectionFactory() {
    }

    public static synchronized Parser getInstance() {
        if (instance == null) {
            instance = new ConnectionFactory();
        }
        return instance;
    }

    public final NetworkApi parse(final byte[] payload, final PropertyStore config) {
        return new Connection2(DefaultFactory.getInstance(), CipherProviderFactory.getInstance(),
                PacketCodecFactory.getInstance(),
                config, payload);
    }

}
