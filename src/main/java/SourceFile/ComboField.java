/*
 * Wraps a FontComboBox as a form field whose font grows with the toolbar icon height, and which
 * keeps the current selection when the item list is replaced. The box is enabled only while it
 * holds items.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;

public class ComboField<T> extends FormField {

	private static final Logger logger = Logger.getLogger(ComboField.class.getName());

	private FontComboBox comboBox;

	public ComboField(String tooltip, Formatter formatter, ValueChangeListener listener) {
		super();

		comboBox = ComponentFactory.createActionBox(listener);

		int height = UiConstants.getToolbarIconSize().height;
		// For heights below 35 the factor rises 0.01 per pixel from 0.55 at height 20, for example
		// 0.65 at height 30, and is 0.7 from 35 up. Height 30 gives 30 * 0.65 = 19.5 unless the
		// text font is larger.
		float factor = height < 35 ? 0.55f + (height-20) * 0.01f : 0.7f;
		float size = Math.max(UiConstants.TEXT_FONT.getSize(), (UiConstants.getToolbarIconSize().height * factor));
		Font boxFont = UiConstants.TEXT_FONT.deriveFont(size);
		comboBox.setFont(boxFont);
		comboBox.setToolTipText(tooltip);
		comboBox.setItemFormatter(formatter);
		comboBox.setSuppressPreferredWidth(true);
		comboBox.setBackground(Color.WHITE);
	}

	public void setItems(List<T> objects) {
		@SuppressWarnings("unchecked")
		T previous = getSelectedItem();

		comboBox.addItems(objects);

		if (previous != null && objects.contains(previous))
			setSelectedItem(previous);
	}

	@SuppressWarnings("unchecked")
	public T getSelectedItem() {
		return (T)comboBox.getSelectedItem();
	}

	public void setSelectedItem(T obj) {
		comboBox.setSelectedItem(obj);
	}

	@Override
	public JComponent getComponent() {
		return comboBox;
	}

	@Override
	public void setEnabled2(boolean enabled) {
		if (comboBox == null)
			return;

		// An empty box stays disabled even when enabling is asked for.
		comboBox.setEnabled(enabled && comboBox.getItemCount() > 0);
	}
}
