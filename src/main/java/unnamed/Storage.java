/*
 * Holds a lazily created singleton key-value store split into namespaces, each a PersistentMap
 * loaded through ResourceCache on first use and then cached. A put that changes a value marks its
 * namespace dirty. flush saves a dirty namespace and clears the mark only on success. saveAll
 * flushes a fixed list of namespaces plus any loaded ones, leaving out "user." unless an autologon
 * value exists.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Storage implements PropertyStore {

    private static Storage _instance;
    
    /**
     * Creating the instance also initializes ResourceCache when it is not ready, before any store
     * is loaded.
     */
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


    /**
     * Maps namespace names to their loaded stores.
     */
    private final Hashtable _stores = new Hashtable();
    /**
     * Namespaces with changes not yet saved.
     */
    private final Vector _dirtyFiles = new Vector();


    public final void saveAll() {

        Vector namespaces = new Vector();
        namespaces.addElement("login.");
        namespaces.addElement("user.");
        namespaces.addElement("system.");
        namespaces.addElement("settings.");
        namespaces.addElement("config.");
        for (final Enumeration e = _stores.keys(); e.hasMoreElements(); ) {
            final Object key = e.nextElement();
            if (!namespaces.contains(key)) {
                namespaces.addElement(key);
            }
        }
        // This lookup itself loads "user." if it is not yet cached.
        if (get("user.", "autologon") == null) {
            namespaces.removeElement("user.");
        }
        for (int i = 0; i < namespaces.size(); ++i) {
            flush((String) namespaces.elementAt(i));
        }
    }

    /**
     * Returns true when there is nothing to save. Returns false only when ResourceCache.save
     * fails, and then the namespace stays dirty for a later retry.
     */
    public final boolean flush(final String namespace) {
        if (!_dirtyFiles.contains(namespace)) {
            return true;
        }
        final PersistentMap store = (PersistentMap) _stores.get(namespace);
        if (store == null) {
            return true;
        }
        final boolean result = ResourceCache.save(store.getName(),
                                                                          store);
        if (result) {
            _dirtyFiles.removeElement(namespace);
        }
        return result;
    }


    /**
     * Goes through getStore, so asking for keys loads the namespace if needed.
     */
    public final DataList getKeys(final String namespace) {
        final DataList result = new ObjectList();
        final PersistentMap store = getStore(namespace);
        if (store == null) {
            return result;
        }
        for (final Enumeration e = store.entries.keys(); e.hasMoreElements(); ) {
            result.add(e.nextElement());
        }
        return result;
    }

    /**
     * A null value removes the key. Writing the value already stored changes nothing and does not
     * mark the namespace dirty, so a repeated put leaves no write pending.
     */
    public final void put(String namespace, String key, String value) {
        boolean changed = false;
        Object old = getStore(namespace).entries.get(key);
        if (value != null) {
            changed = (!value.equals(old));
        } else if (old == null) {
            return;
        } else {
            changed = true;
        }
        if (changed) {
            if (value == null) {
                getStore(namespace).entries.remove(key);
            } else {
                getStore(namespace).entries.put(key, value);
            }
            if (!_dirtyFiles.contains(namespace)) {
                _dirtyFiles.addElement(namespace);
            }
        }
    }

    /**
     * Falls back to the "user." store when the key is missing and namespace is identical (==) to
     * the "login." literal.
     */
    public final String get(String namespace, String key) {
        String result = (String) getStore(namespace).entries.get(key);
        if (result == null && namespace == "login.") {
            result = (String) getStore("user.").entries.get(key);
        }
        return result;
    }

    /**
     * Drops the cached map and deletes the namespace's file through FileStorage.
     */
    public final void remove(String namespace) {
        _stores.remove(namespace);
        FileStorage.getInstance().delete(namespace);
    }


    /**
     * Registers the map type before loading. When nothing loads, a new empty map is used instead,
     * and either way the result is cached for later calls.
     */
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
