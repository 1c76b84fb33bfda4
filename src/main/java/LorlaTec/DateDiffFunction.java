/*
 * Parses the attribute as a date and returns its difference from a second date as a decimal
 * string, in a unit picked by name. The optional arguments are the interval, the comparison date
 * (the current time by default) and an input format used for both parses. Any failure becomes a
 * CrmException carrying the function name.
 */
package LorlaTec;

public class DateDiffFunction extends AbstractFunction implements ScalarFunction {

    @Override
    public String getDescription() {
        StringBuilder buf = new StringBuilder();

        buf.append("<rsb:info title='[rss:attr | ");
        buf.append(ValueExpression.nameOf(this));
        // The values list names exactly the five intervals evaluate recognises.
        buf.append("([interval][, value][, inputformat])]' desc='Returns the difference (in units specified by the first parameter) between now and the date specified by the second parameter.'>");
        buf.append("<ns prefix='Date'           name=http://www.rssbus.com/formatters/date />");
        buf.append("<input name='interval' desc='The optional interval you want the result in. Specify day, hour, minute, second, or millisecond.' default='Minute' values='Day,Hour,Minute,Second,Millisecond'/>");
        buf.append("<input name='value' desc='The optional string representation of the date to compare with attribute value. Default is now.'/>");
        buf.append("<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>");
        buf.append("<output desc='The difference between the two dates.'/>");
        buf.append("</rsb:info>");

        return buf.toString();
    }

    @Override
    public String evaluate(final String attr, final String[] args) throws CrmException {
        try {
            String datePart = "Minute";
            String inputFormat = null;
            ValueParser other = ValueParser.now();

            if (args != null) {
                if (args.length > 0) {
                    datePart = StringUtil.valueOrDefault(args[0], "Minute");
                }
                // The format is read before args[1] is parsed, so the comparison date uses it too.
                if (args.length > 2) {
                    inputFormat = args[2];
                }
                if (args.length > 1) {
                    other = ValueParser.parse(args[1], inputFormat);
                }
            }

            // unit code passed to diff; -1 for an unrecognized interval
            int unit = -1;
            // Lowercasing makes the match case-insensitive, so "Day" and "DAY" both select the day
            // unit.
            datePart = datePart.toLowerCase();

            if (datePart.equals("day")) {
                unit = ValueParser.DAY;
            } else if (datePart.equals("hour")) {
                unit = ValueParser.HOUR;
            } else if (datePart.equals("minute")) {
                unit = ValueParser.MINUTE;
            } else if (datePart.equals("second")) {
                unit = ValueParser.SECOND;
            } else if (datePart.equals("millisecond")) {
                unit = ValueParser.MILLISECOND;
            }

            // The attribute is the receiver of diff and the comparison date is its argument, both
            // parsed with the same format.
            return String.valueOf(ValueParser.parse(attr, inputFormat).diff(other, unit));

        } catch (Exception e) {
            // The catch covers bad dates and errors from diff alike, and the message comes from
            // the caught exception.
            throw new CrmException(ValueExpression.nameOf(this), ExceptionMessages.messageOf(e));
        }
    }
}
