/*
 * A ColumnTable with leading Boolean check-box columns: one in ONE_COLUMN layout and two in
 * TWO_COLUMNS. These marker cells are the only editable ones. The superclass is always given
 * ONE_COLUMN, so the inherited typing and rendering treat only the last column as a count. The
 * layout field decides the marker columns, their widths and the tooltip column shift.
 */
package SourceFile;

import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

public class MarkedColumnTable extends ColumnTable {

    private final ColumnMode layout;

    public MarkedColumnTable(Object[][] data, String[] header, ColumnMode columnLayout, Table2 textProvider, QuestionType4 scaleType) {
        // The superclass always receives ONE_COLUMN, whatever layout is passed in; the real layout
        // is kept in the layout field.
        super(data, header, ColumnMode.ONE_COLUMN, textProvider, scaleType);
        this.layout = columnLayout;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if (isMarkerColumn(column)) {
            return true;
        } else if (isTwoColumnMarker(column)) {
            return true;
        }
        return super.isCellEditable(row, column);
    }

    private boolean isMarkerColumn(int column) {
        return layout == ColumnMode.ONE_COLUMN && column == 0;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        if (isMarkerColumn(column)) {
            return Boolean.class;
        } else if (isTwoColumnMarker(column)) {
            return Boolean.class;
        }
        return super.getColumnClass(column);
    }

    private boolean isTwoColumnMarker(int column) {
        return layout == ColumnMode.TWO_COLUMNS && (column == 0 || column == 1);
    }

    @Override
    public void resizeColumns(boolean range, ColumnMode layout, int newWidth) {
        int scrollBar = 25;
        int numColWidth = 45;
        int catColWidth = 30;
        int percColWidth = 55;
        newWidth -= scrollBar;

        TableColumnModel model = getColumnModel();

        switch (layout) {
            case ONE_COLUMN:
                model.getColumn(0).setPreferredWidth(catColWidth);
                model.getColumn(1).setPreferredWidth(catColWidth);
                model.getColumn(2).setPreferredWidth(newWidth - (numColWidth + 2 * catColWidth));
                model.getColumn(3).setPreferredWidth(numColWidth);
                break;

            case TWO_COLUMNS:
                model.getColumn(0).setPreferredWidth(numColWidth);
                model.getColumn(1).setPreferredWidth(percColWidth);
                model.getColumn(2).setPreferredWidth(catColWidth);
                model.getColumn(3).setPreferredWidth(newWidth - (percColWidth + 2 * numColWidth + catColWidth));
                model.getColumn(4).setPreferredWidth(numColWidth);
                break;
        }
    }

    @Override
    public String getToolTipText(MouseEvent mouseEvent) {
        int rowIndex = rowAtPoint(mouseEvent.getPoint());
        int colIndex = columnAtPoint(mouseEvent.getPoint());

        // Skip the leading marker columns
        colIndex -= layout == ColumnMode.ONE_COLUMN ? 1 : 2;

        // A marker column gives a negative index, and textAt returns null for it; unlike the base
        // class, there is no fallback to the default tooltip.
        return textAt(rowIndex, colIndex);
    }
}
