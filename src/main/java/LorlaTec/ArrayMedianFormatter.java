package LorlaTec;

import java.util.Arrays;

public class ArrayMedianFormatter
  implements ValueFormatter
{
  @Override
  public String getDescription()
  {
    return "<rsb:info title='[rss:attr | arraymedian()]' desc='Returns the median of the attribute array elements.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='A double value.'/></rsb:info>";
  }

  @Override
  public String evaluate(String[] paramArrayOfString1, String[] paramArrayOfString2)
    throws CrmException
  {
    double d1 = 0.0D;

    double[] arrayOfDouble = new double[paramArrayOfString1 == null ? 0 : paramArrayOfString1.length];
    for (int i = 0; (paramArrayOfString1 != null) && (i < paramArrayOfString1.length); i++) {
      arrayOfDouble[i] = NumberUtils.toDouble(paramArrayOfString1[i], 0.0D);
    }
    Arrays.sort(arrayOfDouble);
    if (arrayOfDouble.length % 2 == 1) {
      d1 = arrayOfDouble[((arrayOfDouble.length - 1) / 2)];
    } else if (arrayOfDouble.length > 0) {
      int j = arrayOfDouble.length / 2;
      d1 = (arrayOfDouble[(j - 1)] + arrayOfDouble[j]) / 2.0D;
    }
    return String.valueOf(d1);
  }
}
