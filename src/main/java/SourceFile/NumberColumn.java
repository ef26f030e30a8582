/*
 * Text column headed "Nummer" whose line-based value is the evaluation's getKvvId; every PDF cell
 * method returns null and the weight is 0.
 */
package SourceFile;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import java.text.DecimalFormat;

public class NumberColumn extends ColumnDefinition<ScoreValue<?>>
{
    private final String number;

    public NumberColumn(final String inNumber)
    {
    	this.number = inNumber;
    }

    @Override
    PdfPCell createCell(ScoreValue<?> val, PdfContentByte cb, int line, float padLeft, float padRight, boolean last, LinkTarget linkTarget, FontSpec fontSpec)
    {
        return null;
    }

    @Override
    float getWeight()
    {
        return 0;
    }

    @Override
    PdfPCell createFooterCell(float padLeft, float padRight, FontSpec fontSpec, PdfContentByte cb)
    {
        return null;
    }

    @Override
    PdfPCell createAggregateCell(ScoreValue<?> val, float padLeft, float padRight, boolean last, FontSpec fontSpec, PdfContentByte cb)
    {
        return null;
    }

    @Override
    String formatValue(ScoreValue<?> val, DecimalFormat format)
    {
        // Ignores val and returns the constructor's number, so every call gives the same text,
        // while the line-based form reads from each evaluation.
        return this.number;
    }

    @Override
    String getTitle()
    {
        return "Nummer";
    }

    @Override
    String formatValue(ScoreValue<?> val, int line, DecimalFormat format)
    {
        // No null check on getEvaluation, so a value without an evaluation throws
        // NullPointerException.
        return val.getEvaluation().getKvvId();
    }

}
