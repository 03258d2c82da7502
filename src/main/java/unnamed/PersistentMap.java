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

	public PersistentMap(String p_name) {
		this();
		name = p_name;
	}

	public final int getVersion() {
		return version;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String p_name) {
		name = p_name;
	}

	public final void save(DataOutputStream p_output) throws IOException {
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
		p_output.writeInt(encodedEntries.length);
		p_output.write(encodedEntries);
	}

	public final void load(int p_version, DataInputStream p_input) throws IOException {
		version = p_version;

		byte[] data = new byte[p_input.readInt()];
		p_input.readFully(data);
		Object[] payload;

		payload = (Object[]) PacketCodecFactory.getInstance().createCodec().decode(data);

		Enumeration2 slotIterator;
		slotIterator = ((DataList) payload[0]).getModel();
		while (slotIterator.hasNext()) {
			Object key;
			Object val;
			key = slotIterator.next();
			val = slotIterator.next();
			entries.put(key, val);
		}
	}
}
