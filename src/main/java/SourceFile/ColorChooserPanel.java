/*
 * One row of the chart color list: a swatch, a button that opens the Swing color dialog, and a
 * label. The color stays null until it is set. The swatch reads it through method references, so
 * it is told to update after each change.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JColorChooser;
import javax.swing.JLabel;

import org.jetbrains.annotations.Nullable;

class ColorChooserPanel extends ScrollablePanel {

	private final JLabel valueLabel;
	private final ColorSwatch swatch = new ColorSwatch(this::isUnset, this::getColor);
	@Nullable
	private Color color;

	public ColorChooserPanel() {
		add(swatch);
		ActionButton button = ComponentFactory.createButton("Wählen");
		button.addActionListener(this::chooseColor);
		add(button);
		valueLabel = ComponentFactory.createLabel("");
		add(valueLabel);
	}

	void setLabelAndColor(String value, @Nullable Color color) {
		String strippedText = MarkupFormatter.stripAllMarkup(value);
		// The label text is stripped of markup and shortened to 120 characters.
		String finalValue = Stuff.abbreviate(strippedText, 120);
		valueLabel.setText(finalValue);
		this.color = color;
		swatch.updateColor();
	}

	private boolean isUnset() {
		return color == null;
	}

	final @Nullable Color getColor() {
		return color;
	}

	private void chooseColor(ActionEvent ignored) {
		// JColorChooser returns null on cancel, which leaves the color unset.
		color = JColorChooser.showDialog(Application.getMainFrame(), "Farbe wählen", getColor());
		swatch.updateColor();
	}
}
