/*
 * Keeps ids ordered by use count, highest first, in two aligned vectors. The order is loaded from
 * and saved to the "user." namespace of Storage as space-separated ids; the counts themselves are
 * not stored.
 */
package unnamed;

import java.util.Vector;

public final class RecentList {


    private final String key;

    private final Vector ids = new Vector();

    private final Vector counts = new Vector();


    /**
     * Stored ids are walked from the end and each is inserted at the front with counts 3, 4, 5 and
     * so on. "a b c" gives a, b, c with counts 5, 4, 3, so the saved order is kept.
     */
    public RecentList(String key) {
        this.key = key;
        String list = null;
        if (!MessageFormatter.isEmpty(list = Storage.getInstance().get("user.", key))) {
            String[] ids = MessageFormatter.splitToArray(list, " ");
            int count = 3;
            for (int i = ids.length - 1; i >= 0; i--) {
                insertEntry(new Long(Long.parseLong(ids[i])), count, 0);
                count++;
            }
        }
    }

    public final Vector getIds() {
        return ids;
    }

    /**
     * An unseen id is appended with count 1. A known id has its count raised and moves left past
     * entries with strictly lower counts. Ties keep the older entry first: counts [5, 3, 3] with
     * index 2 raised to 4 become [5, 4, 3].
     */
    public final void recordUse(Long id) {
        int index = 0;
        int count = 0;
        while (index < ids.size()) {
            if (!ids.elementAt(index).equals(id)) {
                index++;
            } else {
                count = ((Integer) counts.elementAt(index)).intValue();
                count++;
                counts.setElementAt(new Integer(count), index);

                break;
            }
        }
        if (index == ids.size()) {
            insertEntry(id, 1, index);
        } else {
            int i = index;

            while ((i > 0) && (count > ((Integer) counts.elementAt(i - 1)).intValue())) {
                i--;
            }
            if (i != index) {
                ids.removeElementAt(index);
                counts.removeElementAt(index);
                insertEntry(id, count, i);
            }
        }
    }

    public final void add(Long id) {
        recordUse(id);
    }

    /**
     * An empty list returns without writing, which leaves any stored value in place. Only the
     * first maxEntries ids are written, and the namespace is flushed at once.
     */
    public final void save(int maxEntries) {
        if (ids.isEmpty()) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ids.size() && i < maxEntries; i++) {
            if (i != 0) {
                sb.append(" ");
            }
            sb.append(ids.elementAt(i));
        }
        Storage.getInstance().put("user.", key, sb.toString());
        Storage.getInstance().flush("user.");
    }

    /**
     * Both vectors are changed together so that each index keeps pointing at the same entry.
     */
    private void insertEntry(Long id, int count, int pos) {
        ids.insertElementAt(id, pos);
        counts.insertElementAt(new Integer(count), pos);
    }
}
