package unnamed;

/**
 * Identity of a settings record; the keys are left unset here.
 */
public class SaveData {
	public String name;
	public int id;
	public String defaultKey;
	public int key1, key2, key3;
	public int hashIndex;
	public int keyIndex;

	public SaveData(String name) {
		this.name = name;
		// A null name gives id 0; equal names always give equal ids.
		this.id = name != null ? name.hashCode() : 0;
	}
}
