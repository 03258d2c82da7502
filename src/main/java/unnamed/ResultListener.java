package unnamed;

public interface ResultListener extends ResponseCallback {
  void onTick(long code);

  void onResult(long type, long code, Object result);
}
