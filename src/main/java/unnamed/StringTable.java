/*
 * Maps names to Long ids and ids to images, and keeps the order in which names were first added.
 * getImage resolves a name to its id and then to the image, returning null when either step
 * misses.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class StringTable {
    private final Vector keys = new Vector();
    private final Hashtable nameToId = new Hashtable();
    private final Hashtable idToImage = new Hashtable();

    public final String[] getKeys() {
        String[] k = new String[keys.size()];
        keys.copyInto(k);
        return k;
    }

    public final void put(String key, Long value) {
        // A name is appended to the order list only when it is new and its id is not already
        // mapped. Example: put("a", 1) then put("b", 1) maps "b" to 1, but getKeys returns only
        // "a".
        if (nameToId.contains(value) || nameToId.containsKey(key)) {
            nameToId.put(key, value);
        } else {
            keys.addElement(key);
            nameToId.put(key, value);
        }
    }

    public final void putImage(Long id, Image2 image) {
        idToImage.put(id, image);
    }

    public final Image2 getImage(String name) {
        Object id;
        return ((id = nameToId.get(name)) == null) ? null : (Image2) idToImage.get(id);
    }
}
