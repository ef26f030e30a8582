/*
 * Builds a RowTable column by column from the active column definitions, with one row per item. A
 * cell holds an image when exportimages is set and createImage returns one; otherwise it holds the
 * formatted value with markup stripped. Titles come from the active columns that produced cells.
 * An extra details row holds the single-argument formatValue of the first item and is appended
 * only when there are two or more items.
 */
package SourceFile;

import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TableBuilder2<T> {
    public RowTable buildTable(List<ColumnDefinition<T>> columndefs, ArrayList<T> dbstructs, Evaluation eval, boolean exportimages, DecimalFormat numberFormat) {
        List<TableCell> title = new ArrayList<>();
        List<List<TableCell>> rows = new ArrayList<>();
        List<TableCell> details = new ArrayList<>();
        for (ColumnDefinition<T> coldef : columndefs) {
            if (!coldef.isActive()) {
                continue;
            }

            int row = 0;
            boolean found = false;
            for (int idx = 0; idx < dbstructs.size(); idx++) {

                // The row lists are created while the first active column is processed. Each later
                // column appends one cell to the same lists, in item order.
                if (rows.size() <= row) {
                    rows.add(new ArrayList<>());
                }
                List<TableCell> old = rows.get(row);

                String cellcontent = coldef.formatValue(dbstructs.get(idx), idx, numberFormat);
                cellcontent = MarkupFormatter.stripAllMarkup(cellcontent);
                BufferedImage image = exportimages ? coldef.createImage(dbstructs.get(idx), eval) : null;
                found = true;
                if (image != null) {
                    old.add(new TableCell(image));
                } else {
                    old.add(new TableCell(cellcontent));
                }
                row++;
            }
            // found is only true when there is at least one item. Empty input therefore gives a
            // table with no title cells and no rows.
            if (found) {
                String coltitle = MarkupFormatter.stripAllMarkup(coldef.getTitle());
                title.add(new TableCell(coltitle));
                // The details cell uses the single-argument formatValue on the first item, and its
                // markup is not stripped. For example, 3 items and 2 active columns give 3 rows of
                // 2 cells plus a details row of 2 cells.
                details.add(new TableCell(coldef.formatValue(dbstructs.get(0))));
            }
        }

        RowTable dataTable = new RowTable(title);
        for (List<TableCell> row : rows) {
            dataTable.addRow(row);
        }

        if (dbstructs.size() > 1) {
            dataTable.addRow(details);
        }

        return dataTable;

    }
}
