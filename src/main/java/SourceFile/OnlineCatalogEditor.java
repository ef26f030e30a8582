/*
 * Read-only question text view extended with online pop-up settings: an online checkbox, a pop-up
 * link title, pop-up text, a catalog type and, when isQuestorPro is true, an unescaped flag.
 * setItem loads these from a question while changes are disabled. onItemChanged writes them back
 * and then rebinds the question in its own block context. The link and text fields are editable
 * only while the online checkbox is selected.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

public abstract class OnlineCatalogEditor<T extends AbstractQuestion<T>> extends
		QuestionTextViewEditor {

	private static final Logger LOGGER = Logger.getLogger(OnlineCatalogEditor.class.getName());

	private ListenedCheckBox onlineCheckBox;
	private GenericTextField popupLinkField;
	private TextArea popupTextArea;
	private JScrollPane popupTextScroll;
	private EmptyAwareComboBox<CatalogType> catalogTypeBox;
	private ListenedCheckBox unescapedBox;

	protected OnlineCatalogEditor(boolean canBeOnline) {
		super(canBeOnline, false, false, false);
	}

	@Override
	public void createFields() {
		super.createFields();
		popupTextArea = GuiFactory.createTextArea(3, 20, 30000, listener);
		popupTextScroll = GuiFactory.createScrollPane(popupTextArea);
		popupLinkField = GuiFactory.createSizedField(20, 200, listener);
		// Default link text shown until an item is loaded.
		popupLinkField.setText("Hinweis");
		onlineCheckBox = GuiFactory.createOptionBox(listener);
		// Updates editability on every toggle; setItem sets it again itself for the loaded state.
		onlineCheckBox.addActionListener((ActionEvent actionEvent) -> {
			boolean selected = onlineCheckBox.isSelected();
			popupTextArea.setEditable(selected);
			popupLinkField.setEditable(selected);
		});
		catalogTypeBox = new EmptyAwareComboBox<>(listener, null, null);
		catalogTypeBox.setItemArray(CatalogType.values(), false);
		unescapedBox = GuiFactory.createOptionBox(listener);
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		GuiFactory.addRow(panel, Messages.getString("catalogeditor.online.shownote"));
		panel.add(onlineCheckBox, GROW_X);
		GuiFactory.addRow(panel, "Pop-Up-Link");
		panel.add(popupLinkField, GROW_X);
		GuiFactory.addRow(
				panel,
				"Hinweistext",
				GuiFactory.createButton(formattingHelp,
						GuiFactory.buildHelpText(null, HelpPages.getHelpText(null), null)));
		panel.add(popupTextScroll, GROW_PUSH);
		if (Initializer.isQuestorPro()) {
			GuiFactory.addRow(panel, Messages.getString("abstracteditor.html.unescaped"));
			panel.add(unescapedBox, new CC().split(2));
			panel.add(GuiFactory.createButton(Messages.getString("abstracteditor.html.unescaped"),
					Messages.getString("abstracteditor.html.unescaped.help")));
		}
		// When a subclass returns null, the catalog type row is left out, but the box is still
		// loaded and saved.
		String spacing = getSpacingLabel();
		if (spacing != null) {
			GuiFactory.addRow(panel, spacing);
			panel.add(catalogTypeBox, GROW_X);
		}
	}

	protected String getSpacingLabel() {
		return "Abstand zum vorhergehenden Element";
	}

	@Override
	public void setItem(AbstractQuestion item) {
		super.setItem((T) item);
		disableChanges();
		boolean online = item.hasTitleOverride();
		onlineCheckBox.setSelected(online);
		popupTextArea.setEditable(online);
		popupLinkField.setEditable(online);
		String title = item.getTitle();
		// A question without a title shows the default link text.
		if (title == null) {
			title = "Hinweis";
		}
		popupLinkField.setText(title);
		popupTextArea.setText(item.getDescription());
		catalogTypeBox.setSelectedItem(item.getCatalogType());
		unescapedBox.setSelected(item.isUnescaped());
		enableChanges();
	}

	@Override
	public void onItemChanged(AbstractQuestion q) {
		super.onItemChanged((T) q);
		// The title is stored as typed, with no fallback when it is empty.
		q.setTitleOverride(onlineCheckBox.isSelected());
		q.setDescription(popupTextArea.getText());
		String title = popupLinkField.getText();
		q.setTitle(title);
		q.setCatalogType(catalogTypeBox.getSelectedValue());
		q.setUnescaped(unescapedBox.isSelected());
		// Rebinds the question after all properties are set, so the binding sees the new values.
		bindValue(q, q.getBlockContext());
	}

	@Override
	public void refresh() {
		super.refresh();
		// Commits pending edits from the pop-up text and link fields on top of the base refresh.
		popupTextArea.commitText();
		popupLinkField.notifyIfChanged();
	}

	@Override
	public JComponent getComponent() {
		return popupTextArea;
	}

	/**
	 * Only the catalog type box is touched here. It is enabled when b is true or when canEdit()
	 * returns true.
	 */
	@Override
	public void setReadOnly(boolean b) {
		b = b || canEdit();
		catalogTypeBox.setEnabled(b);
	}

	/**
	 * saveItem routes to onItemChanged, and setItem(Item) routes to setItem(AbstractQuestion).
	 */
	@Override
	public void saveItem(Item block) {
		onItemChanged((T) block);
	}

	@Override
	public void setItem(Item block) {
		setItem((T) block);
	}

}
