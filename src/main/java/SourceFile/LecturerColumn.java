/*
 * Text column listing the lecturers of each score value's course; every PDF cell method returns
 * null and the weight is 0. In dozent-select or iterate mode the addressee's formal name alone is
 * returned. Otherwise the course's lecturers are narrowed by the constructor's filters when given,
 * then joined by the name formatter and separator of Person.
 */
package SourceFile;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

import de.talvano.common.Stuff;

import java.text.DecimalFormat;
import java.util.List;

public class LecturerColumn extends ColumnDefinition<ScoreValue<?>>
{
	/**
	 * A null list turns filtering off; otherwise these filters are applied to each course's
	 * lecturer list.
	 */
	private List<ResultFilter> lecturers;

	public LecturerColumn(List<ResultFilter> lecturers)
	{
		this.lecturers = lecturers;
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
		return "Lehrende"; 
	}

	@Override
	String formatValue(ScoreValue<?> val, int line, DecimalFormat format)
	{
		Course eval = val.getEvaluation();

		// For seminar or iterate feedback, only return a single name, even if the course has multiple or 0 lecturers
		if(ParallelModes.isDozSelectMode(eval) || ParallelModes.isIterateMode(eval))
		{
			return val.getAddressee().getFormalName(); 
		}

		List<Person> lecturers = eval.getAllLecturers();

		if(this.lecturers != null)
		{
			// The return value of filterItems is ignored; the joined names are whatever remains in
			// lecturers after this call.
			ResultFilters.filterItems(lecturers, eval, this.lecturers);
		}

		return Stuff.join(lecturers, Person.NAME_FORMATTER, Person.getNameSeparator());
	}

}
