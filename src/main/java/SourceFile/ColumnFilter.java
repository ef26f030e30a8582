package SourceFile;

/**
 * Legt fest, ob Zellen eines Spaltentyps editierbar sein duerfen.
 */
public interface ColumnFilter {
    /**
     * Returning false makes every cell of this column class read-only.
     */
    boolean accepts(Class<? extends TableColumn2> aClass);
}
