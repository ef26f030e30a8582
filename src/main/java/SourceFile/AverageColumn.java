/*
 * Renders a PDF table column for ItemResult rows: each body cell shows the row's own stats text,
 * while the aggregate cell shows a ratio built up over all rows. createAggregateCell adds each
 * row's stats count and stats total to two running sums and builds a cell only when last is true,
 * taking its text from the formatValue overload without a line, which divides those sums. So
 * createAggregateCell must be called for every row in order, with last true only on the final one.
 * The sums are never reset, so reusing an instance for a second table carries the earlier totals
 * over.
 */
package SourceFile;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import de.talvano.common.Stuff;

import java.text.DecimalFormat;

public class AverageColumn extends ColumnDefinition<ItemResult>
{
    private String label;

    public AverageColumn(String label)
    {
        this.label = label;
    }

    @Override
    PdfPCell createCell(ItemResult row, PdfContentByte cb, int line, float padLeft, float padRight, boolean last, LinkTarget linkTarget, FontSpec fontSpec)
    {
        PdfPCell cell = new PdfPCell();

        // The stats text is split into elements by parseFormulaBlocks with font formatting
        // enabled, and each element is added to the cell in turn.
        for (Element element : UnitConverter.parseFormulaBlocks(formatValue(row, line), fontSpec, null, 0, 0, Element.ALIGN_LEFT, false, UnitConverter.defaultLayout, FontFormattingMode.FONT_FORMATTINGS))
        {
            cell.addElement(element);
        }
        cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
        cell.setBorderWidthBottom(.4f);
        cell.setBorderWidthRight(1f);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setPaddingLeft(padLeft);
        cell.setPaddingRight(padRight);
        return cell;
    }

    @Override
    float getWeight()
    {
        return 0.14f;
    }

    @Override
    PdfPCell createFooterCell(float padLeft, float padRight, FontSpec fontSpec, PdfContentByte cb)
    {
        PdfPCell cell = new PdfPCell();
        UnitConverter.fillCell(cell, getTitle(), FontSpec.withStyle(fontSpec, Font.BOLD), null, UnitConverter.defaultLayout);
        cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
        cell.setBorderWidthBottom(1f);
        cell.setBorderWidthRight(1f);
        cell.setPaddingLeft(padLeft);
        cell.setPaddingRight(padRight);
        return cell;
    }

    /**
     * Running sums of getStatsCount and getStatsTotal over every row passed to
     * createAggregateCell; rows with 3/4 and 5/6 leave 8 and 10.
     */
    private int sumNumerator = 0;
    private int sumDenominator = 0;

    @Override
    PdfPCell createAggregateCell(ItemResult row, float padLeft, float padRight, boolean last, FontSpec fontSpec, PdfContentByte cb)
    {
        this.sumNumerator += row.getStatsCount();
        this.sumDenominator += row.getStatsTotal();

        // Rows before the last only add to the sums and yield no cell.
        if (!last)
            return null;

        PdfPCell cell = new PdfPCell();
        // The value returned by applyPadding is passed on as the alignment type for
        // fillCellAligned.
        int type = applyPadding(cell, false, padLeft, padRight, 1, Element.ALIGN_LEFT);
        UnitConverter.fillCellAligned(cell, formatValue(row), fontSpec, null, type, UnitConverter.defaultLayout);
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
        // With no totals collected, or totals adding up to zero, an en dash is shown instead of
        // dividing by zero.
        if (this.sumDenominator == 0)
            return "\u2013";

        // The float cast keeps the fraction, so 8 / 10 gives 0.8 instead of integer 0; the row and
        // format arguments are ignored.
        return Stuff.decimalFormat().format((float) this.sumNumerator / this.sumDenominator);
    }

    @Override
    String formatValue(ItemResult row, int line, DecimalFormat format)
    {
        // Body text comes from the row alone and does not depend on the running sums.
        return row.getStatsText();
    }
}
