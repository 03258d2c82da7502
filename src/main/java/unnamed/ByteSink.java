package unnamed;

import java.io.IOException;

public interface ByteSink {
	public void write2(byte[] data) throws IOException;

	public void paint(Endpoint info, int bytes) throws IOException;

	public boolean isReady();

	public void reset();

	public void handle(DataListener handler);
}
