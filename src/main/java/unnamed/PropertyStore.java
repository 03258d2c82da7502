/*
 * Declares string values stored by namespace and key, with whole-namespace removal.
 */
package unnamed;

public interface PropertyStore {

	public DataList getKeys(String namespace);

	public void put(String namespace, String key, String value);

	public String get(String namespace, String key);

	public void remove(String namespace);

}
