/*
 * Maps column metadata to a native type name through a fixed built-in type table, but only when
 * the connection's SupportNativeDataType property enables it. A ConnectionContext must be stored
 * through setValue before the first lookup, because that first lookup reads the property once and
 * caches the answer. The conversion hooks here do nothing and are left for subclasses to override.
 */
package LorlaTec;

import java.sql.Types;

/**
 * Data type provider that uses native data type extensions, if any.
 */
public abstract class DataTypeProvider implements ValueHolder, DataTypeSupport {

    /**
     * Connection supplied through setValue. It is read only by the first isNativeTypeSupported
     * call.
     */
    private ConnectionContext connection;
    /**
     * Null until the first lookup, then holds the cached support flag.
     */
    private Boolean supported;

    @Override
    public void setValue(ConnectionContext value) {
        this.connection = value;
    }

    @Override
    public ConnectionContext getValue() {
        return this.connection;
    }

    @Override
    public NativeDataType[] nativeTypes() {
        // A new array is built on every call. getNativeTypeName scans it in this order and takes
        // the first entry whose type code matches.
        return new NativeDataType[]{
                new NativeDataType("int", Types.INTEGER, 10, null, null, null, 1, false, 2, false, false, false, "int", 0, 0, null, 10),
                new NativeDataType("decimal", Types.DECIMAL, 38, null, null, null, 1, false, 2, false, false, false, "decimal", 0, 38, null, 10),
                new NativeDataType("bit", Types.BOOLEAN, 1, null, null, null, 1, false, 2, null, false, null, "bit", 0, 0, null, null),
                new NativeDataType("bigint", Types.BIGINT, 19, null, null, null, 1, false, 2, false, false, false, "bigint", 0, 0, null, 10),
                new NativeDataType("varchar", Types.VARCHAR, 8000, "'", "'", null, 1, false, 3, null, false, null, "varchar", null, null, null, null),
                new NativeDataType("date", Types.DATE, 10, "'", "'", null, 1, false, 3, null, false, null, "date", null, 0, 1, null),
                new NativeDataType("datetime", Types.TIMESTAMP, 27, "'", "'", null, 1, false, 3, null, false, null, "datetime", 0, 7, 3, null),
                new NativeDataType("time", Types.TIME, 16, "'", "'", null, 1, false, 3, null, false, null, "time", 0, 7, 0, null),
        };
    }

    @Override
    public String getNativeTypeName(AttributeMetadata column) {
        // When native types are disabled, the method returns null without looking at the column at
        // all.
        if (!isNativeTypeSupported()) {
            return null;
        }

        // A column's SystemDataType property takes precedence over the table.
        String systemType = column.getProperty("SystemDataType");
        if (systemType != null) return systemType;

        NativeDataType[] types = this.nativeTypes();
        // Matches on the JDBC type code. For example, a column of Types.BIGINT with no
        // SystemDataType gives "bigint", while Types.FLOAT matches no entry and gives null.
        for (int i = 0; i < types.length; ++i) {
            if (column.getDataType() == types[i].typeCode) {
                return types[i].typeName;
            }
        }

        return null;
    }

    @Override
    public boolean supportsConversion(AttributeMetadata column, int toDataType) {
        // No conversion is supported by default.
        return false;
    }

    @Override
    public Object convertValue(Object value, AttributeMetadata attributeMetadata, int typeCode) {
        // Returns null for any input unless a subclass overrides it.
        return null;
    }

    private boolean isNativeTypeSupported() {
        // The flag is computed once, with false passed as the default. Any exception, including
        // one raised because no connection has been set yet, caches false. The cached answer is
        // kept even if setValue later supplies a different connection.
        if (supported == null) {
            try {
                supported = StringUtil.toBoolean(connection.getProperty("SupportNativeDataType"), false);
            } catch (Exception e) {
                supported = false;
            }
        }
        return supported;
    }
}
