package unnamed;

public interface ResultListener extends ResponseCallback {
  void onError(long code);

  void onResult(long type, long code, Object result);
}
