package SourceFile;

import java.util.Objects;

/**
 * Interface for Attribute Codecs. Serializes and deserializes objects in the database.
 *
 */
public interface AttributeCodec<T> {
    /**
     * Gets the table name to use.
     *
     * @return teh table name
     */
    public String getTableName();

 

    /**
     * USed to Compare the values. Per default it is {@link Objects#equals(Object, Object)}.
     * On Strings it uses {@link Messages#equalsCollated(String, String)}.
     *
     * @return true if the values are equal. If one is null and other isn't the values are not equal.
     */
    default boolean valuesEqual(T a, T b) {
        // Null-safe: two nulls are equal, a null and a non-null are not.
        return Objects.equals(a, b);
    }

    /**
     * Reads the a value column into a item.
     *
     * @param resultSetWrapper the resultset with the current row
     * @param column           the column.
     * @return the resulting item.
     */
    public T readValue(ResultSetWrapper resultSetWrapper, String column);

  

    /**
     * Binds the given value to the query param.
     *
     * @param query      the query to modify.
     * @param position   the position to set.
     * @param value      the value to set.
     */
    public void bindValue(AbstractQuery query, int position, T value);
  
   
}
