package unnamed;

public interface ScreenProvider {
   PacketCodec getCanvas();
}
