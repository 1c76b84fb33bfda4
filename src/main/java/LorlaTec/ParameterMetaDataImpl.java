package LorlaTec;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

/** The parameters of a stored procedure call, as CallableParameters holds them; counted from 1. */
public class ParameterMetaDataImpl implements ParameterMetaData
{
  private final CallableParameters parameters;

  public ParameterMetaDataImpl(CallableParameters parameters)
  {
    this.parameters = parameters;
  }

  private AttributeMetadata column(int param) throws SQLException
  {
    if (param < 1 || param > this.parameters.size())
      throw SQLExceptions.fromMessage(StringUtil.format("The parameter index {0} is out of range (1 to {1}).", String.valueOf(param), String.valueOf(this.parameters.size())));
    return this.parameters.getColumn(param - 1);
  }

  public int getParameterCount() throws SQLException
  {
    return this.parameters.size();
  }

  public int isNullable(int param) throws SQLException
  {
    return column(param).isNullable() ? parameterNullable : parameterNoNulls;
  }

  public boolean isSigned(int param) throws SQLException
  {
    return isNumeric(getParameterType(param));
  }

  static boolean isNumeric(int sqlType)
  {
    switch (sqlType)
    {
    case Types.TINYINT:
    case Types.SMALLINT:
    case Types.INTEGER:
    case Types.BIGINT:
    case Types.REAL:
    case Types.FLOAT:
    case Types.DOUBLE:
    case Types.NUMERIC:
    case Types.DECIMAL:
      return true;
    default:
      return false;
    }
  }

  public int getPrecision(int param) throws SQLException
  {
    return column(param).getPrecision();
  }

  public int getScale(int param) throws SQLException
  {
    int scale = column(param).getScale();
    return scale > -1 ? scale : 0;
  }

  public int getParameterType(int param) throws SQLException
  {
    int type = column(param).getDataType();
    return (0xFFFF & type) == Types.OTHER ? Types.OTHER : type;
  }

  public String getParameterTypeName(int param) throws SQLException
  {
    return XsdTypes.xsdType(getParameterType(param));
  }

  public String getParameterClassName(int param) throws SQLException
  {
    return XsdTypes.getJavaClassName(getParameterType(param));
  }

  public int getParameterMode(int param) throws SQLException
  {
    column(param);
    return this.parameters.getMode(param - 1);
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    if (iface != null && iface.isInstance(this))
      return iface.cast(this);
    throw SQLExceptions.fromMessage(StringUtil.format("The parameter metadata does not wrap {0}.", iface == null ? "null" : iface.getName()));
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return iface != null && iface.isInstance(this);
  }
}
