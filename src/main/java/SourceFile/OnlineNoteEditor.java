/*
 * Adds an online note to the text editor: a checkbox for showing the note, a pop-up link text, the
 * note body, an unescaped-HTML flag shown only in expert mode, and a spacing choice. setItem
 * copies these from a SubHeadingQuestion with changes disabled, and showItem writes them back. The
 * checkbox listener keeps both note fields editable only while the box is ticked.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Arrays;
import java.util.logging.Logger;

import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

public class OnlineNoteEditor extends TextEditor {
	private static final Logger	LOGGER	= Logger.getLogger(OnlineNoteEditor.class.getName());

	/**
	 * Combo box to choose the spacing to the preceding element ({@link QuestSpacePadding})
	 */
	private AutoSizeComboBox	typeCombo;

	/**
	 * Checkbox for showing the note
	 */
	private ListenedCheckBox	popUpLinkBox;

	/**
	 * Field to edit the note text
	 */
	private TextArea			noteArea;

	/**
	 * Field for the pop-up link text
	 */
	private GenericTextField	noteField;

	/**
	 * Scroll pane containing the note text area
	 */
	private JScrollPane			noteScrollPane;

	/**
	 * Checkbox to output the text as unescaped HTML
	 */
	private ListenedCheckBox	onlineOnlyBox;

	public OnlineNoteEditor(boolean hidable, boolean hasToolbar, boolean translationMode, boolean creating) {
		super(hidable, hasToolbar, translationMode, creating);
		// The editor starts with its visible flag cleared.
		super.setVisibleFlag(false);
	}

	@Override
	public void createFields() {
		super.createFields();
		noteField = ComponentFactory.createSizedField(20, 200, listener);
		// The link text starts with the same fallback that setItem uses when the question has no
		// description.
		noteField.setText("Hinweis"); //$NON-NLS-1$
		noteArea = ComponentFactory.createTextArea(3, 20, 30000, listener);
		noteScrollPane = ComponentFactory.createScrollPane(noteArea);

		popUpLinkBox = new ListenedCheckBox(listener);
		// On each click, editability follows the box, the same rule setItem applies when loading.
		popUpLinkBox.addActionListener(e -> {
			boolean state = popUpLinkBox.isSelected();
			noteArea.setEditable(state);
			noteField.setEditable(state);
		});
		typeCombo = ComponentFactory.createComboBox(listener);
		// Every CatalogType value is offered as a spacing choice.
		typeCombo.setItems(Arrays.asList(CatalogType.values()));

		onlineOnlyBox = new ListenedCheckBox(listener);
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);

		ComponentFactory.addLabel(panel, Messages.getString("catalogeditor.online.shownote")); //$NON-NLS-1$
		panel.add(popUpLinkBox, GROW_X);
		ComponentFactory.addLabel(panel, "Pop-Up-Link");
		panel.add(noteField, new CC().growX());
		ComponentFactory.addRowWithHelp(panel, "Hinweistext", ComponentFactory.createHelpButton(formattingHelp, ComponentFactory.buildHelpText(null, HelpPages.getHelpText(null), null))); //$NON-NLS-1$

		panel.add(noteScrollPane, new CC().growX());

		// The unescaped-HTML row appears only in expert mode, but onlineOnlyBox exists either way,
		// so setItem and showItem still read and write its state.
		if (Initializer.isExpertMode()) {
			ComponentFactory.addLabel(panel, Messages.getString("abstracteditor.html.unescaped")); //$NON-NLS-1$
			panel.add(onlineOnlyBox, new CC().split(2));
			panel.add(ComponentFactory.createUsageButton(Messages.getString("abstracteditor.html.unescaped"), Messages.getString("abstracteditor.html.unescaped.help"))); //$NON-NLS-1$ //$NON-NLS-2$
		}

		ComponentFactory.addLabel(panel, "Abstand zum vorhergehenden Element");
		panel.add(typeCombo, GROW_X);
	}

	@Override
	public void setItem(SubHeadingQuestion abstractq) {
		super.setItem(abstractq);

		disableChanges();

		boolean showNote = abstractq.isExpanded();

		popUpLinkBox.setSelected(showNote);
		noteField.setEditable(showNote);
		noteArea.setEditable(showNote);

		// A null description falls back to the default link text.
		String note = abstractq.getDescription() != null ? abstractq.getDescription() : "Hinweis"; //$NON-NLS-1$

		noteField.setText(note);
		noteArea.setText(abstractq.getTooltip());
		typeCombo.setSelectedItem(abstractq.getSpacePadding());
		onlineOnlyBox.setSelected(abstractq.isHtmlUnescaped());

		enableChanges();
	}

	@Override
	public void showItem(SubHeadingQuestion abstractq) {
		super.showItem(abstractq);
		// After the superclass fields, writes the spacing, show flag, link text, note text and
		// HTML flag back into the question.
		abstractq.setSpacePadding((CatalogType) typeCombo.getSelectedItem());
		abstractq.setExpanded(popUpLinkBox.isSelected());
		abstractq.setDescription(noteField.getText());
		abstractq.setTooltip(noteArea.getText());
		abstractq.setHtmlUnescaped(onlineOnlyBox.isSelected());
	}

	@Override
	public void setReadOnly(boolean read) {
		// The superclass is always given false, and only the box and combo follow the flag; read
		// false with canEdit true still enables them.
		super.setReadOnly(false);
		boolean aread = read || canEdit();
		popUpLinkBox.setEnabled(aread);
		typeCombo.setEnabled(aread);
	}

	@Override
	public void refresh() {
		super.refresh();
		// Flushes the link field and the note area after the superclass refresh.
		noteField.notifyIfChanged();
		noteArea.commitText();
	}

}
