/*
 * Contract for listing schema names and for fetching one schema by name.
 */
package cdata.asteria.jdbc.dynamicscrm;

import java.util.List;

public interface ISchemaDefinition {

    List<String> listSchemas();

    String getSchema(String schemaName) throws Exception;

}
