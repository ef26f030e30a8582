package SourceFile;

import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

/**
 * Creates preconfigured PDF tables.
 */
public class TableFactory {

    /**
     * Generate table with predefined parameters.
     *
     * @param widths         defines table column widths (percentage resp. relational). Number of columns depends on number of widths
     * @param absoluteWidths if absoluteWidth > 0 it is set as total width; width percentage is always 100%
     * @return prepared PdfPTable
     */
    @SuppressWarnings("unused")
    public static PdfPTable createTable(float[] widths, float absoluteWidths) {
        // Column count equals widths.length; the relative widths are scaled to the table width.
        PdfPTable result = new PdfPTable(widths);

        PdfPCell c = result.getDefaultCell();
        c.setPadding(3);
        c.setPaddingBottom(6);

        // The total width is only set for positive values, but width percentage stays 100 in every
        // case.
        if (absoluteWidths > 0) {
            result.setTotalWidth(absoluteWidths);
        }

        // Width percentage is always 100, so the table spans the page width whatever the total
        // width is.
        result.setWidthPercentage(100f);

        result.setSpacingBefore(7f);
        result.setSpacingAfter(7f);

        return result;
    }

    /**
     * @param columnWidths number of equally wide columns (2 to 4), otherwise a single column
     * @return Table
     */
    @SuppressWarnings("unused")
    public static PdfPTable createTableByColumns(int columnWidths) {
        PdfPTable result;
        switch(columnWidths) {
            case 2:
                result = createTwoColumnTable();
                break;
            case 3:
                result = createTable(new float[]{33.3f, 33.3f, 33.3f}, 0f);
                break;
            case 4:
                result = createTable(new float[]{25f, 25f, 25f, 25f}, 0f);
                break;
            default:
                result = createTable(new float[]{100f}, 0f);
                break;
        }
        return result;
    }

    /**
     * 2 column table
     *
     * @return Table
     */
    @SuppressWarnings("WeakerAccess")
    public static PdfPTable createTwoColumnTable() {
        return createTable(new float[]{50, 50}, 0);
    }

    /**
     * 3 column table
     *
     * @return Table
     */
    @SuppressWarnings("WeakerAccess")
    public static PdfPTable createThreeColumnTable() {
        return createTable(new float[]{40, 50, 10}, 0);
    }

}
