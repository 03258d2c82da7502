package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that ResourceCache stores under a name, with a version number.
 */
public interface Persistable {
	String getName();

	void setName(String name);

	int getVersion();

	void save(DataOutputStream out) throws IOException;

	void load(int version, DataInputStream in) throws IOException;
}
