/*
 * Lazily built singleton Provider: getInstance is synchronized so only one instance is created,
 * and every get() returns a new CipherWrapper.
 */
package unnamed;

public final class CipherProviderFactory implements Provider {

    private static Provider instance;

    private CipherProviderFactory() {
    }

    public static synchronized Provider getInstance() {
        if (instance == null) {
            instance = new CipherProviderFactory();
        }
        return instance;
    }

    public final ByteTransformer get() {
        return new CipherWrapper();
    }

}
