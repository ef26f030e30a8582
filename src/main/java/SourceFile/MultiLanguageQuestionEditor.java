/*
 * Editor that shows a question's text, pop-up link title and pop-up description for the editor's
 * current language and for each of the question's other languages, in a scrollable two-column
 * panel. createFields builds three parallel row lists with Language.MAX_NUM_LANGUAGES rows each.
 * In both setItem and showItem, row 0 holds the current language and row i + 1 holds the i-th
 * entry of getOtherLanguages. setItem fills rows from a question and hides the unused ones, and
 * showItem copies row text back into a question, so both depend on that same index mapping.
 * createFields has to run before addFields, which only places components that already exist.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.awt.Point;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NonNls;

public abstract class MultiLanguageQuestionEditor<T extends AbstractQuestion<?>> extends
		AbstractBlockEditor<T> {

	private static final Logger LOGGER = Logger.getLogger(MultiLanguageQuestionEditor.class.getName());

	/**
	 * Shared by label rows that subclasses add: spans every column, left-aligned, with an
	 * unrelated gap above. hideMode 3 lets hidden rows take no space.
	 */
	protected static final CC rowConstraints = new CC().spanX().alignX("left")
			.gapTop("unrel").hideMode(3);

	private List<LargeLanguageTextRow> questionTextRows;
	private List<SingleLineLanguageTextRow> popupLinkRows;
	private List<LargeLanguageTextRow> popupTextRows;
	private ScrollablePanel contentPanel;
	private JLabel questionTextLabel;
	private JLabel popupLinkLabel;
	private JLabel popupTextLabel;
	private JScrollPane scrollPane;

	protected MultiLanguageQuestionEditor(boolean full, boolean showNotes, boolean playVideo) {
		super(full, false, showNotes, playVideo);
	}

	/**
	 * The order here is the on-screen order: question text, pop-up link and pop-up text, each as a
	 * label followed by its rows, then any subclass rows. The method is final, so subclasses add
	 * content only through addExtraRows.
	 */
	@Override
	protected final void addFields(MigPanel panel) {
		super.addFields(panel);
		contentPanel.add(questionTextLabel, new CC().spanX().alignX("left").hideMode(3));
		LanguageTextRow.addAllTo(questionTextRows, contentPanel);
		contentPanel.add(popupLinkLabel,
				new CC().spanX().alignX("left").gapTop("unrel").hideMode(3));
		LanguageTextRow.addAllTo(popupLinkRows, contentPanel);
		contentPanel.add(popupTextLabel,
				new CC().spanX().alignX("left").gapTop("unrel").hideMode(3));
		LanguageTextRow.addAllTo(popupTextRows, contentPanel);
		addExtraRows(contentPanel);
		panel.add(scrollPane, new CC().grow().push().spanX());
	}

	/**
	 * Adds a bold label for key as a full-width row using rowConstraints.
	 */
	protected void addLabelRow(@NonNls String key, ScrollablePanel panel) {
		panel.add(GuiFactory.createLabel(key, UiConstants.BODY_BOLD_FONT), rowConstraints);
	}

	protected abstract void addExtraRows(ScrollablePanel target);

	@Override
	public void createFields() {
		super.createFields();
		questionTextLabel = GuiFactory.createLabel(
				Messages.getString("questioneditor.questiontext"), UiConstants.BODY_BOLD_FONT);
		// Every list gets one row per possible language up front. setItem later shows only as many
		// rows as the question uses.
		questionTextRows =
				LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 30000, listener, this, this::createQuestionText);
		popupLinkLabel = GuiFactory.createLabel("Online: Pop-Up-Link", UiConstants.BODY_BOLD_FONT);
		popupLinkRows = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 200, listener);
		popupTextLabel =
				GuiFactory.createLabel("Online: Hinweistext", UiConstants.BODY_BOLD_FONT);
		popupTextRows =
				LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 30000, listener, this, this::createQuestionText);
		// Two columns, the first right-aligned and the second left-aligned and growing;
		// wrapAfter(2) starts a new line after every two components.
		contentPanel =
				new ScrollablePanel(new LC().wrapAfter(2).maxWidth("400").insetsAll("0")
						.hideMode(3), new AC().align("right").gap().align("left").grow());
		scrollPane = GuiFactory.createScrollPane(contentPanel);
		scrollPane.setBorder(null);
	}

	@Override
	public void setItem(T newItem) {
		super.setItem(newItem);

		disableChanges();

		// A language's rows are editable in full-width mode, or when the question allows editing
		// in that language.
		boolean enabled = isFullWidth() || newItem.isEditableIn(language);
		boolean visible = isQuestionTextVisible();
		questionTextLabel.setVisible(visible);
		LargeLanguageTextRow questionTextRow = questionTextRows.get(0);

		questionTextRow.showText(language, newItem.getTextFor(language), true);
		questionTextRow.setRowVisible(visible);
		questionTextRow.setEditableWithHint(enabled);

		// The link and description rows are visible only when the question has a title override.
		boolean visible2 = newItem.hasTitleOverride();
		popupLinkLabel.setVisible(visible2);
		SingleLineLanguageTextRow popupLinkRow = popupLinkRows.get(0);
		String title = newItem.getTitleFor(language);
		// Only the current language falls back to a default link text when no title is set.
		if (title == null) {
			title = "Hinweis";
		}
		popupLinkRow.showText(language, title, true);
		popupLinkRow.setRowVisible(visible2);
		popupLinkRow.setEditableWithHint(enabled);

		popupTextLabel.setVisible(visible2);
		LargeLanguageTextRow popupTextRow = popupTextRows.get(0);
		popupTextRow.showText(language, newItem.getDescriptionFor(language), true);
		popupTextRow.setRowVisible(visible2);
		popupTextRow.setEditableWithHint(enabled);

		List<Language> selectionOrdered = newItem.getOtherLanguages();
		int size = selectionOrdered.size();
		// The row list is indexed at i + 1, so the loop stops once i + 1 reaches the row count.
		for (int i = 0; i < size && i + 1 < questionTextRows.size(); i++) {
			Language questionlanguage = selectionOrdered.get(i);
			enabled = isFullWidth() || newItem.isEditableIn(questionlanguage);
			LargeLanguageTextRow questionTextRow2 = questionTextRows.get(i + 1);

			questionTextRow2.showText(questionlanguage, newItem.getTextFor(questionlanguage), true);
			questionTextRow2.setRowVisible(visible);
			questionTextRow2.setEditableWithHint(enabled);

			SingleLineLanguageTextRow popupLinkRow2 = popupLinkRows.get(i + 1);
			popupLinkRow2.showText(questionlanguage, newItem.getTitleFor(questionlanguage), true);
			popupLinkRow2.setRowVisible(visible2);
			popupLinkRow2.setEditableWithHint(enabled);

			LargeLanguageTextRow popupTextRow2 = popupTextRows.get(i + 1);
			popupTextRow2.showText(questionlanguage, newItem.getDescriptionFor(questionlanguage),
					true);
			popupTextRow2.setRowVisible(visible2);
			popupTextRow2.setEditableWithHint(enabled);
		}
		// Hides rows beyond the languages in use. Example: with two other languages and five rows
		// per list, rows 0 to 2 stay shown and rows 3 and 4 are hidden. When size reaches the row
		// count, the loop does nothing.
		for (int i = size + 1; i < questionTextRows.size(); i++) {
			questionTextRows.get(i).setRowVisible(false);
			popupLinkRows.get(i).setRowVisible(false);
			popupTextRows.get(i).setRowVisible(false);
		}
		enableChanges();
	}

	protected boolean isQuestionTextVisible() {
		return true;
	}

	/**
	 * Scrolls the content back to its top-left corner.
	 */
	@Override
	protected void setupExtra() {
		scrollPane.getViewport().setViewPosition(new Point(0, 0));
	}

	/**
	 * Only in full-width mode: returns the hint for the first language, current language first and
	 * then the others in row order, whose saved text was removed. Otherwise returns null.
	 */
	@Override
	public String getFormatHint() {
		if (isFullWidth()) {
			String hint = checkLanguageRow(language, 0);
			if (hint != null) {
				return hint;
			}
			List<Language> languages = ((AbstractQuestion) item).getOtherLanguages();
			int size = languages.size();
			for (int i = 0; i < size && i + 1 < questionTextRows.size(); i++) {
				Language language2 = languages.get(i);
				hint = checkLanguageRow(language2, i + 1);
				if (hint != null) {
					return hint;
				}
			}
		}
		return null;
	}

	/**
	 * Compares the text saved on item with the row's current text. Only removal, from non-empty to
	 * empty, yields a hint; adding or changing text yields null.
	 */
	private String checkLanguageRow(Language questionlanguage, int row) {
		boolean old = !Stuff.isEmpty(((AbstractQuestion) item).getTextFor(questionlanguage));
		boolean nu = !Stuff.isEmpty(questionTextRows.get(row).getText(), true);
		if (old && !nu) {
			return questionlanguage.getDisplayName()
					+ ": Sie d\u00fcrfen den Fragetext nicht entfernen.";
		}
		return null;
	}

	@Override
	public JComponent getComponent() {
		return null;
	}

	/**
	 * getDefaultItem delegates here, so it throws as well unless a subclass overrides this method.
	 */
	public T getCurrentItem() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resetFields() {
	}

	/**
	 * Writes the row texts into newItem, but takes the list of other languages from the editor's
	 * current item. Rows therefore map to languages the way setItem laid them out.
	 */
	@Override
	public void showItem(T newItem) {
		newItem.setTextFor(language, questionTextRows.get(0).getText());
		newItem.setTitleFor(language, popupLinkRows.get(0).getText());
		newItem.setDescriptionFor(language, popupTextRows.get(0).getText());
		List<Language> languages = ((AbstractQuestion) item).getOtherLanguages();
		int size = languages.size();
		for (int i = 0; i < size && i + 1 < questionTextRows.size(); i++) {
			Language language2 = languages.get(i);
			newItem.setTextFor(language2, questionTextRows.get(i + 1).getText());
			newItem.setTitleFor(language2, popupLinkRows.get(i + 1).getText());
			newItem.setDescriptionFor(language2, popupTextRows.get(i + 1).getText());
		}
	}

	/**
	 * Passes b unchanged as the editable flag to every row of all three lists.
	 */
	@Override
	public void setReadOnly(boolean b) {
		super.setReadOnly(b);
		LargeLanguageTextRow.setAllEditable(questionTextRows, b);
		SingleLineLanguageTextRow.setAllEditable(popupLinkRows, b);
		LargeLanguageTextRow.setAllEditable(popupTextRows, b);
	}

	@Override
	public void refresh() {
		LargeLanguageTextRow.refreshAll(questionTextRows);
		SingleLineLanguageTextRow.refreshAll(popupLinkRows);
		LargeLanguageTextRow.refreshAll(popupTextRows);
	}

	@Override
	public T getDefaultItem() {
		return getCurrentItem();
	}

}
