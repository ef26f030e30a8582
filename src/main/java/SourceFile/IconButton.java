package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * Large button showing a text above its icon; the GUI factory also builds plain buttons of this
 * class.
 */
public class IconButton extends ActionButton {

	/**
	 * Also used by IconButtonUI as the minimum button size.
	 */
	final static Dimension largeSize = new Dimension(120, 120);
	private final static Dimension smallSize = new Dimension(90, 90);
	private final String iconName;
	/**
	 * Shown instead of the tooltip while Shift is held, for buttons whose action changes with
	 * Shift; null when there is none.
	 */
	private String shiftToolTip;

	/**
	 * @param name        button text
	 * @param iconname    base name of the icons, loaded as $iconname_normal and $iconname_focus
	 * @param task        action to start when the button is clicked
	 * @param tooltipText hover help
	 */
	public IconButton(String name, String iconname, ActionTask task, String tooltipText) {
		super();
		iconName = iconname;
		setText(name);
		setToolTipText(tooltipText);
		// Keeps the look-and-feel font family at plain size 15.
		setFont(new Font(UIManager.getFont("ToggleButton.font").getFontName(), Font.PLAIN, 15));  //$NON-NLS-1$

		// The custom UI paints the background and text colour by state.
		setUI(new IconButtonUI());
		addMouseListener(new IconButtonHoverListener(this));
		// Clicks queue the task instead of running it on the event thread.
		addActionListener(event -> ActionRunner.enqueueAction(task));
	}

	/**
	 * A plain button, as the GUI factory builds it; only the large buttons have an icon name.
	 */
	public IconButton() {
		super();
		iconName = null;
	}

	public IconButton(String text) {
		super(text);
		iconName = null;
	}

	public IconButton(String text, Icon icon) {
		super(text, icon);
		iconName = null;
	}

	public IconButton(Icon icon) {
		super(icon);
		iconName = null;
	}

	/**
	 * @param iconOnly true to show the bare icon, without border and button background
	 */
	public IconButton(Icon icon, boolean iconOnly) {
		this(icon);
		if (iconOnly) {
			setBorderPainted(false);
			setContentAreaFilled(false);
		}
	}

	/**
	 * Shows the hint as the tooltip, broken into lines of at most width characters.
	 */
	public void setHint(int width, String hint) {
		setToolTipText(hint == null ? null : Stuff.wrapLines(hint, width, true));
	}

	public void setShiftToolTip(String toolTip) {
		shiftToolTip = toolTip;
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		if (shiftToolTip != null && event != null && event.isShiftDown()) {
			return shiftToolTip;
		}
		return super.getToolTipText(event);
	}

	@Override
	public void invalidate() {
		if (iconName != null) {
			// Icons are reloaded on each invalidate, at the small size even though the button is
			// larger.
			setIcon(ImageLoader.loadIconSized(iconName + "_normal", smallSize)); //$NON-NLS-1$
			// One focus icon stands for the rollover, pressed and selected states.
			ImageIcon icon = ImageLoader.loadIconSized(iconName + "_focus", smallSize); //$NON-NLS-1$
			setRolloverIcon(icon);
			setPressedIcon(icon);
			setPressedIcon(icon);
			setRolloverSelectedIcon(icon);
			setSelectedIcon(icon);
		}
		super.invalidate();
	}
}
