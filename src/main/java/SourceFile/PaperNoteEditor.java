/*
 * Adds a bold heading and MAX_LANGUAGES large text rows to the multi-language question editor, one
 * row per language, holding the question's label texts. setItem fills row 0 with the editor's
 * language and the following rows with the item's translations, and hides the unused rows.
 * showItem writes the same rows back in the same order. createFields must run before setItem,
 * because the rows are built there.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

/**
 * An editor for the paper note of a scaled question in all its languages: the hint printed on the
 * questionnaire after the question.
 */
public class PaperNoteEditor extends MultiLanguageQuestionEditor<Question> {

	/** The number of language rows. */
	private static final int MAX_LANGUAGES = 10;

	/** The translation languages of the item. */
	private List<Language> languages;

	/** Label above the note fields. */
	private JLabel paperHintLabel;

	/** Text fields for the note, the base language first. */
	private List<LargeLanguageTextRow> paperFields;

	/**
	 * Creates an instance.
	 *
	 * @param addBorder true for a border
	 * @param editable  true if the editor should be editable
	 */
	public PaperNoteEditor(boolean addBorder, boolean editable, boolean fullWidth) {
		super(addBorder, editable, fullWidth);
	}

	@Override
	protected void addExtraRows(ScrollablePanel panel) {
		panel.add(paperHintLabel, new CC().spanX().alignX("left").gapTop("unrel").hideMode(3));
		LanguageTextRow.addAllTo(paperFields, panel);
	}

	@Override
	public void createFields() {
		super.createFields();
		paperHintLabel = GuiFactory.createLabel("Papier: Hinweis auf dem Fragebogen nach der Frage", UiConstants.BODY_BOLD_FONT);
		// The full number of rows is built once and reused from item to item, with rows shown or
		// hidden as needed, rather than rebuilt. listener and this are handed to each row.
		paperFields = LargeLanguageTextRow.createAll(MAX_LANGUAGES, -1, listener, this, this::createQuestionText);
	}

	/**
	 * Sets the question to be edited; row 0 holds the base language, translation i row 1 + i.
	 */
	@Override
	public void setItem(Question item) {
		super.setItem(item);
		// The rows are filled between disableChanges and enableChanges; keep the two calls paired
		// around all filling.
		disableChanges();
		// In full-width mode the base row is editable whatever the item allows for the language.
		final boolean editable = isFullWidth() || item.isEditableFor(language);
		languages = item.getLanguages();
		paperFields.get(0).showText(language, item.getLabelFor(language), true);
		paperFields.get(0).setRowVisible(true);
		paperFields.get(0).setEditableWithHint(editable);
		final int languageCount = languages.size();
		for (int count = 0; count < languageCount; ++count) {
			final Language translationLanguage = languages.get(count);
			// Translation i goes to row 1 + i. With three translations, for example, rows 1 to 3
			// are shown and the loop below hides rows 4 to 9.
			final LargeLanguageTextRow paperField = paperFields.get(1 + count);
			paperField.showText(translationLanguage, item.getLabelFor(translationLanguage), true);
			paperField.setRowVisible(true);
			paperField.setEditableWithHint(isFullWidth() || item.isEditableFor(translationLanguage));
		}
		// Rows past the last translation are hidden, so no stale rows of a previous item remain.
		for (int count = 1 + languageCount; count < MAX_LANGUAGES; ++count) {
			paperFields.get(count).setRowVisible(false);
		}
		setupExtra();
		enableChanges();
	}

	@Override
	public void showItem(Question target) {
		super.showItem(target);
		// Reads the rows in the order setItem filled them and uses the languages saved there, so
		// setItem must have run on this editor first.
		target.setLabelFor(language, paperFields.get(0).getText());
		final int languageCount = languages.size();
		for (int count = 0; count < languageCount; ++count) {
			target.setLabelFor(languages.get(count), paperFields.get(1 + count).getText());
		}
		bindValue(target, target.getBinding());
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.SCALED.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.SCALED.getLabel();
	}

	@Override
	public void setReadOnly(boolean editable) {
		super.setReadOnly(editable);
		// The parameter named editable is passed unchanged to setAllEditable of the rows.
		LargeLanguageTextRow.setAllEditable(paperFields, editable);
	}

	@Override
	public void refresh() {
		super.refresh();
		LargeLanguageTextRow.refreshAll(paperFields);
	}
}
