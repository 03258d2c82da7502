/*
 * Keeps a Hashtable of key-value pairs and persists it as one length-prefixed codec blob. save
 * flattens the entries into a list of alternating keys and values, encodes it as a one-element
 * object array, and writes its byte length and then its bytes. load reads that layout back and
 * puts each pair into entries, adding to anything already there. The version passed to load is
 * kept for getVersion.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PersistentMap implements Persistable {

	private String name;
	public final Hashtable entries;
	private int version;

	public PersistentMap() {
		entries = new Hashtable();
	}

	public PersistentMap(String mapName) {
		this();
		name = mapName;
	}

	public final int getVersion() {
		return version;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String mapName) {
		name = mapName;
	}

	public final void save(DataOutputStream out) throws IOException {
		byte[] encodedEntries;
		PacketCodec encoder;
		DataList entryList;

		Enumeration keys = entries.keys();
		encoder = PacketCodecFactory.getInstance().createCodec();
		entryList = new ObjectList();
		while (keys.hasMoreElements()) {
			final Object key;
			final Object val;
			key = keys.nextElement();
			val = entries.get(key);
			entryList.add(key);
			entryList.add(val);
		}
		encodedEntries = encoder.encode(new Object[] {
			entryList
		});
		// The length prefix lets load allocate the exact buffer and read the whole payload with
		// readFully.
		out.writeInt(encodedEntries.length);
		out.write(encodedEntries);
	}

	public final void load(int storedVersion, DataInputStream in) throws IOException {
		version = storedVersion;

		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		Object[] payload;

		payload = PacketCodecFactory.getInstance().createCodec().decode(data);

		Enumeration2 items;
		items = ((DataList) payload[0]).iterator();
		while (items.hasNext()) {
			Object key;
			Object val;
			// Two items are read per pass, key then value, matching the order save adds them.
			key = items.next();
			val = items.next();
			entries.put(key, val);
		}
	}
}
