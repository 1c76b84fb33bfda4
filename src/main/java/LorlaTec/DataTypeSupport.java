package LorlaTec;

/**
 * Native data type extension (ConnectionProperty.DataTypeExtensionClass): the types of the source a column can be
 * reported as, and the conversions of values to them.
 */
public interface DataTypeSupport {
    /** The native types, as getTypeInfo rows. */
    NativeDataType[] nativeTypes();

    /** The native type name of the column; null for none. */
    String getNativeTypeName(AttributeMetadata column);

    /** Whether a value of the column can be converted to the JDBC type. */
    boolean supportsConversion(AttributeMetadata column, int toDataType);

    /** The value of the column converted to the JDBC type. */
    Object convertValue(Object value, AttributeMetadata attributeMetadata, int typeCode);
}
