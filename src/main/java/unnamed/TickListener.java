package unnamed;

public interface TickListener extends RequestSender {

    void onTick(long time);

}
