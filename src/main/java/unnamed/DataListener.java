package unnamed;

public interface DataListener {
	public void reset();

	public void receive(final byte[] buffer);
}
