/*
 * Matrix filter that hides section questions and otherwise defers to MatrixFilter's visibility
 * rule.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.Map;

class FilteredRowPdf extends MatrixFilter
{
	FilteredRowPdf(ReportSectionBlock section, Map map, KlausPaperRenderer renderer)
	{
		super(section, map, renderer);
	}

	@Override
	public boolean isVisible(Frage question, Person student)
	{
		return !(question.isSection()) && super.isVisible(question, student);
	}
}
