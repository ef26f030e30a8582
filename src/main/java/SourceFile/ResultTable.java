/*
 * Table for the editor's answer rows that picks a renderer per cell. It matches the view column's
 * name against each column of the editor's tableModel by collated comparison and uses that
 * column's renderer for the row. It falls back to JTable's default when no column matches or the
 * matching one returns null.
 */
package SourceFile;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class ResultTable extends JTable {
   final ResultEditor editor;

   ResultTable(final ResultEditor editor, final TableModel tableModel) {
      super(tableModel);
      this.editor = editor;
   }

   @Override
   public TableCellRenderer getCellRenderer(final int row, final int column) {
      for (final TableColumn2 tableColumn : editor.tableModel.getColumns()) {
         if (Messages.equalsCollated(tableColumn.getName3(), getColumnName(column))) {
            final TableCellRenderer renderer = tableColumn.getRenderer(row);
            if (renderer != null) {
               return renderer;
            } else {
               return super.getCellRenderer(row, column);
            }
         }
      }
      return super.getCellRenderer(row, column);
   }
}
