/*
 * Editor for ranking questions built on MultiLanguageQuestionEditor. createFields adds an
 * AnswerPanel backed by two table models, and addExtraRows places its buttons and table under a
 * heading. setItem loads the options into the panel and showItem writes them back to the question.
 * The answerEditor field exists only after createFields, so that call must come before the other
 * overrides.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import net.miginfocom.layout.CC;

/**
 * Editor of a ranking question in all its languages: the texts of the question and the options
 * to be ranked, one column per language.
 */
public class AnswerListEditor extends MultiLanguageQuestionEditor<RankingQuestion>
{

	/** the options in the question's language and its other languages */
	private AnswerPanel answerEditor;

	/**
	 * Creates an editor.
	 */
	public AnswerListEditor(boolean full, boolean showNotes, boolean playVideo)
	{
		super(full, showNotes, playVideo);
	}


	@Override
	protected void addExtraRows(ScrollablePanel panel)
	{
		panel.add(GuiFactory.createLabel("Antworten", UiConstants.BODY_BOLD_FONT),
			new CC().spanX().alignX("left").gapTop("unrel"));
		panel.add(answerEditor.getButtonPanel());
		// The option table grows with the panel but is capped at a height of 200.
		panel.add(answerEditor.getLeftScrollPane(), new CC().grow().maxHeight("200"));
	}


	@Override
	public void createFields()
	{
		super.createFields();
		// Both models get the change listener, so an edit in either table marks the editor as
		// changed; they differ only in the boolean flag.
		answerEditor = new AnswerPanel(new DAnswerI18nTableModel(listener, false),
			new DAnswerI18nTableModel(listener, true));
	}


	@Override
	public void setItem(RankingQuestion input)
	{
		super.setItem(input);
		// Loading the options does not count as a user edit.
		disableChanges();
		answerEditor.updateRow(input, isFullWidth());
		// setupExtra also runs while changes are disabled, so whatever it sets is not counted as
		// an edit.
		setupExtra();
		enableChanges();
	}


	/**
	 * Writes the options of each language back in the order the table shows them, in the same
	 * languages the table was loaded with.
	 */
	@Override
	public void showItem(RankingQuestion output)
	{
		super.showItem(output);
		List<Language> languages = new ArrayList<>();
		languages.add(output.getLanguage());
		languages.addAll(output.getOtherLanguages());
		for (Language lang : languages)
		{
			output.setItems(lang, answerEditor.getLabels(lang));
		}
		// The binding is written after the options of every language.
		bindValue(output, output.getBinding());
	}


	@Override
	public void setReadOnly(boolean flag)
	{
		super.setReadOnly(flag);
		answerEditor.setEditable(flag || canEdit());
	}


	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.RANKING.getIcon();
	}


	@Override
	public String getTypeName()
	{
		return QuestionType2.RANKING.getLabel();
	}

}
