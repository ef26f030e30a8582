/*
 * Column for ScoreValue entries that supplies only a title and, per line, the name of the
 * evaluation's type. Every PDF cell method returns null, the weight is 0, and the formatValue
 * without a line returns null.
 */
package SourceFile;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import java.text.DecimalFormat;

public class EventTypeColumn2 extends ColumnDefinition<ScoreValue<?>>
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
		return "Veranstaltungstyp";
	}

	@Override
	String formatValue(ScoreValue<?> val, int line, DecimalFormat format)
	{
		// Chains getEvaluation and getType without null checks, so a value lacking either throws
		// NullPointerException.
		return val.getEvaluation().getType().getName();
	}

}
