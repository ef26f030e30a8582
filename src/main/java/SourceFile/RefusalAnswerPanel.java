/*
 * Adds two lists of language rows, placeholder texts and notes, to the multi-language question
 * editor, one row per possible language. setItem fills row 0 from the editor language and later
 * rows from the element's other languages, then hides unused rows. showItem writes the same rows
 * back into an element, and both lists are walked with the same indexes.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

import javax.swing.ImageIcon;

/**
 * Translation editor of a wildcard element: besides the texts of every question, its placeholder
 * text and its notes per language.
 */
public class RefusalAnswerPanel extends MultiLanguageQuestionEditor<QuestionTextElement>
{
	private List<LargeLanguageTextRow> placeholderTexts;
	private List<LargeLanguageTextRow> notesTexts;

	public RefusalAnswerPanel(final boolean full, final boolean extra, final boolean translate)
	{
		super(full, extra, translate);
	}

	@Override
	public void createFields()
	{
		super.createFields();

		// Both lists get Language.MAX_NUM_LANGUAGES rows with the same arguments, so they line up
		// index by index.
		this.placeholderTexts = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 30000, listener, this, this::createQuestionText);
		this.notesTexts = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 30000, listener, this, this::createQuestionText);
	}

	@Override
	protected void addExtraRows(final ScrollablePanel panel)
	{
		addLabelRow("Platzhaltertext", panel);
		LanguageTextRow.addAllTo(this.placeholderTexts, panel);
		addLabelRow("Notizen", panel);
		LanguageTextRow.addAllTo(this.notesTexts, panel);
	}

	/**
	 * Row 0 holds the editor language; row i + 1 holds the i-th other language.
	 */
	@Override
	public void setItem(final QuestionTextElement element)
	{
		super.setItem(element);

		// Change reporting is off while the rows are filled, so loading does not count as an edit.
		disableChanges();

		fillItem(this.language, element.getQuestionText(this.language), element.isEditable(this.language), 0);

		final List<Language> languages = element.getOtherLanguages();
		final int size = languages.size();
		final int rows = this.placeholderTexts.size();
		// The i + 1 < rows bound drops surplus languages: with 3 rows and 4 other languages, only
		// the first 2 get rows.
		for (int i = 0; i < size && i + 1 < rows; i++)
		{
			final Language l = languages.get(i);
			fillItem(l, element.getQuestionText(l), element.isEditable(l), i + 1);
		}

		// Rows after the last used language are hidden.
		for (int i = size + 1; i < rows; i++)
		{
			// With 2 other languages and 5 rows, rows 3 and 4 are hidden here, while fillItem made
			// rows 0 to 2 visible.
			this.placeholderTexts.get(i).setRowVisible(false);
			this.notesTexts.get(i).setRowVisible(false);
		}

		enableChanges();
	}

	private void fillItem(final Language l, final String placeholder, final boolean editable, final int row)
	{
		// Notes are read from the item field, while the placeholder text comes from the parameter.
		final QuestionTextElement element = item;
		final LargeLanguageTextRow placeholderRow = this.placeholderTexts.get(row);
		placeholderRow.showText(l, placeholder, true);
		placeholderRow.setRowVisible(true);
		// A full-width editor makes every row editable; otherwise the language's own editable flag
		// decides.
		placeholderRow.setEditableWithHint(isFullWidth() || editable);
		final LargeLanguageTextRow notesRow = this.notesTexts.get(row);
		notesRow.showText(l, element.getNotes(l), true);
		notesRow.setRowVisible(true);
		notesRow.setEditableWithHint(isFullWidth() || editable);
	}

	@Override
	public void showItem(final QuestionTextElement element)
	{
		super.showItem(element);

		// Row 0 goes back to the editor language, mirroring how setItem filled it.
		element.setQuestionText(language, this.placeholderTexts.get(0).getText());
		element.setNotes(language, this.notesTexts.get(0).getText());

		// The languages come from the loaded item, as in the base class.
		final List<Language> languages = item.getOtherLanguages();
		final int size = languages.size();
		for (int i = 0; i < size && i + 1 < this.placeholderTexts.size(); i++)
		{
			final Language l = languages.get(i);
			element.setQuestionText(l, this.placeholderTexts.get(i + 1).getText());
			element.setNotes(l, this.notesTexts.get(i + 1).getText());
		}
	}

	@Override
	public void setReadOnly(final boolean readOnly)
	{
		super.setReadOnly(readOnly);
		LargeLanguageTextRow.setAllEditable(this.placeholderTexts, readOnly);
		LargeLanguageTextRow.setAllEditable(this.notesTexts, readOnly);
	}

	@Override
	public void refresh()
	{
		super.refresh();
		LargeLanguageTextRow.refreshAll(this.placeholderTexts);
		LargeLanguageTextRow.refreshAll(this.notesTexts);
	}

	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.WILDCARD.getIcon();
	}

	@Override
	public String getTypeName()
	{
		return QuestionType2.WILDCARD.getLabel();
	}
}
