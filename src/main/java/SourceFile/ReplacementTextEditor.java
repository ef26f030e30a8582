/*
 * Edits a FormulaQuestion's formula, stored as its question text, and a replacement text for paper
 * questionnaires, stored as its help text, in every language. Two row lists of equal size are laid
 * out by addExtraRows. setItem loads them with change notification suspended, and showItem writes
 * them back. Row 0 is the editor's language and row i + 1 is the question's i-th further language.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

import javax.swing.ImageIcon;

public class ReplacementTextEditor extends MultiLanguageQuestionEditor<FormulaQuestion>
{
	private List<LargeLanguageTextRow> formulaTexts;
	private List<LargeLanguageTextRow> paperTexts;

	protected ReplacementTextEditor(final boolean frozen, final boolean fullwidth, final boolean showLanguage)
	{
		super(frozen, fullwidth, showLanguage);
	}

	@Override
	public void createFields()
	{
		super.createFields();

		this.formulaTexts = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 30000, listener, this, this::createQuestionText);
		this.paperTexts = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 30000, listener, this, this::createQuestionText);
	}

	@Override
	protected void addExtraRows(final ScrollablePanel panel)
	{
		addLabelRow("Formel", panel);
		LanguageTextRow.addAllTo(this.formulaTexts, panel);
		addLabelRow("Ersatztext Papierfragebogen", panel);
		LanguageTextRow.addAllTo(this.paperTexts, panel);
	}

	@Override
	public void setItem(final FormulaQuestion question)
	{
		super.setItem(question);

		disableChanges();

		// fillItem ORs this flag with isFullWidth(), so full-width mode makes every row editable.
		final boolean questionEditable = question.isEditable(language);

		fillItem(this.language, question.getQuestionText(this.language), questionEditable, this.formulaTexts.get(0));
		fillItem(this.language, question.getHelpText(this.language), questionEditable, this.paperTexts.get(0));

		final List<Language> languages = question.getLanguages();
		final int size = languages.size();
		final int rows = this.formulaTexts.size();
		// The row list is indexed at i + 1, so the loop stops once i + 1 reaches rows.
		for (int i = 0; i < size && i + 1 < rows; i++)
		{
			final Language l = languages.get(i);
			final boolean lEditable = question.isEditable(l);

			fillItem(l, question.getQuestionText(l), lEditable, this.formulaTexts.get(i + 1));
			fillItem(l, question.getHelpText(l), lEditable, this.paperTexts.get(i + 1));
		}

		// Hides the rows past the last filled one. With 1 further language and 4 rows, rows 2 and
		// 3 are hidden.
		for (int i = size + 1; i < rows; i++)
		{
			this.formulaTexts.get(i).setRowVisible(false);
			this.paperTexts.get(i).setRowVisible(false);
		}

		enableChanges();
	}

	@Override
	public void showItem(final FormulaQuestion question)
	{
		super.showItem(question);

		question.setQuestionText(language, formulaTexts.get(0).getText());
		question.setHelpText(language, paperTexts.get(0).getText());

		// The languages come from the editor's current item, not from question.
		final List<Language> languages = item.getLanguages();
		final int size = languages.size();
		for (int i = 0; i < size && i + 1 < formulaTexts.size(); i++)
		{
			final Language l = languages.get(i);
			question.setQuestionText(l, formulaTexts.get(i + 1).getText());
			question.setHelpText(l, paperTexts.get(i + 1).getText());
		}

		bindValue(question, question.getBinding());
	}

	private void fillItem(final Language l, final String text, final boolean editable, final LargeLanguageTextRow row)
	{
		row.showText(l, text, true);
		row.setRowVisible(true);
		row.setEditableWithHint(isFullWidth() || editable);
	}

	@Override
	public void setReadOnly(final boolean readOnly)
	{
		super.setReadOnly(readOnly);
		LargeLanguageTextRow.setAllEditable(this.formulaTexts, readOnly);
		LargeLanguageTextRow.setAllEditable(this.paperTexts, readOnly);
	}

	@Override
	public void refresh()
	{
		LargeLanguageTextRow.refreshAll(this.formulaTexts);
		LargeLanguageTextRow.refreshAll(this.paperTexts);
	}

	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.FORMULA.getIcon();
	}

	@Override
	public String getTypeName()
	{
		return QuestionType2.FORMULA.getLabel();
	}
}
