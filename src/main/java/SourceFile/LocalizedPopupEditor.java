/*
 * Edits a sub-heading's heading text, pop-up link and note text in three parallel row lists inside
 * one scroll pane, covering the editor's language and each further language. setItem fills the
 * rows from the item with change reporting off and decides once whether the two pop-up sections
 * are shown. showItem writes the rows back in the same row-to-language order. Rows beyond the
 * item's languages are hidden, and a full-width editor also rejects clearing a stored heading text
 * through getFormatHint.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * The editor for the texts of a sub-heading in every language: the heading and its online pop-up,
 * the link label (the description) and the note text (the tooltip), as
 * {@link SubHeadingQuestion#writeToFrage} stores them.
 */
public class LocalizedPopupEditor extends AbstractBlockEditor<SubHeadingQuestion> {

	private JLabel textLabel;
	private List<LargeLanguageTextRow> textRows;
	private JLabel linkLabel;
	private List<SingleLineLanguageTextRow> linkRows;
	private JLabel noteLabel;
	private List<LargeLanguageTextRow> noteRows;
	/**
	 * Holds every label and row; getComponent returns the surrounding scrollPane, not this panel.
	 */
	private MigPanel contentPanel;
	private JScrollPane scrollPane;

	public LocalizedPopupEditor(boolean ownListener, boolean fullWidth, boolean wide) {
		super(ownListener, false, fullWidth, wide);
	}

	@Override
	public void createFields() {
		super.createFields();
		// Each list holds row 0 for the editor's language and row i + 1 for the i-th further
		// language.
		textLabel = ComponentFactory.createLabel(Messages.getString("questiontype.subheading"), UiConstants.BODY_BOLD_FONT);
		// Each call creates Language.MAX_NUM_LANGUAGES rows, so the three lists always have the
		// same length and one index means one language in all of them.
		textRows = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 30000, listener, this, this::createQuestionText);
		linkLabel = ComponentFactory.createLabel("Online: Pop-Up-Link", UiConstants.BODY_BOLD_FONT);
		linkRows = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 200, listener);
		noteLabel = ComponentFactory.createLabel("Online: Hinweistext", UiConstants.BODY_BOLD_FONT);
		noteRows = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 30000, listener, this, this::createQuestionText);
		// Two columns per row, with the label right-aligned and the text growing. hideMode 3 gives
		// hidden rows no space, so hiding the pop-up rows leaves no gap.
		contentPanel = new MigPanel(
				new LC().wrapAfter(2).maxWidth("400").insetsAll("0").hideMode(3),
				new AC().align("right").gap().align("left").grow());
		scrollPane = ComponentFactory.createScrollPane(contentPanel);
		scrollPane.setBorder(null);
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		// The labels span both columns so they sit above their rows; the link label gets an
		// unrelated gap above it to set the pop-up part apart.
		contentPanel.add(textLabel, new CC().spanX().alignX("left").hideMode(3));
		LanguageTextRow.addAllTo(textRows, contentPanel);
		contentPanel.add(linkLabel, new CC().spanX().alignX("left").gapTop("unrel").hideMode(3));
		LanguageTextRow.addAllTo(linkRows, contentPanel);
		contentPanel.add(noteLabel, new CC().spanX().alignX("left").hideMode(3));
		LanguageTextRow.addAllTo(noteRows, contentPanel);
		panel.add(scrollPane, new CC().grow().push().spanX());
	}

	/**
	 * The pop-up rows are shown when the sub-heading has a note in the editor's language.
	 */
	@Override
	public void setItem(SubHeadingQuestion item) {
		super.setItem(item);
		// Without this, filling the rows below would count as user edits; enableChanges at the end
		// turns reporting back on.
		disableChanges();
		// Decided only from the editor's language. If that note is blank, the pop-up rows stay
		// hidden for every language, even ones that have a note.
		boolean showPopup = !Stuff.isBlank(item.getTooltip(language), true);
		linkLabel.setVisible(showPopup);
		noteLabel.setVisible(showPopup);
		showRows(0, item, language, showPopup);
		List<Language> languages = item.getOtherLanguages();
		// One row is reserved for the editor's language. Example: 5 rows and 2 other languages
		// give size 2, so rows 1 and 2 are filled and rows 3 and 4 hidden. With 6 other languages,
		// only the first 4 get rows.
		int size = Math.min(languages.size(), textRows.size() - 1);
		for (int i = 0; i < size; i++) {
			showRows(i + 1, item, languages.get(i), showPopup);
		}
		// Rows after the used languages are hidden so texts of a previous item do not remain.
		for (int i = size + 1; i < textRows.size(); i++) {
			textRows.get(i).setRowVisible(false);
			linkRows.get(i).setRowVisible(false);
			noteRows.get(i).setRowVisible(false);
		}
		setupExtra();
		enableChanges();
	}

	private void showRows(int row, SubHeadingQuestion item, Language rowLanguage, boolean showPopup) {
		// A full-width editor may edit every language; otherwise the item decides per language.
		boolean enabled = isFullWidth() || item.isEditableIn(rowLanguage);
		LargeLanguageTextRow textRow = textRows.get(row);
		textRow.showText(rowLanguage, item.getText(rowLanguage), true);
		textRow.setRowVisible(true);
		textRow.setEditableWithHint(enabled);
		SingleLineLanguageTextRow linkRow = linkRows.get(row);
		linkRow.showText(rowLanguage, item.getDescription(rowLanguage), true);
		// The heading row is always shown; the link and note rows only with the pop-up.
		linkRow.setRowVisible(showPopup);
		linkRow.setEditableWithHint(enabled);
		LargeLanguageTextRow noteRow = noteRows.get(row);
		noteRow.showText(rowLanguage, item.getTooltip(rowLanguage), true);
		noteRow.setRowVisible(showPopup);
		noteRow.setEditableWithHint(enabled);
	}

	/**
	 * Writes every language row back into the sub-heading and tells the catalog about the change.
	 */
	@Override
	public void showItem(SubHeadingQuestion item) {
		saveRows(0, item, language);
		// The language order comes from getItemValue(), so row i + 1 is saved to the language
		// setItem filled it from whenever item is that same object.
		List<Language> languages = getItemValue().getOtherLanguages();
		int size = Math.min(languages.size(), textRows.size() - 1);
		for (int i = 0; i < size; i++) {
			saveRows(i + 1, item, languages.get(i));
		}
		bindValue(item, item.getBinding());
	}

	private void saveRows(int row, SubHeadingQuestion item, Language rowLanguage) {
		item.setText(rowLanguage, textRows.get(row).getText());
		// The pop-up texts are written only where they are shown.
		if (noteLabel.isVisible()) {
			// noteLabel's visibility was set from showPopup in setItem, so while the pop-up is
			// hidden the item's stored description and tooltip stay unchanged.
			item.setDescription(rowLanguage, linkRows.get(row).getText(), true);
			item.setTooltip(rowLanguage, noteRows.get(row).getText(), true);
		}
	}

	@Override
	public void setReadOnly(boolean editable) {
		super.setReadOnly(editable);
		// The rows do not exist yet when the flag is set during construction.
		if (textRows != null) {
			// The same flag applies to every row of all three lists, with no per-language check as
			// in showRows.
			LargeLanguageTextRow.setAllEditable(textRows, editable);
			SingleLineLanguageTextRow.setAllEditable(linkRows, editable);
			LargeLanguageTextRow.setAllEditable(noteRows, editable);
		}
	}

	@Override
	protected void setupExtra() {
		// Scrolls back to the top-left so a newly loaded item does not open at the previous scroll
		// position.
		scrollPane.getViewport().setViewPosition(new java.awt.Point(0, 0));
	}

	/**
	 * A full-width editor refuses to clear a heading text that is stored in a language.
	 */
	@Override
	public String getFormatHint() {
		// Only a full-width editor checks, and only once an item is set.
		if (!isFullWidth() || getItemValue() == null) {
			return null;
		}
		SubHeadingQuestion current = getItemValue();
		String hint = checkRow(current, language, 0);
		List<Language> languages = current.getOtherLanguages();
		// Stops at the first hint, so only the first offending language is reported; languages
		// without a row are not checked.
		for (int i = 0; hint == null && i < languages.size() && i + 1 < textRows.size(); i++) {
			hint = checkRow(current, languages.get(i), i + 1);
		}
		return hint;
	}

	private String checkRow(SubHeadingQuestion current, Language rowLanguage, int row) {
		// Example: a stored text "Intro" with its row emptied gives the hint, while a language
		// with no stored text never does.
		if (!Stuff.isEmpty(current.getText(rowLanguage)) && Stuff.isEmpty(textRows.get(row).getText(), true)) {
			return rowLanguage.getDisplayName() + ": Sie d\u00fcrfen den Text nicht entfernen.";
		}
		return null;
	}

	@Override
	public JComponent getComponent() {
		return scrollPane;
	}

	/**
	 * Hides every row; setItem shows the rows of the next sub-heading again.
	 */
	@Override
	public void resetFields() {
		LanguageTextRow.setAllRowsVisible(textRows, false);
		LanguageTextRow.setAllRowsVisible(linkRows, false);
		LanguageTextRow.setAllRowsVisible(noteRows, false);
	}

	@Override
	public void refresh() {
		LargeLanguageTextRow.refreshAll(textRows);
		SingleLineLanguageTextRow.refreshAll(linkRows);
		LargeLanguageTextRow.refreshAll(noteRows);
	}

	/**
	 * The translation view only translates existing sub-headings: the item a new one would start
	 * from is the one being translated.
	 */
	@Override
	public SubHeadingQuestion getDefaultItem() {
		return getItemValue();
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.SUB_HEADING.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.SUB_HEADING.getLabel();
	}
}
