/*
 * Presents a group of setting items in a dialog and also acts as one setting row that opens it,
 * showing a heading, an optional label and a button. Showing the dialog loads every item and then
 * resizes the window. Confirming validates the whole group and saves it only when no item reports
 * a message.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class PanelDialog extends ZensusDialog implements SettingItem {

	private JLabel		extraLabel;

	private IconButton	actionButton;

	private String		title;

	private SettingsGroup content;

	private JLabel titleLabel;

	public PanelDialog(String title, String buttonLabel, List<SettingItem> items){
		super(title);
		this.title = title;
		actionButton = GuiFactory.createDialogButton(buttonLabel, this);
		// Only with exactly one item does that item's label appear on the row; with several items
		// the row shows just the heading and the button.
		if (items.size() == 1){
			extraLabel = items.get(0).getLabel();
		}
		titleLabel = GuiFactory.createLabel(title, UiConstants.BODY_BOLD_FONT);
		this.content = new SettingsGroup();
		this.content.build(items);
	}

	/**
	 * content is assigned in the constructor and never reset, so it can be null only while
	 * super(title) is still running.
	 */
	private void checkInitialized(){
		if (content == null){
			throw new IllegalStateException("not initialized");
		}
	}

	@Override
	public String createTitle() {
		return title;
	}

	@Override
	public boolean validateInput() {
		// A null message means the input is valid; any text is shown as an error and false is
		// returned without saving.
		String message = validateItem();
		if (message == null){
			content.save();
			return true;
		}
		SwingHelpers.showErrorMessage(message);
		return false;
	}

	@Override
	public JComponent createContent(){
		checkInitialized();
		return content.getPanel();
	}

	@Override
	public void onShow() {
		checkInitialized();
		// pack() runs after both loads so that the window size fits the loaded values.
		load();
		content.load();
		pack();
	}

	@Override
	public void addToPanel(JPanel panel) {
		// Example: one item that has a label gives split(3) for heading, label and button;
		// otherwise the count stays split(2).
		int count = 2;
		if (extraLabel != null){
			count += 1;
		}
		panel.add(titleLabel, new CC().spanX().split(count));
		if (extraLabel != null){
			panel.add(extraLabel);
		}
		panel.add(actionButton, new CC().tag("right"));
	}

	@Override
	public JLabel getLabel() {
		return null;
	}

	@Override
	public String validateItem() {
		checkInitialized();
		return content.validate();
	}

	@Override
	public void load() {
	}

	@Override
	public void save() {

	}

	public void setContentVisible(boolean visible){
		titleLabel.setVisible(visible);
		actionButton.setVisible(visible);
		if (extraLabel != null){
			extraLabel.setVisible(visible);
		}
	}

	public void setButtonEnabled(boolean enabled){
		actionButton.setEnabled(enabled);
	}

}
