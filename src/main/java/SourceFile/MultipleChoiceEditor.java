/*
 * Edits the texts of a multiple choice question in each language: answers through an answer panel,
 * and other answers, refusal answer and paper note through rows of language text fields. Each row
 * list holds the editing language's field at index 0 and the field for entry i of the question's
 * language list at index i + 1; spare fields are hidden. setItem copies the question's texts into
 * the fields, showItem copies them back into the item, and getFormatHint checks every language
 * through validateAnswers. languages is assigned only in setItem, so showItem and getFormatHint
 * need setItem to have run first.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

/**
 * The editor for the answers, the refusal answer, the other answers and the
 * paper note of a multiple choice question in every language.
 */
public class MultipleChoiceEditor extends MultiLanguageQuestionEditor<MultipleChoiceQuestion>
{
	private static final Logger log = Logger.getLogger(MultipleChoiceEditor.class.getName());
	/**
	 * The question's languages other than the editing language; field index i + 1 in every row
	 * list belongs to entry i.
	 */
	private List<Language> languages;
	private AnswerPanel answerEditor;
	private JLabel otherAnswerLabel;
	/**
	 * One inner list per possible other answer, sized by Frage.maxMarks(); each inner list holds
	 * that answer's per-language fields.
	 */
	private List<List<SingleLineLanguageTextRow>> answerRows;
	
	private JLabel refuseLabel;
	private List<SingleLineLanguageTextRow> refuseRow;
	
	private JLabel paperLabel;
	private List<LargeLanguageTextRow> paperRows; // note after the question on the paper form

	public MultipleChoiceEditor(boolean useHighlight, boolean isEmptyQuestionnaire, boolean isRestricted)
	{
		super(useHighlight, isEmptyQuestionnaire, isRestricted);
	}

	@Override
	protected void addExtraRows(ScrollablePanel panel)
	{
		panel.add(ComponentFactory.createLabel("Antworten", UiConstants.BODY_BOLD_FONT),
			new CC().spanX().alignX("left").gapTop("unrel"));
		panel.add(answerEditor.getButtonPanel());
		panel.add(answerEditor.getLeftScrollPane(), new CC().grow().maxHeight("200"));

		// hideMode 3 removes hidden labels from the layout, so an absent refusal answer, other
		// answer or note leaves no gap.
		panel.add(refuseLabel, new CC().spanX().alignX("left").gapTop("unrel").hideMode(3));
		LanguageTextRow.addAllTo(refuseRow, panel);

		panel.add(otherAnswerLabel, new CC().spanX().alignX("left").gapTop("unrel").hideMode(3));
		for (List<SingleLineLanguageTextRow> row : answerRows)
			LanguageTextRow.addAllTo(row, panel);

		panel.add(paperLabel, new CC().spanX().alignX("left").gapTop("unrel").hideMode(3));
		LanguageTextRow.addAllTo(paperRows, panel);
	}

	@Override
	public void createFields()
	{
		super.createFields();
		answerEditor =
			new AnswerPanel(new DAnswerI18nTableModel(listener, false), new DAnswerI18nTableModel(
				listener, true));

		int maxAnswers = Frage.maxMarks();
		otherAnswerLabel =
			ComponentFactory.createLabel(Messages.getString("mceditor.otheranswer"),
				UiConstants.BODY_BOLD_FONT);
		// All row lists are built with the same createAll count, which the hiding loop in setItem
		// relies on when it uses refuseRow.size() as the bound for every list.
		answerRows = new ArrayList<>(maxAnswers);
		for (int i = 0; i < maxAnswers; i++)
			answerRows.add(SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, -1, listener));

		refuseLabel =
			ComponentFactory.createLabel(Messages.getString("questioneditor.refuseanswer"),
				UiConstants.BODY_BOLD_FONT);
		refuseRow = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, -1, listener);

		paperLabel =
			ComponentFactory.createLabel("Papier: Hinweis auf dem Fragebogen nach der Frage",
				UiConstants.BODY_BOLD_FONT);
		paperRows = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, -1, listener, this, this::createQuestionText);
	}

	@Override
	public void setItem(MultipleChoiceQuestion input)
	{
		super.setItem(input);

		disableChanges();

		languages = input.getLanguages();
		answerEditor.updateRow(input, isFullWidth());

		boolean isDefLang;
		String text;
		boolean show;
		int index;

		// A field is editable in full-width mode or when the question allows editing in that
		// language.
		isDefLang = isFullWidth() || input.isEditableIn(language);

		List<String> list = input.getAlternativesIn(language);
		boolean showAlternatives = !list.isEmpty();
		int maxAnswers = answerRows.size();
		// rowEnable records which other-answer rows have text in the editing language, and the
		// other languages reuse it. For example, editing-language alternatives ["Other"] with
		// maxAnswers 3 give {true, false, false}, so only row 0 shows in every language, even if
		// another language has two alternatives.
		boolean[] rowEnable = new boolean[maxAnswers];

		for (int i = 0; i < maxAnswers; i++)
		{
			text = null;
			if (list.size() > i)
				text = list.get(i);
			show = !Stuff.isEmpty(text, true);
			rowEnable[i] = show;
			answerRows.get(i).get(0).showText(language, text, true, i + 1);
			answerRows.get(i).get(0).setRowVisible(show);
			answerRows.get(i).get(0).setEditableWithHint(isDefLang);
		}

		otherAnswerLabel.setVisible(showAlternatives);

		text = input.getTextIn(language);
		boolean showRefuse = !Stuff.isEmpty(text, true);
		refuseLabel.setVisible(showRefuse);
		refuseRow.get(0).showText(language, text, true);
		refuseRow.get(0).setRowVisible(showRefuse);
		refuseRow.get(0).setEditableWithHint(isDefLang);

		text = input.getExplanationIn(language);
		// show is reused here for the paper note, and the language loop below applies this value
		// to every language's note field.
		show = !Stuff.isEmpty(text, true);
		paperLabel.setVisible(show);
		paperRows.get(0).showText(language, text, true);
		paperRows.get(0).setRowVisible(show);
		paperRows.get(0).setEditableWithHint(isDefLang);

		SingleLineLanguageTextRow area;

		int len = languages.size();
		Language langCurrent;
		for (int i = 0; i < len; i++)
		{
			langCurrent = languages.get(i);

			isDefLang = isFullWidth() || input.isEditableIn(langCurrent);

			list = input.getAlternativesIn(langCurrent);
			for (int j = 0; j < maxAnswers; j++)
			{
				area = answerRows.get(j).get(i + 1);

				text = null;
				if (list.size() > j)
					text = list.get(j);

				area.showText(langCurrent, text, true, j + 1);
				area.setRowVisible(rowEnable[j]);
				area.setEditableWithHint(isDefLang);
			}

			area = refuseRow.get(i + 1);
			area.showText(langCurrent, input.getTextIn(langCurrent), true);
			area.setRowVisible(showRefuse);
			area.setEditableWithHint(isDefLang);

			LargeLanguageTextRow area2 = paperRows.get(i + 1);
			area2.showText(langCurrent, input.getExplanationIn(langCurrent), true);
			area2.setRowVisible(show);
			area2.setEditableWithHint(isDefLang);

		}

		// hide the fields of languages the question does not use
		for (index = languages.size() + 1; index < refuseRow.size(); index++)
		{
			// Index starts at languages.size() + 1, past the editing-language field and the used
			// languages; with two languages, indexes 3 and up are hidden in every list.
			for (int i = 0; i < maxAnswers; i++)
				answerRows.get(i).get(index).setRowVisible(false);
			refuseRow.get(index).setRowVisible(false);
			paperRows.get(index).setRowVisible(false);
		}

		setupExtra();

		enableChanges();
	}

	@Override
	public void showItem(MultipleChoiceQuestion output)
	{
		super.showItem(output);
		// The texts are written into the editor's item, while output is only passed to bindValue
		// at the end.
		MultipleChoiceQuestion item = this.item;

		// Fields for which Stuff.isEmpty(text, true) holds are left out, so the list is compacted:
		// text only in rows 0 and 2 gives a two-entry list.
		List<String> list = new ArrayList<>();
		for (List<SingleLineLanguageTextRow> row : answerRows)
			if (!Stuff.isEmpty(row.get(0).getText(), true))
				list.add(row.get(0).getText());

		item.setAlternativesIn(language, list);
		item.setTextIn(language, refuseRow.get(0).getText());
		item.setExplanationIn(language, paperRows.get(0).getText());
		item.setAnswersIn(language, answerEditor.getLabels(language));

		int len = languages.size();
		Language langCurrent;
		for (int i = 0; i < len; i++)
		{
			langCurrent = languages.get(i);

			list = new ArrayList<>();
			for (List<SingleLineLanguageTextRow> row : answerRows)
				if (!Stuff.isEmpty(row.get(i + 1).getText(), true))
					list.add(row.get(i + 1).getText());

			item.setAlternativesIn(langCurrent, list);
			item.setTextIn(langCurrent, refuseRow.get(i + 1).getText());
			item.setExplanationIn(langCurrent, paperRows.get(i + 1).getText());
			item.setAnswersIn(langCurrent, answerEditor.getLabels(langCurrent));
		}

		bindValue(output, output.getState());
	}

	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.MCHOICE.getIcon();
	}

	@Override
	public String getTypeName()
	{
		return QuestionType2.MCHOICE.getLabel();
	}

	@Override
	public void setReadOnly(boolean flag)
	{
		super.setReadOnly(flag);

		// The answer panel gets flag || canEdit(), while the text rows below get flag alone.
		answerEditor.setEditable(flag || canEdit());

		for (List<SingleLineLanguageTextRow> row : answerRows)
			SingleLineLanguageTextRow.setAllEditable(row, flag);

		SingleLineLanguageTextRow.setAllEditable(refuseRow, flag);

		LargeLanguageTextRow.setAllEditable(paperRows, flag);
	}

	@Override
	public void refresh()
	{
		super.refresh();

		for (List<SingleLineLanguageTextRow> row : answerRows)
			SingleLineLanguageTextRow.refreshAll(row);

		SingleLineLanguageTextRow.refreshAll(refuseRow);

		LargeLanguageTextRow.refreshAll(paperRows);
	}

	@Override
	public String getFormatHint()
	{
		// The base check runs first, then the editing language at field index 0, then each further
		// language at i + 1; the first message found is returned, and null means every check
		// passed.
		String err = super.getFormatHint();
		if (err != null)
			return err;

		err = validateAnswers(language, 0, true);
		if (err != null)
			return err;

		int len = languages.size();
		for (int i = 0; i < len; i++)
		{
			err = validateAnswers(languages.get(i), i + 1, false);
			if (err != null)
				return err;
		}

		return null;
	}

	/**
	 * Returns a message prefixed with the language's display name, or null. idx picks the field
	 * column, while lang picks the answer labels. size counts non-blank labels, one for a
	 * non-empty refusal answer and one per alternative, and only the first call needs it to reach
	 * 1; e.g. no labels and only a refusal answer gives size 1 and passes.
	 */
	private String validateAnswers(Language lang, int idx, boolean isFirst)
	{
		MultipleChoiceQuestion item = this.item;
		List<String> answers = answerEditor.getLabels(lang);
		int size = 0;
		for (String temp : answers)
		{
			if (!Stuff.isBlank(temp))
				size++;
		}

		// The refusal text is trimmed before the comparisons below, and each collected alternative
		// is trimmed as well.
		String refuseResponse = refuseRow.get(idx).getText().trim();
		List<String> alternatives = new ArrayList<>();
		String temp;
		for (List<SingleLineLanguageTextRow> row : answerRows)
		{
			temp = row.get(idx).getText();
			if (!Stuff.isEmpty(temp, true))
				alternatives.add(temp.trim());
		}

		// existing answers must not be removed in this mode
		if (isFullWidth())
		{
			// Stored and edited answers are compared by position: the counts must match, and no
			// position that had text may become blank, while filling a blank position is allowed.
			List<String> listValues = item.getValuesFor(lang);
			if (answers.size() != listValues.size())
				return lang.getDisplayName() + ": Sie d\u00fcrfen keine Antwort entfernen.";
			for (int i = 0; i < answers.size(); i++)
			{
				boolean hadValue = !Stuff.isBlank(listValues.get(i));
				boolean hasValue = !Stuff.isBlank(answers.get(i));
				if (hadValue && !hasValue)
					return lang.getDisplayName() + ": Sie d\u00fcrfen keine Antwort entfernen.";
			}

			boolean hadValue = !Stuff.isBlank(item.getTextIn(lang));
			boolean hasValue = !Stuff.isEmpty(refuseRow.get(idx).getText(), true);
			if (hadValue && !hasValue)
				return lang.getDisplayName()
					+ ": Sie d\u00fcrfen die Verweigerungsantwort nicht entfernen.";

			// Alternatives were compacted above, so clearing one shortens the list and is caught
			// by this size check.
			listValues = item.getAlternativesIn(lang);
			if (alternatives.size() != listValues.size())
				return lang.getDisplayName()
					+ ": Sie d\u00fcrfen keine Sonstiges-Antwort entfernen.";
			for (int i = 0; i < alternatives.size(); i++)
			{
				hadValue = !Stuff.isBlank(listValues.get(i));
				hasValue = !Stuff.isBlank(alternatives.get(i));
				if (hadValue && !hasValue)
					return lang.getDisplayName()
						+ ": Sie d\u00fcrfen keine Sonstiges-Antwort entfernen.";
			}
		}

		if (!refuseResponse.isEmpty())
		{
			// This is an exact match against the answer labels, unlike the loose comparison used
			// between alternatives and the refusal answer.
			if (answers.contains(refuseResponse))
				return lang.getDisplayName()
					+ ": Die Verweigerungsantwort darf nicht in den normalen Antworten enthalten sein.";

			size++;
		}

		if (!alternatives.isEmpty())
		{
			for (String s : alternatives)
			{
				if (answers.contains(s))
					return lang.getDisplayName()
						+ ": Sonstiges-Antworten d\u00fcrfen nicht in den normalen Antworten enthalten sein.";

				if (Messages.equalsLoosely(refuseResponse, s))
					return lang.getDisplayName()
						+ ": Sonstiges- und Verweigerungsantworten m\u00fcssen sich unterscheiden.";

				size++;
			}
		}

		if (isFirst && size < 1)
			return lang.getDisplayName() + ": Es muss mindestens eine Antwort vorhanden sein.";

		return null;
	}
}
