/*
 * Pairs a column name with its sort order, letting a sort be reapplied after a model change by
 * matching columns by name instead of by index.
 */
package SourceFile;

import javax.swing.SortOrder;

import org.jetbrains.annotations.NotNull;

class SortEntry {
  private String columnName;
  private SortOrder sortOrder;
  
  /**
   * Construct an entry of sort keys.
   */
  public SortEntry(@NotNull String columnName, @NotNull SortOrder sortOrder) {
    this.columnName = columnName;
    this.sortOrder = sortOrder;
  }
  
  public final String getColumnName() {
    return this.columnName;
  }
  
  public final SortOrder getSortOrder() {
    return this.sortOrder;
  }
}
