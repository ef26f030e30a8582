/*
 * Manages one AnswerRangeTable page per survey question and tracks the current one. It exposes
 * that page's source question, selected row and selected column, and lets callers move the
 * selection to a given question and cell.
 */
package SourceFile;

public class AnswerRangeView extends CatalogModel<DAnswerRange>
{
    public AnswerRangeView(ElementController<?> host)
    {
       super(host);
    }

    @Override
    protected CatalogPage<DAnswerRange> createPage(Survey question)
    {
       AnswerRangeTable table = new AnswerRangeTable(this, question);
       // Carries the row selected on the previous page over to the new page, so switching
       // questions keeps the same row.
       if (currentTable != null)
       {
          int row = currentTable.table.getSelectedRow();
          table.table.getSelectionModel()
                       .setSelectionInterval(row, row);
       }
       return table;
    }

    public Survey getSelectedSource()
    {
       if (currentTable == null)
       {
          return null;
       }
       return currentTable.catalog;
    }

    public int getSelectedRow()
    {
       if (currentTable != null)
       {
          // With several rows selected no single cell is meant, so this returns -1, the same value
          // as when there is no page.
          if (currentTable.table.getSelectedRowCount() > 1)
          {
             return -1;
          }
          return currentTable.table.getSelectedRow();
       }
       return -1;
    }

    public int getSelectedColumn()
    {
       if (currentTable != null)
       {
          if (currentTable.table.getSelectedRowCount() > 1)
          {
             return -1;
          }
          return currentTable.table.getSelectedColumn();
       }
       return -1;
    }

    public void selectCell(Survey question, int row, int column)
    {
       if (question == null)
       {
          return;
       }
       // Each matching page is assigned in turn, so the last match wins; with no match,
       // currentTable keeps its earlier page.
       for (CatalogPage<DAnswerRange> view : tables)
       {
          if (view.catalog
                  .equals(question))
          {
             this.currentTable = view;
          }
       }
       if (currentTable == null)
       {
          return;
       }
       // Rows and columns out of range are ignored; row 5 in a 3-row table changes nothing.
       if ((row != -1) && (row < currentTable.table.getRowCount()))
       {
          currentTable.table.setRowSelectionInterval(row,
                                                     row);
       }
       if ((column != -1) && (column < currentTable.table.getColumnCount()))
       {
          currentTable.table.setColumnSelectionInterval(column,
                                                        column);
       }
    }
}
