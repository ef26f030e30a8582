/*
 * Bold caption stacked above a value that is shown either as a plain 12-point label or, when
 * multiline, as a read-only, word-wrapping, transparent text area of 3 rows by 20 columns; setText
 * writes to whichever of the two was created.
 */
package SourceFile;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import net.miginfocom.layout.LC;

public class LabeledTextPanel extends ScrollablePanel {

	private JLabel label;
	private JTextArea textArea;

	public LabeledTextPanel(String labelText, String defaultText) {
		this(labelText, defaultText, false);
	}

	public LabeledTextPanel(String labelText, String defaultText, boolean multiline) {
		this(labelText, defaultText, multiline, null);
	}

	/**
	 * Vertical flow with small insets; a maxSize fixes preferred and maximum size, e.g. 200x50
	 * gives width ":200:200" and height ":50:50", leaving the minimum unset.
	 */
	private static LC createLayout(Dimension maxSize) {

		LC layoutConstraints = new LC().insets("2", "5", "2", "5").flowY();

		if (maxSize != null) {

			layoutConstraints = layoutConstraints.width(":" + maxSize.width + ":" + maxSize.width).height(":" + maxSize.height + ":" + maxSize.height);
		}

		return layoutConstraints;
	}

	public LabeledTextPanel(String labelText, String defaultText, boolean multiline, Dimension maxSize) {
		super(createLayout(maxSize));

		setOpaque(false);

		add(GuiFactory.createLabel(labelText, GuiFonts.BODY_BOLD_FONT));

		if (!multiline) {

			label = GuiFactory.createLabel(defaultText, GuiFonts.PLAIN_FONT_12);
			add(label);
		}
		else {

			textArea = GuiFactory.createTextArea(3, 20, null);
			textArea.setEditable(false);
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
			textArea.setOpaque(false);
			add(textArea);
		}
	}

	public void setText(String text) {

		if (label != null) {

			label.setText(text);
		}
		else {

			textArea.setText(text);
		}
	}
}
