/*
 * PDF column counting one Rating key per ItemResult row: body cells show the row's count for that
 * key, centered, and the aggregate cell shows the sum of those counts. createAggregateCell adds
 * each row's count to a running total and builds a cell only when last is true, so it must be
 * called once per row in order, with last true only for the final row. The total is never reset,
 * so reusing an instance for a second table carries the earlier sum over.
 */
package SourceFile;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import java.text.DecimalFormat;

public class SumColumn extends ColumnDefinition<ItemResult>
{
    /**
     * Selects which entry of each row's getCounts this column shows and sums.
     */
    private final Rating key;
    /**
     * Running sum across createAggregateCell calls; rows with counts 2, 0 and 5 leave 7.
     */
    private int total = 0;
    private String label;

    public SumColumn(Rating key, String label)
    {
        this.key = key;
        this.label = label;
    }

    @Override
    PdfPCell createCell(ItemResult row, PdfContentByte cb, int line, float padLeft, float padRight, boolean last, LinkTarget linkTarget, FontSpec fontSpec)
    {
        PdfPCell cell = new PdfPCell();
        // The value returned by applyPadding is passed on as the alignment type for
        // fillCellAligned.
        int type = applyPadding(cell, last, padLeft, padRight, 1, Element.ALIGN_LEFT);
        UnitConverter.fillCellAligned(cell, formatValue(row, line), fontSpec, null, type, UnitConverter.defaultLayout);
        cell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT);
        cell.setBorderWidthBottom(.4f);
        cell.setBorderWidthLeft(.4f);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        return cell;
    }

    @Override
    float getWeight()
    {
        return 0.1f;
    }

    @Override
    PdfPCell createFooterCell(float padLeft, float padRight, FontSpec fontSpec, PdfContentByte cb)
    {
        PdfPCell cell = new PdfPCell();
        UnitConverter.fillCell(cell, getTitle(), FontSpec.withStyle(fontSpec, Font.BOLD), null, UnitConverter.defaultLayout);
        cell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT);
        cell.setBorderWidthBottom(1f);
        cell.setBorderWidthLeft(.4f);
        cell.setPaddingLeft(padLeft);
        cell.setPaddingRight(padRight);
        return cell;
    }

    @Override
    PdfPCell createAggregateCell(ItemResult row, float padLeft, float padRight, boolean last, FontSpec fontSpec, PdfContentByte cb)
    {
        // The count is added before the last check, so the final row is part of the printed total.
        this.total += row.getCounts().get(this.key);

        // Rows before the last only add to the total and yield no cell.
        if (!last)
            return null;

        PdfPCell cell = new PdfPCell();
        int type = applyPadding(cell, false, padLeft, padRight, 1, Element.ALIGN_LEFT);
        // The total is turned into text by string concatenation, with no DecimalFormat.
        UnitConverter.fillCellAligned(cell, "" + this.total, fontSpec, null, type, UnitConverter.defaultLayout);
        cell.setBorder(Rectangle.TOP);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        cell.setBorderWidthTop(1f);
        cell.setPaddingLeft(padLeft);
        cell.setPaddingRight(padRight);
        return cell;
    }

    @Override
    String getTitle()
    {
        return label;
    }

    @Override
    String formatValue(ItemResult row, DecimalFormat format)
    {
        // The formatValue without a line has no value for this column.
        return null;
    }

    @Override
    String formatValue(ItemResult row, int line, DecimalFormat format)
    {
        // The same per-key count the aggregate adds up, as text.
        return row.getCounts().get(this.key) + "";
    }
}
