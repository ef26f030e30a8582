/*
 * Shows a bold heading on its own settings row, optionally followed by a button on the same row.
 * It holds no stored value, so validation, loading and saving do nothing.
 */
package SourceFile;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class InfoPanel2 implements SettingItem {

	private JButton button;

	private JLabel label;

	public InfoPanel2(String title){
		this(title, null);
	}

	public InfoPanel2(String title, JButton button){
		this.label = GuiFactory.createLabel(title, UiConstants.BODY_BOLD_FONT);
		this.button = button;
	}

	@Override
	public void addToPanel(JPanel panel) {
		// Without a button the heading spans the whole row; with one, split(2) keeps the
		// right-tagged button in the same cell, to the heading's right.
		if (button == null){
			panel.add(label, new CC().newline().gapY("unrel", "rel").spanX());
		} else {
			panel.add(label, new CC().newline().gapY("unrel", "rel").spanX().split(2));
			panel.add(button, new CC().tag("right"));
		}
	}

	public void setContentVisible(boolean visible){
		label.setVisible(visible);
		if (button != null){
			button.setVisible(visible);
		}
	}

	@Override
	public JLabel getLabel() {
		return null;
	}

	@Override
	public String validateItem() {
		return null;
	}

	@Override
	public void load() {

	}

	@Override
	public void save() {

	}

}
