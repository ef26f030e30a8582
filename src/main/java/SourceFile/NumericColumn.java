/*
 * Base for columns over RankingEntry2 rows that build plain PDF cells. Subclasses supply the title
 * and the line-based text, and may override getAlignment, which the body, footer and aggregate
 * cells all use for horizontal alignment. Body cells get a bottom border, the footer cell a bold
 * title over a 1pt bottom rule, and the aggregate cell no text, only a 1pt top rule. The
 * formatValue without a line returns null.
 */
package SourceFile;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import java.text.DecimalFormat;

public abstract class NumericColumn extends ColumnDefinition<RankingEntry2>
{
    @Override
    PdfPCell createCell(RankingEntry2 pr, PdfContentByte cb, int line, float padLeft, float padRight, boolean last, LinkTarget linkTarget, FontSpec fontSpec)
    {
        PdfPCell cell = new PdfPCell();
        // Text is set through setCellText, without the parseFormulaBlocks step that AverageColumn
        // and DescriptionColumn4 use.
        UnitConverter.setCellText(cell, formatValue(pr, line), fontSpec, null);
        cell.setBorder(Rectangle.BOTTOM);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(getAlignment());

        cell.setPaddingLeft(padLeft);
        cell.setPaddingRight(padRight);

        return cell;
    }

    /**
     * Left unless overridden; DoubleColumn and IndexedDoubleColumn return right alignment.
     */
    int getAlignment()
    {
        return Element.ALIGN_LEFT;
    }

    @Override
    PdfPCell createFooterCell(float padLeft, float padRight, FontSpec fontSpec, PdfContentByte cb)
    {
        PdfPCell cell = new PdfPCell();
        UnitConverter.setCellText(cell, getTitle(), FontSpec.withStyle(fontSpec, Font.BOLD), null);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        cell.setBorder(Rectangle.BOTTOM);
        cell.setBorderWidthBottom(1f);
        cell.setPaddingLeft(padLeft);
        cell.setPaddingRight(padRight);
        cell.setHorizontalAlignment(getAlignment());

        return cell;
    }

    /**
     * Re-declared abstract so every subclass must supply the header text.
     */
    abstract String getTitle();

    /**
     * pr and last are ignored and every call returns a fresh empty cell, so these columns add no
     * totals.
     */
    @Override
    PdfPCell createAggregateCell(RankingEntry2 pr, float padLeft, float padRight, boolean last, FontSpec fontSpec, PdfContentByte cb)
    {
        PdfPCell cell = new PdfPCell();

        cell.setVerticalAlignment(Element.ALIGN_TOP);
        cell.setBorder(Rectangle.TOP);
        cell.setBorderWidthTop(1f);
        cell.setPaddingLeft(padLeft);
        cell.setPaddingRight(padRight);
        cell.setHorizontalAlignment(getAlignment());

        return cell;
    }

    /**
     * Re-declared abstract so every subclass must supply the text the body cell shows.
     */
    @Override
    abstract String formatValue(RankingEntry2 pr, int line, DecimalFormat format);

    @Override
    String formatValue(RankingEntry2 pr, DecimalFormat format)
    {
        return null;
    }
}
