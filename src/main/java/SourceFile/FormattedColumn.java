/*
 * Column for score values that prints each value's total through a DecimalFormat, headed by the
 * label passed to the constructor. Body cells are bold with thin bottom and left rules, and their
 * alignment type comes from applyPadding; the footer cell holds the bold title over a 1pt bottom
 * rule. isNumeric returns true, so CsvWriter writes these fields without quotes. The aggregate
 * cell never holds text.
 */
package SourceFile;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import java.text.DecimalFormat;

public class FormattedColumn<T extends ScoreValue<?>> extends ColumnDefinition<T>
{
    /**
     * Fallback format, used only when the caller passes no format to formatValue.
     */
    private DecimalFormat format;
    private String label;

    public FormattedColumn(DecimalFormat format, String label)
    {
        this.format = format;
        this.label = label;
    }

    @Override
    boolean isNumeric()
    {
        return true;
    }

    @Override
    PdfPCell createCell(T value, PdfContentByte cb, int line, float padLeft, float padRight, boolean last, LinkTarget linkTarget, FontSpec fontSpec)
    {
        PdfPCell cell = new PdfPCell();
        // applyPadding sets the padding and returns the alignment type handed to fillCellAligned;
        // last is passed through here, while the aggregate cells of AverageColumn and SumColumn
        // pass false.
        int type = applyPadding(cell, last, padLeft, padRight, 1, 2);
        UnitConverter.fillCellAligned(cell, formatValue(value, line), FontSpec.withStyle(fontSpec, Font.BOLD), null, type, UnitConverter.defaultLayout);
        cell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT);
        cell.setBorderWidthBottom(.4f);
        cell.setBorderWidthLeft(.4f);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

        return cell;
    }

    @Override
    float getWeight()
    {
        return 1.5f;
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
    String getTitle()
    {
        return label;
    }

    @Override
    String formatValue(T value, DecimalFormat format)
    {
        // The formatValue without a line has no value for this column.
        return null;
    }

    @Override
    String formatValue(T value, int line, DecimalFormat format)
    {
        // A format from the caller takes precedence: CsvWriter passes its own, and with null the
        // format given to the constructor is used.
        return value.formatTotal(format == null ? this.format : format);
    }

    @Override
    PdfPCell createAggregateCell(T value, float padLeft, float padRight, boolean last, FontSpec fontSpec, PdfContentByte cb)
    {
        // value and last are ignored; each call returns a fresh empty cell with a 1pt top rule.
        PdfPCell cell = new PdfPCell();

        cell.setBorder(Rectangle.TOP);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        cell.setBorderWidthTop(1f);
        cell.setPaddingLeft(padLeft);
        cell.setPaddingRight(padRight);

        return cell;
    }
}
