package LorlaTec;

import java.sql.SQLException;

public class ResultSetMetaDataImpl
{
  public static final int columnNoNulls = 0;
  public static final int columnNullable = 1;
  public static final int columnNullableUnknown = 2;
  public static final int METADATA_CALL_INFO = 5;
  private AttributeMetadata[] columns;
  private int[] displaySizes;
  private BaseConnection connection;
  private ClientConfig metaHelper;
  private TypeRegistry typeRegistry;
  private String[] typeNames;

  public ResultSetMetaDataImpl(BaseConnection paramConnection, AttributeMetadata[] paramArrayOfAttributeMetadata, ClientConfig paramClientConfig)
  {
    this.connection = paramConnection;
    this.columns = paramArrayOfAttributeMetadata;
    this.displaySizes = computeDisplaySizes(this.columns);
    this.metaHelper = paramClientConfig;
    this.typeRegistry = this.connection.getDataConnection().getTypeRegistry();
    if (this.columns != null) {
      this.typeNames = new String[paramArrayOfAttributeMetadata.length];
    }
  }

  public int getColumnCount()
    throws SQLException
  {
    return this.columns != null ? this.columns.length : 0;
  }

  public boolean isAutoIncrement(int paramInt)
    throws SQLException
  {
    return this.columns[(paramInt - 1)].isAutoIncrement();
  }

  public boolean isCaseSensitive(int paramInt) throws SQLException
  {
    return true;
  }

  public boolean isSearchable(int paramInt) throws SQLException
  {
    return false;
  }

  public boolean isCurrency(int paramInt) throws SQLException
  {
    return false;
  }

  public int isNullable(int paramInt) throws SQLException
  {
    return this.columns[(paramInt - 1)].isNullable() ? 1 : 0;
  }

  public boolean isSigned(int paramInt) throws SQLException
  {
    Object localObject = null;
    String str;
    if ((str = this.columns[(paramInt - 1)].getProperty("IsUnsigned")) != null)
    {
      return StringUtil.equalsIgnoreCase("false", str); }
    return false;
  }

  public int getColumnDisplaySize(int paramInt)
    throws SQLException
  {
    return this.displaySizes[(paramInt - 1)];
  }

  public String getColumnLabel(int paramInt) throws SQLException
  {
    String str = this.columns[(paramInt - 1)].getLabel();
    if ((str == null) || (str.length() <= 0)) {
      str = getColumnName(paramInt);
    }
    return str;
  }

  public String getColumnName(int paramInt)
    throws SQLException
  {
    return this.columns[(paramInt - 1)].getName();
  }

  public String getSchemaName(int paramInt) throws SQLException
  {
    return this.columns[(paramInt - 1)].getSchemaName();
  }

  public int getPrecision(int paramInt)
    throws SQLException
  {
    int i = getColumnType(paramInt);
    int j = this.columns[(paramInt - 1)].getLength();

    if (j > -1) {
      switch (i) {
      case -6:
      case -5:
      case 2:
      case 3:
      case 5:
      case 6:
      case 8:
        return this.columns[(paramInt - 1)].getPrecision();
      case -4:
      case -3:
      case -2:
      case 12:
      case 16:
      case 91:
      case 92:
      case 93:
      case 1111:
      case 2000:
      case 2004:
        return j;
      case 4:
        int k = this.connection.getDataConnection().getIntProperty("integerprecision", -1);
        return k != -1 ? k : this.columns[(paramInt - 1)].getPrecision();
      }return j;
    }

    return 0;
  }

  public int getScale(int paramInt) throws SQLException
  {
    int i = this.columns[(paramInt - 1)].getScale();
    return i > -1 ? i : 0;
  }

  public String getTableName(int paramInt) throws SQLException
  {
    return this.columns[(paramInt - 1)].getTableName();
  }

  public String getCatalogName(int paramInt) throws SQLException
  {
    return this.columns[(paramInt - 1)].getCatalogName();
  }

  public String getColumnClassName(int paramInt) throws SQLException
  {
    return XsdTypes.getJavaClassName(getColumnType(paramInt));
  }

  public int getColumnType(int paramInt)
    throws SQLException
  {
    int i = this.columns[(paramInt - 1)].getDataType();
    if (1111 == (0xFFFF & i))
      return 1111;
    return i;
  }

  public String getColumnTypeName(int paramInt)
    throws SQLException
  {
    if (this.typeNames[(paramInt - 1)] == null)
    {
      AttributeMetadata localAttributeMetadata = this.columns[(paramInt - 1)];
      try {
        this.typeNames[(paramInt - 1)] = TypeNameResolver.resolve(localAttributeMetadata, this.typeRegistry);
      } catch (CrmException localCrmException) {
        throw SQLExceptions.fromException(localCrmException);
      }
    }
    return this.typeNames[(paramInt - 1)];
  }

  public boolean isReadOnly(int paramInt) throws SQLException
  {
    return this.columns[(paramInt - 1)].isReadOnly();
  }

  public boolean isWritable(int paramInt) throws SQLException
  {
    return !isReadOnly(paramInt);
  }

  public boolean isDefinitelyWritable(int paramInt) throws SQLException
  {
    return false;
  }

  public <T> T unwrap(Class<T> paramClass)
    throws SQLException
  {
    return null;
  }

  public boolean isWrapperFor(Class<?> paramClass)
    throws SQLException
  {
    return false;
  }

  private int[] computeDisplaySizes(AttributeMetadata[] paramArrayOfAttributeMetadata) {
    if (paramArrayOfAttributeMetadata == null) {
      return null;
    }
    int i = paramArrayOfAttributeMetadata.length;
    int[] arrayOfInt = new int[i];
    DisplaySizeCalculator localCalculator = this.connection.driver.getDisplaySizeCalculator();

    for (int j = 0; j < i; j++) {
      AttributeMetadata localAttributeMetadata = paramArrayOfAttributeMetadata[j];
      arrayOfInt[j] = localCalculator.compute(localAttributeMetadata.getDataType(), localAttributeMetadata.getLength(), (localAttributeMetadata.isKey()) || (!StringUtil.isNullOrEmpty(localAttributeMetadata.getProperty("References"))));
    }

    return arrayOfInt;
  }
}
