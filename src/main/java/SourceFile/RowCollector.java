/*
 * Contract for objects that gather data one result row at a time and can be reset.
 */
package SourceFile;

public interface RowCollector {

    void clear();

    void addRow(ResultSetWrapper rs);
}
