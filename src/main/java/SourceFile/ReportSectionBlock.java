/*
 * Matrix layout for an exam report. It has one circle column per entry of the exam catalog, with
 * the entry equal to variantText filled. Answers are drawn as styled marks, and other catalogs are
 * skipped. Row filtering and rendering share one lazily created FilteredRowPdf.
 */
package SourceFile;

import com.lowagie.text.pdf.PdfPTable;

import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.model.Frage;

public class ReportSectionBlock extends MatrixLayout
{
	public ReportSectionBlock(ExamLayout aFormType, int aType)
	{
		super(aFormType, aType);
	}

	@Override
	protected boolean hasBlankPages()
	{
		return false;
	}

	@Override
	protected OType[] createColumnTypes()
	{
		FragenkatalogQuestionCatalog catalog = KlausApplication.getExamModel();
		OType[] types = new OType[catalog.getEntryCount()];
		for (int i = 0; i < types.length; i++)
		{
			if (variantText.equals(catalog.getEntry(i)))
			{
				types[i] = OType.FILLED_CIRCLE;
			}
			else
			{
				types[i] = OType.CIRCLE;
			}
		}
		return types;
	}

	@Override
	protected OType getAnswerType(QuestionItem2 args, String answer)
	{
		Frage frage = args.question();
		// The answer is looked up among the number values and replaced by the value at that index
		// when one exists. Its answer index is then read as an AnswerState. A neutral state draws
		// nothing; any other state styles the question's mark by kind.matches(true).
		int answerIndex = frage.getNumberValues(language).indexOf(answer);
		if (answerIndex >= 0 && frage.getValues(language).size() > answerIndex)
		{
			answer = frage.getValues(language).get(answerIndex);
		}
		else
		{
			answerIndex = frage.getNumberValues(language).indexOf(answer);
			if (answerIndex >= 0 && frage.getValues(language).size() > answerIndex)
			{
				answer = frage.getValues(language).get(answerIndex);
			}
		}
		int idx = frage.getAnswerIndex(answer);

		AnswerState kind = AnswerState.fromCode(idx);

		if (kind == AnswerState.NEUTRAL)
		{
			return OType.EMPTY;
		}
		else
		{
			return frage.getOType().withStyle(true, kind.matches(true), false, false);
		}
	}

	@Override
	protected boolean hasVariantText()
	{
		return !Stuff.isEmpty(variantText, true);
	}

	@Override
	public boolean shouldSkip(FragenkatalogQuestionCatalog catalog)
	{
		return !catalog.equals(KlausApplication.getExamModel());
	}

	@Override
	protected void addNumberAnswers(QuestionItem2 question, PdfPTable table)
	{
	}

	@Override
	protected ReorderingFilter getHelper()
	{
		// Created once and cached in helper, so createRenderer returns this same filter instance.
		if (helper == null)
		{
			helper = new FilteredRowPdf(this, variantCounts, this);
		}
		return helper;
	}

	@Override
	protected QuestionRule createRenderer()
	{
		return getHelper();
	}
}
