/*
 * Lazily built, synchronized singleton Parser whose create builds a Connection2 from the version
 * bytes and property store, together with the default, cipher-provider and packet-codec factory
 * singletons.
 */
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

    public final NetworkApi create(final byte[] version, final PropertyStore store) {
        return new Connection2(DefaultFactory.getInstance(), CipherProviderFactory.getInstance(),
                PacketCodecFactory.getInstance(),
                store, version);
    }

}
