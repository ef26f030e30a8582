/*
 * Column for ScoreValue entries that supplies only a title and, per line, the evaluation's
 * getName15 text. Every PDF cell method returns null, the weight is 0, and the formatValue without
 * a line returns null, so only the line-based text carries content.
 */
package SourceFile;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import java.text.DecimalFormat;

public class EventNameColumn extends ColumnDefinition<ScoreValue<?>>
{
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
		return null; 
	}

	@Override
	String getTitle()
	{
		return "Veranstaltungsname"; 
	}

	@Override
	String formatValue(ScoreValue<?> val, int line, DecimalFormat format)
	{
		// No null check on getEvaluation, so a value without an evaluation throws
		// NullPointerException.
		return val.getEvaluation().getName15();
	}

}
