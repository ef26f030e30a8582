/*
 * Shows a survey's name, title, description and hint as text only, without letting the user change
 * them. loadCatalog strips markup from the survey's values and fills non-editable widgets, while
 * storeCatalog, resetFields and refresh do nothing, so showItem never alters the survey. setItem
 * and showItem cast the item to Survey, and getDefaultItem always throws because createCatalog
 * refuses to create a catalog.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

public class CatalogEditor extends AbstractBlockEditor {

	private GenericTextField nameField;

	private GenericTextField titleField;

	private TextArea aboutArea;

	private JScrollPane aboutScroll;

	private JLabel hintLabel;

	/**
	 * Create a new CatalogEditor object.
	 */
	public CatalogEditor(boolean eliminateBlanks, boolean insertBlanks, boolean removeContent, boolean copy) {
		super(eliminateBlanks, insertBlanks, removeContent, copy);
	}


	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);

		GuiFactory.addRow(panel, Messages.getString("catalogeditor.name"));
		panel.add(nameField, GROW_X);

		GuiFactory.addRow(panel, Messages.getString("catalogeditor.catalogtitle"));
		panel.add(titleField, GROW_X);

		GuiFactory.addRow(panel, Messages.getString("catalogeditor.about"));
		panel.add(aboutScroll, GROW_PUSH);

		// Subclass rows from addExtraFields land after the description and before the hint label.
		addExtraFields(panel);

		// skip(1) leaves the label column empty so the hint sits under the field column.
		panel.add(hintLabel, new CC().skip(1).growX());
	}

	/**
	 * Hook for subclasses to add further fields.
	 */
	protected void addExtraFields(JPanel panel) {
	}

	@Override
	public void createFields() {
		super.createFields();

		// All three text widgets are made non-editable, so this editor only displays the survey.
		nameField = GuiFactory.createSizedField(20, 60);
		nameField.setEditable(false);

		titleField = GuiFactory.createSizedField(20, 200);
		titleField.setEditable(false);

		aboutArea = GuiFactory.createTextArea(null);
		aboutScroll = GuiFactory.createScrollPane(aboutArea);
		aboutArea.setEditable(false);

		hintLabel = GuiFactory.createLabel3("");
		// The hint label is capped at 250 pixels wide with no height limit, so long wrapped hints
		// grow downward.
		hintLabel.setMaximumSize(new Dimension(250, Integer.MAX_VALUE));
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.QUESTION_CATALOG.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.QUESTION_CATALOG.getLabel();
	}

	public Survey createCatalog() {
		// Because getDefaultItem calls this, asking this editor for a default item always throws.
		throw new UnsupportedOperationException("Cannot create a catalog.");
	}

	@Override
	public void resetFields() {
	}

	public void loadCatalog(Survey element) {
		// Calls the base setItem directly, because this class's override would route straight
		// back here.
		super.setItem(element);

		disableChanges();

		// Markup is stripped from name, title and description before display; the title is read in
		// the survey's default language.
		String name = MarkupFormatter.stripAllMarkup(element.getName());
		nameField.setText(name);

		String catalogTitle = MarkupFormatter.stripAllMarkup(element.getTitle(element.getDefaultLanguage()));
		titleField.setText(catalogTitle);

		String about = MarkupFormatter.stripAllMarkup(element.getDescription());
		aboutArea.setText(about);

		String hint = element.getHint();

		// A null hint clears the label so a hint from a previously loaded survey does not remain.
		if (hint != null) {
			hintLabel.setText(Stuff.wrapText(hint, 40, true));
		} else {
			hintLabel.setText(null);
		}

		enableChanges();
	}

	public void storeCatalog(Survey element) {
	}

	@Override
	public void refresh() {
	}

	@Override
	public String getFormatHint() {
		return null;
	}

	@Override
	public JComponent getComponent() {
		return nameField;
	}

	@Override
	public void showItem(Item element) {
		// Any item that is not a Survey fails this cast; for a Survey nothing is written back,
		// since storeCatalog is empty.
		storeCatalog((Survey) element);
	}

	@Override
	public void setItem(Item element) {
		loadCatalog((Survey) element);
	}

	@Override
	public Item getDefaultItem() {
		return createCatalog();
	}
}
