package SourceFile;

import java.sql.Types;

/**
 * Codec for double Atributes.
 *
 */
class DoubleAttributeCodec implements AttributeCodec {
    /**
     * Gets the table name to use.
     *
     * @return teh table name
     */
    @Override
    public String getTableName() {
        // Table for double attributes; NaN is stored here as a NULL att column.
        return "fragenkatalogattdouble";
    }

   

    /**
     * Binds the given value to the query param. NaN is bound as SQL NULL.
     *
     * @param query    the query to modify.
     * @param position the position to set.
     * @param value    the value to set.
     */
    public void bindDouble(final AbstractQuery query, int position,
                           final Double value) {
        // NaN and SQL NULL map to each other: bound as NULL here, read back as NaN in readDouble.
        if (value.isNaN()) {
            query.setNull(position, Types.DOUBLE);
        } else if (value.isInfinite()) {
            // Infinities are rejected outright because the target database cannot store them.
            throw new IllegalArgumentException("Infinity is not supported in MSSQL");
        } else {
            query.setDouble(position, value);
        }
    }

    /**
     * Reads the double column into a double.
     *
     * @param resultSetWrapper the resultset with the current row
     * @param column           the column.
     * @return the resulting double.
     */
    public Double readDouble(ResultSetWrapper resultSetWrapper, String column) {
        final Double value = resultSetWrapper.getNullableDouble(column);
        // Reading never returns null, so a stored NULL becomes NaN in the cache.
        return value == null ? Double.NaN : value;
    }

    @Override
    public Object readValue(ResultSetWrapper resultSetWrapper, String column) {
        return readDouble(resultSetWrapper, column);
    }

    @Override
    public void bindValue(AbstractQuery query, int position, Object value) {
        bindDouble(query, position, (Double) value);
    }
   
   
}
