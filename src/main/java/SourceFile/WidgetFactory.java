/*
 * Builds styled Swing labels, heading panels and buttons whose components switch on antialiasing
 * through this factory when they paint. Colors come from ChartStyles keys, and every button gets a
 * listener that clears its rollover highlight after a click. One instance is shared through
 * getInstance.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

public class WidgetFactory {
	private static WidgetFactory instance;

	public static WidgetFactory getInstance() {
		// Created on first call and reused afterwards.
		if (instance == null) {
			instance = new WidgetFactory();
		}
		return instance;
	}

	private WidgetFactory() {
	}

	public JPanel createHeadingPanel(final String text) {
		final JPanel panel = new JPanel(new GridBagLayout());
		final JLabel label = createLabel();
		// The div width of 850 makes the HTML label wrap its text at that width.
		label.setText("<html><div width='850'>" + text + "</div></html>");
		final float size2D = label.getFont().getSize2D();
		// The font is scaled by 1.5 and then made bold, e.g. 12 pt becomes 18 pt bold.
		label.setFont(label.getFont().deriveFont(size2D * 1.5f));
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		final Color color = ChartStyles.colorOf("h1.fg");
		final Color color1 = ChartStyles.colorOf("h1.bg");
		label.setForeground(color);
		label.setOpaque(false);
		panel.setBackground(color1);
		panel.setOpaque(true);
		// The inner border draws a 1-pixel line in the foreground color under the label, and the
		// outer one adds 2 pixels in the background color below it.
		final MatteBorder createMatteBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, color);
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, color1),
				createMatteBorder));
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		// 1 pixel above and below, 11 at each side; with the fill and weight the label takes the
		// panel's full width.
		gridBagConstraints.insets = new Insets(1, 11, 1, 11);
		panel.add(label, gridBagConstraints);
		return panel;
	}

	public JLabel createLabel() {
		final JLabel label = new AntialiasedLabel(this);
		// Labels are bold by default; createPlainLabel turns this back to plain.
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		return label;
	}

	public JLabel createLinkLabel(final String text, final String toolTipText) {
		final JLabel label = new UnderlinedLabel(this, text);
		final Font font = label.getFont();
		final Map attributes = font.getAttributes();
		// Adds a low dashed underline to the current font attributes and derives the link font
		// from them.
		attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_DASHED);
		label.setFont(font.deriveFont(attributes));
		label.setToolTipText(toolTipText);
		return label;
	}

	public JLabel createWrappedLabel(final String text, final int width) {
		final JLabel label = this.createLabel();
		// Same sizing and bold style as the heading label, but with a caller-given wrap width, the
		// h2 color and no surrounding panel.
		label.setText("<html><div width='" + width + "'>" + text + "</div></html>");
		final float size2D = label.getFont().getSize2D();
		label.setFont(label.getFont().deriveFont(size2D * 1.5f));
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setForeground(ChartStyles.colorOf("h2.fg"));
		label.setOpaque(false);
		return label;
	}

	public JButton createIconButton(final String text, final Icon icon) {
		final JButton baseButton = this.createBaseButton();
		baseButton.setText(text);
		baseButton.setIcon(icon);
		return baseButton;
	}

	public JButton createActionButton(final Action action) {
		final JButton baseButton = this.createBaseButton();
		// setAction also takes the button's text and icon from the action.
		baseButton.setAction(action);
		return baseButton;
	}

	public JButton createBaseButton() {
		final JButton button = new AntialiasedButton(this);
		// Every button from this factory gets the rollover reset, including those from
		// createIconButton and createActionButton.
		button.addActionListener(new RolloverActionListener(this, button));
		button.setForeground(ChartStyles.colorOf("button.text"));
		button.setBackground(Color.WHITE);
		return button;
	}

	public JLabel createPlainLabel() {
		final JLabel label = createLabel();
		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		return label;
	}

	void enableAntialiasing(final Graphics g) {
		// Shared by the antialiased label, link label and button classes, which call it before
		// their normal painting.
		final Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}
}
