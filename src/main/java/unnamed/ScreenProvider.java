/*
 * Declares one method that returns a PacketCodec for its callers.
 */
package unnamed;

public interface ScreenProvider {
   PacketCodec createCodec();
}
