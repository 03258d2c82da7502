package unnamed;

import java.io.IOException;

/**
 * A downloadable localisation resource: its name, its version and its content, set from the downloaded bytes.
 */
public abstract class PropertyBase implements Persistable {
	public String name;
	public int version;

	public final String getName() {
		return name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final int getVersion() {
		return version;
	}

	public abstract void setContent(byte[] data) throws IOException;

	public abstract boolean isEmpty();
}
