/*
 * Toggle button with a left-aligned label made of a title and optional small-print description
 * lines, drawn either with icons loaded from a path or as text only with a model that also honours
 * forceEnabled. Each button may point to a parent button, read through getParentButton and
 * getPreviousButton, and to a linked button that is repainted whenever this one is.
 */
package SourceFile;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class IconToggleButton2 extends JToggleButton {

	/**
	 * Set once by the constructors and may be null; getParentButton returns it unchanged.
	 */
	private final IconToggleButton2 parent;

	private IconToggleButton2 linked;
	/**
	 * When true, isEnabled reports true whatever setEnabled last set; package-private so
	 * IconToggleButtonModel can read it.
	 */
	boolean forceEnabled = false;

	/**
	 * Loads path + "_normal" as the plain icon and path + "_focus" for the rollover, pressed and
	 * selected states, both scaled to dim.
	 */
	public IconToggleButton2(String path, Dimension dim, String title, String[] description, String tooltip, IconToggleButton2 parent) {
		super(ImageLoader.loadIconSized(path + "_normal", dim));

		this.parent = parent;
		ImageIcon focusIcon = ImageLoader.loadIconSized(path + "_focus", dim);

		setRolloverIcon(focusIcon);
		setPressedIcon(focusIcon);
		setPressedIcon(focusIcon);
		setRolloverSelectedIcon(focusIcon);
		setSelectedIcon(focusIcon);
		configure(title, description, tooltip);
	}

	public IconToggleButton2(final String title, String[] description, final String tooltip) {

		this(title, description, tooltip, null);
	}

	public IconToggleButton2(String path, Dimension dim, String title, String tooltip, IconToggleButton2 parent) {

		this(path, dim, title, null, tooltip, parent);
	}

	public IconToggleButton2(String title, String tooltip, IconToggleButton2 parent) {

		this(title, null, tooltip, parent);
	}

	/**
	 * Text-only buttons get an IconToggleButtonModel so the model's enabled state follows
	 * forceEnabled too; rollover is switched on explicitly.
	 */
	private IconToggleButton2(final String title, String[] linebreaks, final String tooltip, IconToggleButton2 parent) {
		super();

		setModel(new IconToggleButtonModel(this));

		this.parent = parent;
		setRolloverEnabled(true);
		configure(title, linebreaks, tooltip);
	}

	@Override
	public boolean isEnabled() {

		return forceEnabled || super.isEnabled();
	}

	public void setForceEnabled(boolean forceEnabled) {
		this.forceEnabled = forceEnabled;
	}

	public boolean isForcedSelected() {
		return false;
	}

	/**
	 * Final because the constructors call it. Without description lines the title is the label;
	 * otherwise the title, then each line ended by <br/> inside an 8px paragraph, is wrapped as
	 * HTML, e.g. title "A" with {"x"} gives A<br/><p style="font-size:8px">x<br/></p> inside the
	 * wrapper.
	 */
	public final void configure(final String title, String[] linebreaks, final String tooltip) {

		setBorderPainted(false);
		setFocusPainted(false);

		setToolTipText(tooltip);

		String[] description = linebreaks;

		String labelToSet;

		if (description == null) {

			labelToSet = title;
		}
		else {

			String temp = title + "<br/><p style=\"font-size:8px\">";

			for (int i = 0; i < description.length; i++) {

				temp += description[i] + "<br/>";
			}

			temp += "</p>";

			labelToSet = HtmlTags.wrapHtml(temp);
		}

		setText(labelToSet);
		setHorizontalAlignment(SwingConstants.LEFT);
		setVerticalTextPosition(SwingConstants.CENTER);
	}

	public IconToggleButton2 getParentButton() {

		return parent;
	}

	/**
	 * The button before this one in its row, whose colour the tab look paints around this one,
	 * see {@link #getParentButton()}.
	 */
	public IconToggleButton2 getPreviousButton() {

		return getParentButton();
	}

	public void setLinked(IconToggleButton2 linked) {

		this.linked = linked;
	}

	@Override
	public void repaint() {

		// The linked button is repainted along with this one.
		if (linked != null) {

			linked.repaintSelf();
		}

		super.repaint();
	}

	/**
	 * Calls only the superclass repaint, so repainting the linked button does not call back into
	 * this button's overridden repaint; two buttons linked to each other would otherwise recurse
	 * without end.
	 */
	private void repaintSelf() {

		super.repaint();
	}

	public IconToggleButton2 getLinked() {
		return linked;
	}
}
