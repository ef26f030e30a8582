/*
 * Represents an image question: the shared question data plus its own placement and maximum width.
 * It is read from a stored Frage record, written back through createFrage and writeToFrage, and
 * copied by duplicate. When no own placement is set, the catalog's template placement applies, and
 * an effective BESIDE placement aligns the text to the right.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class ImageQuestion extends AbstractQuestion<ImageQuestion>
{
	private ChoiceStyle placement;
	/** Maximale Breite */
	private int maxWidth = 2000;

	public ImageQuestion(@NotNull Language language, @NotNull String questionText, boolean required)
	{
		super(language, questionText, required);
	}

	protected ImageQuestion(Language language, Text questionText, boolean required, Text freetextLabel, Text rem, CatalogType kat, int maxWidth)
	{
		super(language, questionText, required, freetextLabel, rem, kat);
		this.maxWidth = maxWidth;
	}

	public ImageQuestion(Frage elt, Language language, Collection surveyLanguages)
	{
		super(elt, language, surveyLanguages);
		placement = elt.getOwnFreetextPlacement();
		maxWidth = elt.getImageMaxSize();
	}

	@Override
	public QuestionType2 getType()
	{
		return QuestionType2.IMAGE_QUESTION;
	}

	/** An image question is complete once it has a question text. */
	@Override public boolean isComplete() {
		return !Stuff.isBlank(getQuestionText(), true);
	}

	public ImageQuestion duplicate(String namePattern, QuestionBlock<?> neuParent)
	{
		// The copy's question text is built from the pattern and the current question text.
		namePattern = Stuff.copyText(namePattern, getQuestionText(), 30000);
		@SuppressWarnings("unchecked")
		ImageQuestion im = new ImageQuestion(getLanguage(), text.copyWithText(namePattern), isRequired(),
				title.copy(), description.copy(), kind,
				maxWidth);
		// The copy is attached before copyFrom runs. setPlacement then marks it changed only if
		// the placement differs from the copy's initial null.
		im.attachTo(neuParent);
		im.copyFrom(this);
		im.setPlacement(placement);
		return im;
	}

	@Override
	public Frage createFrage(QuestionBlock3 part, int qid)
	{
		// The record is created with the question text, then writeToFrage fills in the remaining
		// fields.
		Frage qe = Frage.createImageQuestion(getQuestionText(), part, qid, Boolean.FALSE, Boolean.FALSE);
		writeToFrage(part, qe, qid);
		return qe;
	}

	@Override
	public int writeToFrage(QuestionBlock3 part, Frage frage, int position)
	{
		int ret = super.writeToFrage(part, frage, position);
		// When isDetached() is false, only the shared fields written by the superclass are set.
		// Placement, width and the image marker are written only otherwise.
		if(!isDetached())
			return ret;

		frage.setPaperquestPlacement(placement);
		frage.setImageMaxSize(maxWidth);

		frage.markImageQuestion();
		return ret;
	}

	@Override
	public AnswerRangeType getAnswerRangeType()
	{
		return null;
	}

	public ChoiceStyle getPlacement() { return placement; }

	public void setPlacement(ChoiceStyle pl)
	{
		// Marks a change only when the value actually differs.
		if(placement != pl)
		{
			placement = pl;
			markChanged();
		}
	}

	@Override
	public TextAlignment getDataSource()
	{
		// Uses the effective placement, own or default: an image placed beside the text aligns it
		// right, and any other placement falls back to the superclass rule.
		if(buildDefaultPlanValue() == ChoiceStyle.BESIDE) return TextAlignment.RIGHT;
		return super.getDataSource();
	}

	@Override
	public String getTypeName()
	{
		return "img";
	}

	/** eigene Platzierung oder, falls keine gesetzt ist, die Vorgabe */
	private ChoiceStyle buildDefaultPlanValue()
	{
		if(placement != null) return placement;
		return getDefaultPlacement();
	}

	public ChoiceStyle getDefaultPlacement()
	{
		return getCatalog().getTemplateOrDefault();
	}

	public int getMaxWidth() { return maxWidth; }

	public void setMaxWidth(int maxWidth)
	{
		if(this.maxWidth != maxWidth)
		{
			this.maxWidth = maxWidth;
			markChanged();
		}
	}
}
