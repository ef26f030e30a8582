/*
 * A read-only Swing table of answer rows for one question, built from a string matrix whose first
 * row is the header. The factory methods strip that header row into body rows, pick the table
 * class and set preferred column widths from the ColumnMode and whether the question is a range
 * type. The ColumnMode decides which trailing columns count as numbers: the last one for
 * ONE_COLUMN and the last two for TWO_COLUMNS. Those columns are typed as Integer and
 * right-aligned. Tooltips are looked up in textProvider by row and column, and empty input gives a
 * single placeholder row.
 */
package SourceFile;

import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class ColumnTable extends JTable {

    /**
     * Right-aligned and shared by every count column that getCellRenderer picks out.
     */
    private DefaultTableCellRenderer numberRenderer = new DefaultTableCellRenderer();

    private final Table2 textProvider;
    private final QuestionType4 scaleType;
    /**
     * Not final because setData can switch the layout, which changes the typing, rendering and
     * tooltips of the trailing columns.
     */
    private ColumnMode columnLayout;

    public ColumnTable(Object[][] data, String[] header, ColumnMode columnLayout, Table2 textProvider, QuestionType4 scaleType) {
        super(data, header);
        this.textProvider = textProvider;
        this.scaleType = scaleType;
        // With auto-resize off, the preferred widths set by resizeColumns are kept as they are
        // instead of being squeezed to the viewport width.
        setAutoResizeMode(AUTO_RESIZE_OFF);
        numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        this.columnLayout = columnLayout;
    }

    public static ColumnTable createTable(String[][] data, Question2 q, Table2 textProvider, ColumnMode layout, int tableWidth) {
        ColumnTable table;
        if (data.length != 0) {
            String[][] strippedData = stripHeaderRow(data, q);
            if (q.isRangeType()) {
                // Range questions use the header row itself, while other questions get a copy of
                // it.
                table = new ColumnTable(strippedData, data[0], layout, textProvider, q.getType());
            } else {
                String[] headers2 = Arrays.copyOf(data[0], data[0].length);
                table = new ColumnTable(strippedData, headers2, layout, textProvider, q.getType());
            }

            table.resizeColumns(q.isRangeType(), layout, tableWidth);
        } else {
            // A matrix with no rows at all, not even a header, gives one message row with an empty
            // second column under two blank headers.
            table = new ColumnTable(new String[][]{{"Keine Antwort wurde im Bereich gewählt", ""}}, new String[]{"", ""}, layout, textProvider, q.getType());
        }
        return table;
    }

    /**
     * Prepends one boolean column per marker array, and each array needs an entry for every data
     * row. Data with only a header row yields a table with headers and no rows.
     */
    public static ColumnTable createTableWithMarkers(String[][] data, Question2 q, Table2 textProvider, ColumnMode layout, int tableWidth,
                                                     List<boolean[]> markers) {
        ColumnTable table;
        if (data.length != 0) {
            String[][] strippedData = stripHeaderRow(data, q);
            // The width is the header width plus one column per marker array; for example, 2
            // markers and 3 data columns give 5 columns, where row r holds markers[0][r],
            // markers[1][r] and then the three data cells.
            Object[][] newData = new Object[strippedData.length][data[0].length + markers.size()];

            for (int row = 0; row < strippedData.length; ++row) {
                for (int col = 0; col < newData[row].length; ++col) {
                    if (col < markers.size()) {
                        newData[row][col] = markers.get(col)[row];
                    } else {
                        newData[row][col] = strippedData[row][col - markers.size()];
                    }
                }
            }

            String[] newHeaders = new String[data[0].length + markers.size()];
            // When markers is empty, the loop below overwrites this slot with the first data
            // header.
            newHeaders[0] = "";
            if (layout == ColumnMode.TWO_COLUMNS) {
                newHeaders[0] = "Blau";
                newHeaders[1] = "Orange";
            }

            for (int i = markers.size(); i < newHeaders.length; ++i) {
                newHeaders[i] = data[0][i - markers.size()];
            }

            table = new MarkedColumnTable(newData, Arrays.copyOf(newHeaders, newHeaders.length), layout, textProvider, q.getType());

            // Three pixels less width are given to the marked layout than to createTable.
            table.resizeColumns(q.isRangeType(), layout, tableWidth - 3);

        } else {
            table = new ColumnTable(new String[][]{{"Keine Antwort wurde im Bereich gewählt", ""}}, new String[]{"", ""}, layout, textProvider, q.getType());
        }
        return table;
    }

    /**
     * Body row i is data row i + 1 cut to the width of the header row, so a matrix holding only
     * the header gives zero rows. For non-range questions a null in column 1 becomes an empty
     * string, and every other cell is copied as it is.
     */
    private static String[][] stripHeaderRow(String[][] data, Question2 q) {
        String[][] strippedData = new String[data.length - 1][data[0].length];

        for (int i = 0; i < strippedData.length; ++i) {
            for (int j = 0; j < strippedData[i].length; ++j) {
                String s = "";
                if (!q.isRangeType() && j == 1) {
                    if (!(data[i + 1][j] == null)) {
                        s = data[i + 1][j];
                    }
                } else {
                    s = data[i + 1][j];
                }
                strippedData[i][j] = s;
            }
        }
        return strippedData;
    }


    @Override
    public Class<?> getColumnClass(int column) {
        // For example, a 4-column TWO_COLUMNS table types columns 2 and 3 as Integer, and NONE
        // leaves every column as String.
        switch (columnLayout) {
            case ONE_COLUMN:
                if (column == getColumnCount() - 1) {
                    return Integer.class;
                }
                break;
            case TWO_COLUMNS:
                if (column == getColumnCount() - 1 || column == getColumnCount() - 2) {
                    return Integer.class;
                }
                break;
        }
        return String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Every cell is read-only here; MarkedColumnTable opens only its marker columns.
        return false;
    }

    @Override
    public String getToolTipText(MouseEvent mouseEvent) {
        int rowIndex = rowAtPoint(mouseEvent.getPoint());
        int colIndex = columnAtPoint(mouseEvent.getPoint());
        // Falls back to the default JTable tooltip only when textAt finds no text.
        String s = textAt(rowIndex, colIndex);
        if (s != null) {
            return s;
        } else {
            return super.getToolTipText(mouseEvent);
        }
    }

    /**
     * Column 0 gives null unless the scale type is SCALED_QUESTION, and a row or column of -1 (a
     * point outside the table) gives null. Columns 0 and 1 show the row label. In TWO_COLUMNS, the
     * last column asks for count index 1 and the others for index 0; for example, in a 4-column
     * table column 3 gives 4 - 3 - 1 = 0 and so index 1. Any other layout uses the plain count.
     */
    protected String textAt(int rowIndex, int colIndex) {
        if (colIndex < 1 && !(colIndex >= 0 && scaleType == QuestionType4.SCALED_QUESTION)) {
            return null;
        }

        if (rowIndex < 0) {
            return null;
        }

        if (colIndex <= 1) {
            return textProvider.getLabel(rowIndex);
        }

        if (columnLayout == ColumnMode.TWO_COLUMNS) {
            if (getColumnModel().getColumnCount() - colIndex - 1 == 0) {
                return textProvider.getColumnCount(rowIndex, 1);
            } else {
                return textProvider.getColumnCount(rowIndex, 0);
            }
        } else {
            return textProvider.getCount(rowIndex);
        }
    }

    /**
     * Replaces the whole model; column widths are not recomputed here.
     */
    public void setData(String[][] data, String[] header, ColumnMode columnLayout) {
        this.columnLayout = columnLayout;
        DefaultTableModel model = new DefaultTableModel(data, header);
        setModel(model);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // NONE always uses the default renderer. Otherwise the last column, plus the one before it
        // in TWO_COLUMNS, is rendered right-aligned.
        if (columnLayout != ColumnMode.NONE) {
            boolean last = getColumnModel().getColumnCount() == column + 1;
            boolean oneBeforeLast = getColumnModel().getColumnCount() == column + 2 &&
                    columnLayout == ColumnMode.TWO_COLUMNS;
            if (last || oneBeforeLast) return numberRenderer;
        }
        return super.getCellRenderer(row, column);
    }

    /**
     * Widths are preferred pixel widths after 25 pixels are reserved for the scroll bar. For
     * non-range questions, column 1 takes whatever the fixed columns leave; for example, width 400
     * in ONE_COLUMN gives 375 - 75 = 300 for column 1, 45 for column 2 and 30 for column 0. In
     * TWO_COLUMNS the same width gives 245, 45, 55 and 30.
     */
    public void resizeColumns(boolean range, ColumnMode layout, int newWidth) {
        int scrollBar = 25;
        int numColWidth = 45;
        int catColWidth = 30;
        int percColWidth = 55;
        newWidth -= scrollBar;

        TableColumnModel model = getColumnModel();

        if (range == true) {
            switch (layout) {
                case ONE_COLUMN:
                    model.getColumn(1).setPreferredWidth(numColWidth);
                    break;

                case TWO_COLUMNS:
                    model.getColumn(1).setPreferredWidth(numColWidth);
                    model.getColumn(2).setPreferredWidth(percColWidth);
                    break;
                case NONE:
                    break;
            }

            // Range questions get a fixed first column of 90 pixels, and no column absorbs the
            // spare width.
            model.getColumn(0).setPreferredWidth(3 * catColWidth);


        } else {
            switch (layout) {
                case ONE_COLUMN:
                    model.getColumn(1).setPreferredWidth(newWidth - (numColWidth + catColWidth));
                    model.getColumn(2).setPreferredWidth(numColWidth);
                    break;

                case TWO_COLUMNS:
                    model.getColumn(1).setPreferredWidth(newWidth - (percColWidth + numColWidth + catColWidth));
                    model.getColumn(2).setPreferredWidth(numColWidth);
                    model.getColumn(3).setPreferredWidth(percColWidth);
                    break;

                case NONE:
                    model.getColumn(1).setPreferredWidth(newWidth - (numColWidth + catColWidth));
                    break;
            }

            // The category column stays at 30 pixels in every non-range layout.
            model.getColumn(0).setPreferredWidth(catColWidth);
        }

    }

}
