/*
 * Pairs a language label with a text component holding that language's text, and shows a warning
 * icon on the label when warnings are on and the text is empty. showText sets label, text and
 * warning mode; valueChanged, reached through ValueChangeForwarder on edits, recomputes the icon.
 * Static helpers show, hide or lay out a list of rows, each as a label cell and a component cell.
 */
package SourceFile;

import javax.swing.JPanel;
import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import net.miginfocom.layout.CC;

public abstract class LanguageTextRow<T extends JTextComponent>
		implements ValueChangeListener {

	private static final Logger LOGGER = Logger.getLogger(LanguageTextRow.class.getName());

	/**
	 * attributes
	 */
	JLabel label;
	/**
	 * Protected and not final so a subclass that builds its component after this constructor, such
	 * as LargeLanguageTextRow, can assign it later; it is null until then.
	 */
	protected T textField;
	private Color background;
	private boolean warningEnabled;



	/**
	 * constructor
	 */
	protected LanguageTextRow(T textField, Color backgroundColor) {
		this.textField = textField;
		this.background = backgroundColor;
		if(textField != null) {
			textField.setBackground(backgroundColor);
		}
		// label
		label = GuiFactory.createLabel();
	}

	// getter and setter
	public JLabel getLabel() {
		return label;
	}

	public void showText(Language language, String text, boolean warningEnabled) {
		showText(language, text, warningEnabled, 0);
	}

	public void showText(Language language, String text, boolean warningEnabled, int overrunCount) {
		this.warningEnabled = warningEnabled;
		String labelText = language.getDisplayName();
		// A positive count is put before the name, e.g. 3 and display name N gives "3 N"; zero or
		// less leaves the name alone.
		if(overrunCount > 0) {
			labelText = overrunCount + " " + labelText;
		}
		label.setText(labelText);
		textField.setText(text);
		updateWarningIcon();
	}

	public void refresh() {
		return;
	}

	private void updateWarningIcon() {
		ImageIcon icon = null;
		if(isWarning()) {
			icon =
					ImageLoader.loadIconSized("exclamationmarkwobg", new Dimension(6, 15));
		}
		label.setIcon(icon);
	}

	public boolean isWarning() {
		return warningEnabled && Stuff.isEmpty(
				textField.getText());
	}

	public String getText() {
		return textField.getText();
	}

	public void setRowVisible(boolean visible) {
		label.setVisible(visible);
		getComponent().setVisible(visible);
	}

	public void setEditable(boolean editable) {
		textField.setEditable(editable);
	}

	public JComponent getComponent() {
		return textField;
	}



	/**
	 * Methods for client classes
	 */

	public static void setAllRowsVisible(List<? extends LanguageTextRow<?>> rows,
			boolean visible) {
		for(LanguageTextRow row: rows) {
			row.setRowVisible(visible);
		}
	}

	public static void addAllTo(List<? extends LanguageTextRow<?>> rows, JPanel panel) {
		for(LanguageTextRow row: rows) {
			// hideMode(3) takes hidden cells out of the layout, so setRowVisible(false) collapses
			// both the label and the component.
			panel.add(row.getLabel(), new CC().hideMode(3));
			panel.add(row.getComponent(),
					new CC().growX().hideMode(3).minHeight(String.valueOf(row.getMinHeight())));
		}
	}

	protected int getMinHeight() {
		return 0;
	}

	public void setEditableWithHint(boolean b) {
		textField.setEditable(b);
		if(!b) {
			textField.setToolTipText("F\u00fcr diese Sprache wurden bereits Frageb\u00f6gen erzeugt oder Bewertungen abgegeben.");
			// The null background marks the field as locked; switching back restores the color
			// given to the constructor.
			textField.setBackground(null);
		} else {
			textField.setToolTipText(null);
			textField.setBackground(background);
		}
	}

	@Override
	public void valueChanged() {
		updateWarningIcon();
	}
}
