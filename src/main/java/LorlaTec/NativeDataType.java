package LorlaTec;

/** A native data type, its fields those of a DatabaseMetaData.getTypeInfo row (without the unused SQL_DATA_TYPE); null where a row has none. */
public class NativeDataType {
    public final String typeName;
    public final int typeCode;
    public final int precision;
    public final String literalPrefix;
    public final String literalSuffix;
    public final String createParams;
    public final int nullable;
    public final boolean caseSensitive;
    public final int searchable;
    public final Boolean unsignedAttribute;
    public final boolean fixedPrecScale;
    public final Boolean autoIncrement;
    public final String localTypeName;
    public final Integer minimumScale;
    public final Integer maximumScale;
    public final Integer sqlDatetimeSub;
    public final Integer numPrecRadix;

    public NativeDataType(String typeName, int typeCode, int precision, String literalPrefix, String literalSuffix,
            String createParams, int nullable, boolean caseSensitive, int searchable, Boolean unsignedAttribute,
            boolean fixedPrecScale, Boolean autoIncrement, String localTypeName, Integer minimumScale,
            Integer maximumScale, Integer sqlDatetimeSub, Integer numPrecRadix) {
        this.typeName = typeName;
        this.typeCode = typeCode;
        this.precision = precision;
        this.literalPrefix = literalPrefix;
        this.literalSuffix = literalSuffix;
        this.createParams = createParams;
        this.nullable = nullable;
        this.caseSensitive = caseSensitive;
        this.searchable = searchable;
        this.unsignedAttribute = unsignedAttribute;
        this.fixedPrecScale = fixedPrecScale;
        this.autoIncrement = autoIncrement;
        this.localTypeName = localTypeName;
        this.minimumScale = minimumScale;
        this.maximumScale = maximumScale;
        this.sqlDatetimeSub = sqlDatetimeSub;
        this.numPrecRadix = numPrecRadix;
    }
}
