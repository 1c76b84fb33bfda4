/*
 * Declares storage for configuration entries: loading, saving and deleting whole collections,
 * updating values by id, fetching one entry, and clearing everything.
 */
package LorlaTec;

public interface ConfigStore {

	public void update(final int id, final String[] values) throws CrmException;

	ConfigCollection load() throws CrmException;

	public void save(ConfigCollection c) throws CrmException;

	public ConfigEntry fetch(int id) throws CrmException;

	public void delete(ConfigCollection c) throws CrmException;

	public void clear() throws CrmException;
}
