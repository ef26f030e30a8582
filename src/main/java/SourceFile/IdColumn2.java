/*
 * Column for ScoreValue entries keyed by an integer id: the title comes from
 * Initializer.getFormatPattern(id) and each line shows the evaluation's free attribute with that
 * id. Every PDF cell method returns null and the weight is 0, so only the title and the line-based
 * text carry content.
 */
package SourceFile;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import de.talvano.zensus.Initializer;

import java.text.DecimalFormat;

public class IdColumn2 extends ColumnDefinition<ScoreValue<?>>
{
	private int id;

	public IdColumn2(int id)
	{
		this.id = id;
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
		return null; 
	}

	@Override
	String getTitle()
	{
		return Initializer.getFormatPattern(this.id);
	}

	@Override
	String formatValue(ScoreValue<?> val, int line, DecimalFormat format)
	{
		// The same id selects header and value, so one instance stands for one attribute;
		// getEvaluation is not checked for null.
		return val.getEvaluation().getFreeAttribute(id);
	}

}
