package unnamed;

public interface ResultListener extends Listener, TickListener {
  void onResult(long type, long code, Object result);
}
