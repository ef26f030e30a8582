/*
 * Edits free-text questions without adding fields of its own. Loading and saving go through the
 * superclass, and the overridden entry points cast to FreeTextQuestion. Its main logic is the
 * static appendAnswerInfo, which the confirmation e-mail and paper barcode editors also call. That
 * method appends an optional line on whether answers are published and then always appends the
 * number of answer lines. getDefaultItem returns null, because createTextQuestion does.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Editor for free text questions.
 */
public class FreeTextQuestionEditor extends QuestionTextViewEditor
{

	private static final Logger logger = Logger.getLogger(FreeTextQuestionEditor.class.getName());


	/**
	 * Creates an editor.
	 */
	public FreeTextQuestionEditor(boolean firstFlag, boolean secondFlag, boolean thirdFlag)
	{
		super(firstFlag, secondFlag, false, thirdFlag);
	}


	public void loadTextQuestion(FreeTextQuestion q)
	{
		super.setItem(q);
		disableChanges();
		enableChanges();
	}

	protected StringBuilder buildAnswerSummary(FreeTextQuestion q)
	{
		StringBuilder b = super.buildInfo(q);
		appendAnswerInfo(isSummaryEnabled(), b, q);

		return b;
	}

	/**
	 * withLines controls only the published line; the line-count sentence is appended in every
	 * case.
	 */
	protected static void appendAnswerInfo(boolean withLines, StringBuilder b, FreeTextQuestion q){
		if (withLines)
		{
			// A break goes in only when text already precedes it, so the summary never starts with
			// an empty line.
			if (b.length() > 0)
			{
				b.append("<br/>");
			}

			String published;

			if (q.isPublished())
			{
				published = "Antworten auf diese Frage werden veröffentlicht";
			}
			else
			{
				published = "Antworten auf diese Frage werden nicht veröffentlicht";
			}

			appendText(b, published);
		}

		if (b.length() > 0)
		{
			b.append("<br/>");
		}

		long lines = q.getMaxLength();

		// Zero counts as unset and becomes TextLinesQuestionEditor.defaultLines, so a question
		// with maxLength 0 reports 7 lines.
		if (lines == 0)
		{
			lines = TextLinesQuestionEditor.defaultLines;
		}

		String summary;

		// Example: 3 gives "3 Zeilen"; 1 gives the singular sentence instead.
		if (lines != 1)
		{
			summary = "Für diese Frage sind " + lines + " Zeilen als Antwortfeld vorgesehen.";
		}
		else
		{
			summary = "Für diese Frage ist eine Zeile als Antwortfeld vorgesehen.";
		}

		appendText(b, summary);
	}


	@Override
	public void createFields()
	{
		super.createFields();
	}


	/**
	 * Returns <code>true</code> if the summary text shall contain information about
	 * whether the question is published. Default: Shows information on Unizensus edition
	 * only.
	 *
	 * @return see above
	 */
	protected boolean isSummaryEnabled(){
		// True only in the mode reported by Initializer.isUnizensusMode.
		return Initializer.isUnizensusMode();
	}

	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.FREETEXT.getIcon();
	}


	@Override
	public String getTypeName()
	{
		return QuestionType2.FREETEXT.getLabel();
	}


	public FreeTextQuestion createTextQuestion()
	{
		// Returns null, so getDefaultItem yields null for this editor.
		return null;
	}


	@Override
	public void resetFields()
	{
		super.resetFields();
		disableChanges();
		enableChanges();
	}


	public void saveTextQuestion(FreeTextQuestion q)
	{
		super.onItemChanged(q);
	}


	@Override
	public void refresh()
	{
		super.refresh();
	}


	@Override
	public void onItemChanged(AbstractQuestion question)
	{
		saveTextQuestion((FreeTextQuestion) question);
	}


	@Override
	protected StringBuilder buildInfo(AbstractQuestion question)
	{
		return buildAnswerSummary((FreeTextQuestion) question);
	}


	@Override
	public void setItem(AbstractQuestion question)
	{
		loadTextQuestion((FreeTextQuestion) question);
	}


	@Override
	public void saveItem(Item element)
	{
		saveTextQuestion((FreeTextQuestion) element);
	}


	@Override
	public void loadItem(Item element)
	{
		loadTextQuestion((FreeTextQuestion) element);
	}


	@Override
	public Item getDefaultItem()
	{
		return createTextQuestion();
	}

}
