package SourceFile;

/**
 * Codec for int Atributes.
 *
 */
class IntAttributeCodec implements AttributeCodec {
    /**
     * Gets the table name to use.
     *
     * @return teh table name
     */
    @Override
    public String getTableName() {
        // Table for int and multi-selection attributes.
        return "fragenkatalogattint";
    }

   

    /**
     * Binds the given value to the query param.
     *
     * @param query    the query to modify.
     * @param position the position to set.
     * @param value    the value to set.
     */
    public void bindInt(final AbstractQuery query, int position,
                        final Integer value) {
        query.setIntParam(position, value);
    }

    /**
     * Reads the int column into a int.
     *
     * @param resultSetWrapper the resultset with the current row
     * @param column           the column.
     * @return the resulting integer.
     */
    public Integer readInt(ResultSetWrapper resultSetWrapper, String column) {
        // A NULL column is returned as null rather than 0.
        return resultSetWrapper.getNullableInt(column);
    }

    @Override
    public Object readValue(ResultSetWrapper resultSetWrapper, String column) {
        return readInt(resultSetWrapper, column);
    }

    @Override
    public void bindValue(AbstractQuery query, int position, Object value) {
        // The cast fails with ClassCastException if a non-Integer value reaches this codec.
        bindInt(query, position, (Integer) value);
    }
   
}
