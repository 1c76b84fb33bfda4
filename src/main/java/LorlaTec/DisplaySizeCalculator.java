package LorlaTec;

import java.sql.Types;

/** The number of characters a value of a column needs when shown. */
public class DisplaySizeCalculator
{
  /** A key or a lookup holds a GUID, 36 characters. */
  public int compute(int sqlType, int length, boolean isIdentifier)
  {
    if (isIdentifier)
      return 36;
    switch (sqlType)
    {
      case Types.BIT:
      case Types.BOOLEAN:
        return 5;
      case Types.TINYINT:
        return 4;
      case Types.SMALLINT:
        return 6;
      case Types.INTEGER:
        return 11;
      case Types.BIGINT:
        return 20;
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
        return 24;
      case Types.DECIMAL:
      case Types.NUMERIC:
        return length > 0 ? length + 2 : 40;
      case Types.DATE:
        return 10;
      case Types.TIME:
        return 8;
      case Types.TIMESTAMP:
        return 23;
      default:
        return length > 0 ? length : 2000;
    }
  }
}
