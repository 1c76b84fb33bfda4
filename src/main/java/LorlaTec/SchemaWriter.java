/*
 * Defines callbacks a schema producer calls to log messages and to emit column, attribute, query,
 * field and raw line output.
 */
package LorlaTec;

// Callbacks for writing schema definitions.
public interface SchemaWriter {

	public void log(int param, java.lang.String text);

	public void addColumn(String tableName, String columnName, String dataType, 
		String baseColumn, String displayName, String sourceColumn, String internalColumn, 
		int scale, int precision);

	public void addAttribute(String name, String tag, String scriptType, 
		boolean isKey, String description, int maxLen, String displayName);
	
	public void addQuery(String table, String name, String[] definition);
	
	/**
	 * The parameter order differs from addColumn: scale comes before baseColumn and precision
	 * after it, so arguments cannot be copied between the two calls by position.
	 */
	public void addField(String tableName, String columnName, String dataType, int scale, String baseColumn,
		int precision, String displayName, String sourceColumn, String internalColumn, boolean isKey);

	public void writeLine(String text);

}
