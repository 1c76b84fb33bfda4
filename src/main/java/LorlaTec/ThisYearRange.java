/*
 * Supplies the THIS_YEAR date range. The start is January 1 at midnight of the year taken from a
 * new ValueParser. The end is January 1 at midnight of the following year. Both values are
 * converted through the connection's time zone and returned as DATETIME values.
 */
package LorlaTec;

class ThisYearRange extends DateRangeFunction {
    public ThisYearRange(ConnectionContext connection) {
        super(connection);
    }

    @Override
    public String getName() {
        return "THIS_YEAR";
    }

    @Override
    public TypedValue getStart() {
        ValueParser now = new ValueParser();
        ValueParser startDate = new ValueParser(now.getYear(), 1, 1, 0, 0, 0);
        return new TypedValue(ValueKind.DATETIME, this.connection.getTimeZone().convert(startDate));
    }

    @Override
    public TypedValue getEnd() {
        ValueParser now = new ValueParser();
        // Adding one year before reading the year makes the end fall on the next January 1.
        now.addYears(1);
        ValueParser endDate = new ValueParser(now.getYear(), 1, 1, 0, 0, 0);
        return new TypedValue(ValueKind.DATETIME, this.connection.getTimeZone().convert(endDate));
    }
}
