/*
 * Lazily built, synchronized singleton ScreenProvider whose createCodec returns a new
 * ObjectArrayCodec on each call.
 */
package unnamed;

public final class PacketCodecFactory implements ScreenProvider {

    private static ScreenProvider instance;

    private PacketCodecFactory() {
    }

    public static synchronized ScreenProvider getInstance() {
        if (instance == null) {
            instance = new PacketCodecFactory();
        }
        return instance;
    }

    public final PacketCodec createCodec() {
        return new ObjectArrayCodec();
    }

}
