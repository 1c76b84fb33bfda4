package LorlaTec;

/** An entry of a ConfigStore: its id and its values. */
public class ConfigEntry {

	private final int id;
	private final String[] values;

	public ConfigEntry(int id, String[] values) {
		this.id = id;
		this.values = values;
	}

	public String[] getValues() {
		return values;
	}
}
