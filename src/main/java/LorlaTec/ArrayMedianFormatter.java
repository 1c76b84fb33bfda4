/*
 * Computes the median of a list of string values as a formatter result, by parsing each value as a
 * double and sorting before it picks the middle.
 */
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
  public String evaluate(String[] values, String[] args)
    throws CrmException
  {
    double median = 0.0D;

    double[] numbers = new double[values == null ? 0 : values.length];
    for (int i = 0; (values != null) && (i < values.length); i++) {
      // Values that fail to parse count as 0.0, and a null array gives "0.0".
      numbers[i] = NumberUtils.toDouble(values[i], 0.0D);
    }
    Arrays.sort(numbers);
    // Example: [3,1,2] sorts to [1,2,3], giving 2.0; [4,1,3,2] gives (2+3)/2 = 2.5.
    if (numbers.length % 2 == 1) {
      median = numbers[((numbers.length - 1) / 2)];
    } else if (numbers.length > 0) {
      int half = numbers.length / 2;
      median = (numbers[(half - 1)] + numbers[half]) / 2.0D;
    }
    return String.valueOf(median);
  }
}
