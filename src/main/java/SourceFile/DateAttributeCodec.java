package SourceFile;

import java.util.Date;

/**
 * Codec for Date Attributes.
 *
 */
class DateAttributeCodec implements AttributeCodec {
    /**
     * Gets the table name to use.
     *
     * @return teh table name
     */
    @Override
    public String getTableName() {
        // Table for date attributes; like all attribute tables it has columns id, attid and att.
        return "fragenkatalogattdate";
    }

    /**
     * Binds the given value to the query param.
     *
     * @param query    the query to modify.
     * @param position the position to set.
     * @param value    the value to set.
     */
    public void bindDate(final AbstractQuery query, int position,
                         final Date value) {
        query.setDate(position, value);
    }

    /**
     * Reads the date column into a date.
     *
     * @param resultSetWrapper the resultset with the current row
     * @param column           the column.
     * @return the resulting date.
     */
    public Date readDate(ResultSetWrapper resultSetWrapper, String column) {
        // Read as a timestamp, so the time of day is kept; a NULL column yields null.
        return resultSetWrapper.getTimestamp(column);
    }

    @Override
    public Object readValue(ResultSetWrapper resultSetWrapper, String column) {
        return readDate(resultSetWrapper, column);
    }

    @Override
    public void bindValue(AbstractQuery query, int position, Object value) {
        // The cast fails with ClassCastException if a non-Date value reaches this codec.
        bindDate(query, position, (Date) value);
    }
    
}
