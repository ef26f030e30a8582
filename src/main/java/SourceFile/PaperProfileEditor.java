package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

/**
 * An editor for a polarity profile in paper mode.
 */
public class PaperProfileEditor extends MultiLanguageQuestionEditor<PolarityItem> {

	private static final Logger logger = Logger.getLogger(PaperProfileEditor.class.getName());

	/** The number of language rows. */
	private static final int MAX_LANGUAGES = 10;

	/** The translation languages of the item. */
	private List<Language> languages;

	/** Label for the "left" text fields. */
	private JLabel linksLabel;

	/** Label for the "right" text fields. */
	private JLabel rightLabel;

	/** Text fields for the "left" description. */
	private List<SingleLineLanguageTextRow> linkFields;

	/** Text fields for the "right" description. */
	private List<SingleLineLanguageTextRow> rightFields;

	/** Label with hint for the "paper" text field. */
	private JLabel paperHintLabel;

	/** Text field with hint for the "paper" text field. */
	private List<LargeLanguageTextRow> paperFields;

	/**
	 * Creates an instance.
	 * 
	 * @param addBorder true for a border
	 * @param editable  true if the editor should be editable
	 */
	public PaperProfileEditor(boolean addBorder, boolean editable, boolean fullWidth) {
		super(addBorder, editable, fullWidth);
	}


	protected boolean isTypeSelectable() {
		return false;
	}


	@Override
	protected void addExtraRows(ScrollablePanel panel) {

		// hideMode(3) lets a hidden label take no space in the layout.
		panel.add(linksLabel, new CC().spanX().alignX("left").gapTop("unrel").hideMode(3));
		LanguageTextRow.addAllTo(linkFields, panel);

		panel.add(rightLabel, new CC().spanX().alignX("left").gapTop("unrel").hideMode(3));
		LanguageTextRow.addAllTo(rightFields, panel);

		panel.add(paperHintLabel, new CC().spanX().alignX("left").gapTop("unrel").hideMode(3));
		LanguageTextRow.addAllTo(paperFields, panel);
	}


	@Override
	public void createFields() {

		super.createFields();

		linksLabel = GuiFactory.createLabel("Text links", UiConstants.BODY_BOLD_FONT);
		// Despite its name, ROWS is passed as the first size argument to every single-line row.
		final int ROWS = 60;
		linkFields = SingleLineLanguageTextRow.createAll(MAX_LANGUAGES, ROWS, listener);

		rightLabel = GuiFactory.createLabel("Text rechts", UiConstants.BODY_BOLD_FONT);
		rightFields = SingleLineLanguageTextRow.createAll(MAX_LANGUAGES, ROWS, listener);

		paperHintLabel = GuiFactory.createLabel("Papier: Hinweis auf dem Fragebogen nach der Frage", UiConstants.BODY_BOLD_FONT);
		// -1 is passed as the size argument for the large rows, and createQuestionText supplies
		// their question text.
		paperFields = LargeLanguageTextRow.createAll(MAX_LANGUAGES, -1, listener, this, this::createQuestionText);
	}


	/**
	 * Sets the profile to be edited.
	 * 
	 * @param item the profile
	 */
	@Override
	public void setItem(PolarityItem item) {

		super.setItem(item);

		// Changes are disabled while the fields are filled, so programmatic updates do not reach
		// the listener as user edits.
		disableChanges();

		// In full-width mode every row is editable; otherwise only the languages the item allows.
		final boolean editable = isFullWidth() || item.isEditableFor(language);

		languages = item.getLanguages();

		// Row 0 always holds the base language; translation i is shown in row 1 + i, so
		// languages.size() must stay below MAX_LANGUAGES.
		linkFields.get(0).showText(language, item.getLeftLabel(language), true);
		linkFields.get(0).setEditableWithHint(editable);

		rightFields.get(0).showText(language, item.getRightLabel(language), true);
		rightFields.get(0).setEditableWithHint(editable);

		final String text = item.getText(language);
		// The paper hint rows are shown only when the base text is not empty; the same flag hides
		// every translation row, even a translation that has text.
		final boolean rowVisible = !Stuff.isEmpty(text, true);
		paperHintLabel.setVisible(rowVisible);

		paperFields.get(0).showText(language, text, true);
		paperFields.get(0).setRowVisible(rowVisible);
		paperFields.get(0).setEditableWithHint(editable);

		final int languageCount = languages.size();

		for (int count = 0; count < languageCount; ++count) {

			final Language translationLanguage = languages.get(count);
			final boolean translationEditable = isFullWidth() || item.isEditableFor(translationLanguage);

			final SingleLineLanguageTextRow linkField = linkFields.get(1 + count);
			linkField.showText(translationLanguage, item.getLeftLabel(translationLanguage), true);
			linkField.setEditableWithHint(translationEditable);
			linkField.setRowVisible(true);

			final SingleLineLanguageTextRow rightField = rightFields.get(1 + count);
			rightField.showText(translationLanguage, item.getRightLabel(translationLanguage), true);
			rightField.setEditableWithHint(translationEditable);
			rightField.setRowVisible(true);

			final LargeLanguageTextRow paperField = paperFields.get(1 + count);
			paperField.showText(translationLanguage, item.getText(translationLanguage), true);
			paperField.setRowVisible(rowVisible);
			paperField.setEditableWithHint(translationEditable);
		}

		// Rows past the last translation are hidden, so a later item with fewer languages leaves
		// no stale rows from the previous one.
		for (int count = 1 + languageCount; count < MAX_LANGUAGES; ++count) {
	
			linkFields.get(count).setRowVisible(false);
			rightFields.get(count).setRowVisible(false);
			paperFields.get(count).setRowVisible(false);
		}

		setupExtra();

		// Re-enabled only after setupExtra, so its changes are not reported either.
		enableChanges();
	}


	@Override
	public void showItem(PolarityItem target) {

		super.showItem(target);

		// the texts and the binding go into the given one
		target.setLeftLabel(language, linkFields.get(0).getText());
		target.setRightLabel(language, rightFields.get(0).getText());
		target.setText(language, paperFields.get(0).getText());

		// Uses the languages captured in setItem, so setItem must have run first; row 1 + count
		// pairs with languages.get(count) as it does there.
		final int languageCount = languages.size();

		for (int count = 0; count < languageCount; ++count) {

			final Language translationLanguage = languages.get(count);
			target.setLeftLabel(translationLanguage, linkFields.get(1 + count).getText());
			target.setRightLabel(translationLanguage, rightFields.get(1 + count).getText());
			target.setText(translationLanguage, paperFields.get(1 + count).getText());
		}

		// The binding is taken from the given target, which also receives the texts above.
		bindValue(target, target.getBinding());
	}


	@Override
	public String getFormatHint() {

		// Validation runs only in full-width mode; otherwise no hint is ever returned.
		if (isFullWidth()) {

			String hint = validationMessage(language, 0);
			if (hint != null)
				return hint;

			// This re-reads the languages from the item rather than the list captured in setItem,
			// and assumes both have the same order.
			final List<Language> languages = item.getLanguages();
			final int languageCount = languages.size();

			for (int count = 0; count < languageCount; ++count) {

				hint = validationMessage(languages.get(count), 1 + count);
				if (hint != null)
					return hint;
			}
		}

		return null;
	}


	/**
	 * Returns a message when the item already has a non-blank left or right text for the language
	 * but the row at index is now empty; the left text is checked first. Null means the row
	 * passes.
	 */
	private String validationMessage(Language ln, int index) {

		boolean leftKnows = !Stuff.isBlank(item.getLeftLabel(ln));
		boolean leftTyped = !Stuff.isEmpty(linkFields.get(index).getText(), true);
		if (leftKnows && !leftTyped)
			return ln.getDisplayName() + ": Sie d\u00fcrfen den Text links nicht entfernen.";

		boolean rightKnows = !Stuff.isBlank(item.getRightLabel(ln));
		boolean rightTyped = !Stuff.isEmpty(rightFields.get(index).getText(), true);
		if (rightKnows && !rightTyped)
			return ln.getDisplayName() + ": Sie d\u00fcrfen den Text rechts nicht entfernen.";

		return null;
	}


	/**
	 * Returns the icon of the question type.
	 * 
	 * @return the icon
	 */
	@Override
	protected ImageIcon getIcon() {

		return QuestionType2.POLARITY_PROFILE.getIcon();
	}


	@Override
	public String getTypeName() {

		return QuestionType2.POLARITY_PROFILE.getLabel();
	}


	/**
	 * Enables or disables editing of the fields.
	 * 
	 * @param editable true if the fields should be editable
	 */
	@Override
	public void setReadOnly(boolean editable) {

		super.setReadOnly(editable);

		SingleLineLanguageTextRow.setAllEditable(linkFields, editable);
		SingleLineLanguageTextRow.setAllEditable(rightFields, editable);

		LargeLanguageTextRow.setAllEditable(paperFields, editable);
	}


	@Override
	public void refresh() {

		super.refresh();

		SingleLineLanguageTextRow.refreshAll(linkFields);
		SingleLineLanguageTextRow.refreshAll(rightFields);

		LargeLanguageTextRow.refreshAll(paperFields);
	}

}
