/*
 * Renders a PDF table column showing each ItemResult's label, headed by the label passed to the
 * constructor. Body cells parse the row label into formatted elements and draw a thin bottom rule
 * and a 1pt right rule; the footer cell holds the bold title over a 1pt bottom rule. The aggregate
 * cell carries no text, only its top border, so this column adds nothing to the totals row.
 */
package SourceFile;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import java.text.DecimalFormat;

public class DescriptionColumn4 extends ColumnDefinition<ItemResult>
{
    private final String label;

    public DescriptionColumn4(String label)
    {
        this.label = label;
    }

    @Override
    PdfPCell createCell(ItemResult row, PdfContentByte cb, int line, float padLeft, float padRight, boolean last, LinkTarget linkTarget, FontSpec fontSpec)
    {
        PdfPCell cell = new PdfPCell();

        // The row label is split by parseFormulaBlocks with font formatting enabled, and each
        // element is added to the cell in turn.
        for (Element element : UnitConverter.parseFormulaBlocks(formatValue(row, line), fontSpec, null, 0, 0, Element.ALIGN_LEFT, false, UnitConverter.defaultLayout, FontFormattingMode.FONT_FORMATTINGS))
        {
            cell.addElement(element);
        }
        // A 0.4 bottom rule separates rows, while the 1pt right rule draws a stronger line after
        // this column.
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
        return 0.33f;
    }

    @Override
    PdfPCell createFooterCell(float padLeft, float padRight, FontSpec fontSpec, PdfContentByte cb)
    {
        PdfPCell cell = new PdfPCell();

        // The title is set with the bold variant produced by FontSpec.withStyle.
        UnitConverter.fillCell(cell, getTitle(), FontSpec.withStyle(fontSpec, Font.BOLD), null, UnitConverter.defaultLayout);
        cell.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
        cell.setBorderWidthBottom(1f);
        cell.setBorderWidthRight(1f);
        cell.setPaddingLeft(padLeft);
        cell.setPaddingRight(padRight);
        return cell;
    }

    @Override
    PdfPCell createAggregateCell(ItemResult row, float padLeft, float padRight, boolean last, FontSpec fontSpec, PdfContentByte cb)
    {
        // Unlike AverageColumn and SumColumn, row and last are ignored and every call returns a
        // fresh empty cell rather than null.
        PdfPCell cell = new PdfPCell();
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
        // Returns the same label the body cell parses, unparsed, for text output such as
        // CsvWriter.printRow.
        return row.getLabel();
    }
}
