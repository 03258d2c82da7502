package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Storage implements PropertyStore {

    private static Storage _instance;
    
    public static Storage getInstance() {
        if (_instance == null) {
            _instance = new Storage();
            if (!ResourceCache.isReady()) {
                ResourceCache.init();
            }
        }
        return _instance;
    }


    private Storage() {
    }


    private final Hashtable _stores = new Hashtable();
    private final Vector _dirtyFiles = new Vector();


    public final void saveAll() {

        Vector cats = new Vector();
        cats.addElement("login.");
        cats.addElement("user.");
        cats.addElement("system.");
        cats.addElement("settings.");
        cats.addElement("config.");
        for (final Enumeration e = _stores.keys(); e.hasMoreElements(); ) {
            final Object key = e.nextElement();
            if (!cats.contains(key)) {
                cats.addElement(key);
            }
        }
        if (get("user.", "autologon") == null) {
            cats.removeElement("user.");
        }
        for (int i = 0; i < cats.size(); ++i) {
            flush((String) cats.elementAt(i));
        }
    }

    public final boolean flush(final String category) {
        if (!_dirtyFiles.contains(category)) {
            return true;
        }
        final PersistentMap store = (PersistentMap) _stores.get(category);
        if (store == null) {
            return true;
        }
        final boolean result = ResourceCache.save(store.getName(),
                                                                          store);
        if (result) {
            _dirtyFiles.removeElement(category);
        }
        return result;
    }


    public final DataList getKeys(final String category) {
        final DataList result = new ObjectList();
        final PersistentMap store = getStore(category);
        if (store == null) {
            return result;
        }
        for (final Enumeration e = store.entries.keys(); e.hasMoreElements(); ) {
            result.add(e.nextElement());
        }
        return result;
    }

    public final void put(String category, String key, String value) {
        boolean changed = false;
        Object old = getStore(category).entries.get(key);
        if (value != null) {
            changed = (!value.equals(old));
        } else if (old == null) {
            return;
        } else {
            changed = true;
        }
        if (changed) {
            if (value == null) {
                getStore(category).entries.remove(key);
            } else {
                getStore(category).entries.put(key, value);
            }
            if (!_dirtyFiles.contains(category)) {
                _dirtyFiles.addElement(category);
            }
        }
    }

    public final String get(String category, String key) {
        String result = (String) getStore(category).entries.get(key);
        if (result == null && category == "login.") {
            result = (String) getStore("user.").entries.get(key);
        }
        return result;
    }

    public final void remove(String category) {
        _stores.remove(category);
        FileStorage.getInstance().delete(category);
    }


    private PersistentMap getStore(String name) {
        PersistentMap store = (PersistentMap) _stores.get(name);
        if (store == null) {
            StreamUtil.registerType(name, PersistentMap.class);
            store = (PersistentMap) ResourceCache.load(name);
            if (store != null) {
                store.setName(name);
            } else {

                store = new PersistentMap(name);
            }
            _stores.put(name, store);
        }
        return store;
    }

}
