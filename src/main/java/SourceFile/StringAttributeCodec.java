package SourceFile;

/**
 * Attribute codec for String Attributes.
 *
 */
class StringAttributeCodec implements AttributeCodec {
    /**
     * Gets the table name to use.
     *
     * @return teh table name
     */
    @Override
    public String getTableName() {
        // Table for string, text and selection attributes.
        return "fragenkatalogattstring";
    }

    @Override
    public boolean valuesEqual(Object o, Object o1) {
        // Overrides the default equality so strings that Messages.equalsCollated treats as equal
        // are not rewritten or marked modified.
        return equalStrings((String) o, (String) o1);
    }
    /**
     * Compares two Strings. Used by {@link #valuesEqual(Object, Object)}.
     * @param left first value to compare.
     * @param right second value to compare.
     * @return true if the values are equal.
     */
    public boolean equalStrings(String left, String right) {
        // Collated comparison; whether case or accents count depends on Messages.equalsCollated.
        return Messages.equalsCollated(left, right);
    }

    /**
     * Binds the given value to the query param.
     *
     * @param query    the query to modify.
     * @param position the position to set.
     * @param value    the value to set.
     */
    public void bindString(final AbstractQuery query, int position,
                           final String value) {
        query.setString(position, value);
    }

    /**
     * Reads the string column into a string.
     *
     * @param resultSetWrapper the resultset with the current row
     * @param column           the column.
     * @return the resulting string.
     */
    public String readString(ResultSetWrapper resultSetWrapper, String column) {
        return resultSetWrapper.getString(column);
    }

  

    @Override
    public Object readValue(ResultSetWrapper resultSetWrapper, String column) {
        return readString(resultSetWrapper, column);
    }

    @Override
    public void bindValue(AbstractQuery query, int position, Object value) {
        bindString(query, position, (String) value);
    }
   
}
