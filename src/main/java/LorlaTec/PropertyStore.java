package LorlaTec;

/** A store of items (ExecuteRequest) by entity logical name: get gives the item kept, put(name, null) removes it. */
interface PropertyStore {
    void open() throws CrmException;

    void close() throws CrmException;

    ExecuteRequest get(String strEntityLogicalName) throws CrmException;

    void put(String strEntityLogicalName, ExecuteRequest properties) throws CrmException;
}
