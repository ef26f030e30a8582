/*
 * Extends the multi-language question editor with two extra groups of language rows, format and
 * paper hint, which createFields creates and addExtraRows places. setItem fills the rows from a
 * NumberItem with change events switched off, and showItem writes their texts back into the item.
 * Both walk the item's other languages in the same order, so row i + 1 always matches the same
 * language. Read-only state and refresh are passed on to the extra rows as well.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The editor for the texts of a number question in every language: besides the question text,
 * its format (the '#' placeholders and the text around them) and its note on the paper form.
 *
 * @see NumberItem
 */
public class LanguageAnswerEditor extends MultiLanguageQuestionEditor<NumberItem> {

	private JLabel formatLabel;
	private List<SingleLineLanguageTextRow> formatRows;
	private JLabel hintLabel;
	private List<LargeLanguageTextRow> hintRows;

	public LanguageAnswerEditor(boolean full, boolean showNotes, boolean playVideo) {
		super(full, showNotes, playVideo);
	}

	@Override
	public void createFields() {
		super.createFields();
		formatLabel = GuiFactory.createLabel("Format", UiConstants.BODY_BOLD_FONT);
		// One row is made per possible language, so the count is fixed at MAX_NUM_LANGUAGES
		// however many languages the item uses.
		formatRows = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, -1, listener);
		hintLabel = GuiFactory.createLabel("Papier: Hinweis", UiConstants.BODY_BOLD_FONT);
		hintRows = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, -1, listener, this, this::createQuestionText);
	}

	@Override
	protected void addExtraRows(ScrollablePanel panel) {
		panel.add(formatLabel, rowConstraints);
		LanguageTextRow.addAllTo(formatRows, panel);
		panel.add(hintLabel, rowConstraints);
		LanguageTextRow.addAllTo(hintRows, panel);
	}

	/**
	 * Row 0 holds the editor's language, row i + 1 the i-th further language. A row is shown when
	 * the question has that text in its main language, as the other multi-language editors do.
	 */
	@Override
	public void setItem(NumberItem item) {
		super.setItem(item);
		// Switching changes off keeps the listener from treating the filling of rows as user
		// edits; enableChanges at the end turns them back on.
		disableChanges();
		boolean showFormat = item.hasLabelTexts();
		boolean showHint = !Stuff.isEmpty(item.getHint(language), true);
		formatLabel.setVisible(showFormat);
		hintLabel.setVisible(showHint);
		// Full-width mode makes every row editable; otherwise each language is checked against the
		// item.
		boolean enabled = isFullWidth() || item.isEditableIn(language);
		showRow(formatRows.get(0), language, item.getLabel(language), showFormat, enabled);
		showRow(hintRows.get(0), language, item.getHint(language), showHint, enabled);
		List<Language> languages = item.getOtherLanguages();
		// Languages beyond the last spare row are not shown: with 4 rows and 5 other languages,
		// only 3 fit.
		int size = Math.min(languages.size(), formatRows.size() - 1);
		for (int i = 0; i < size; i++) {
			Language other = languages.get(i);
			enabled = isFullWidth() || item.isEditableIn(other);
			showRow(formatRows.get(i + 1), other, item.getLabel(other), showFormat, enabled);
			showRow(hintRows.get(i + 1), other, item.getHint(other), showHint, enabled);
		}
		// Rows after the used languages are hidden so texts of a previous item do not remain.
		for (int i = size + 1; i < formatRows.size(); i++) {
			formatRows.get(i).setRowVisible(false);
			hintRows.get(i).setRowVisible(false);
		}
		enableChanges();
	}

	private static void showRow(LanguageTextRow<?> row, Language language, String text, boolean visible,
			boolean enabled) {
		row.showText(language, text, true);
		row.setRowVisible(visible);
		row.setEditableWithHint(enabled);
	}

	/**
	 * Writes every language row back into the item and tells the catalog about the change.
	 */
	@Override
	public void showItem(NumberItem item) {
		super.showItem(item);
		if (item.hasLabelTexts()) {
			item.setLabel(language, formatRows.get(0).getText());
		}
		// The hint is written back only when its label is visible, that is, when setItem found a
		// hint in the editor's language.
		if (hintLabel.isVisible()) {
			item.setHint(language, hintRows.get(0).getText());
		}
		// The languages are read from this.item, the editor's current item, while the texts go
		// into the item passed in.
		List<Language> languages = this.item.getOtherLanguages();
		int size = Math.min(languages.size(), formatRows.size() - 1);
		for (int i = 0; i < size; i++) {
			Language other = languages.get(i);
			if (item.hasLabelTexts()) {
				item.setLabel(other, formatRows.get(i + 1).getText());
			}
			if (hintLabel.isVisible()) {
				item.setHint(other, hintRows.get(i + 1).getText());
			}
		}
		bindValue(item, item.getBinding());
	}

	@Override
	public void setReadOnly(boolean b) {
		super.setReadOnly(b);
		// The rows do not exist yet when the flag is set during construction.
		if (formatRows != null) {
			SingleLineLanguageTextRow.setAllEditable(formatRows, b);
			LargeLanguageTextRow.setAllEditable(hintRows, b);
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		SingleLineLanguageTextRow.refreshAll(formatRows);
		LargeLanguageTextRow.refreshAll(hintRows);
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.NUMBER.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.NUMBER.getLabel();
	}
}
