/*
 * Form field around an IconButton sized to the toolbar icon and painted by one shared
 * IconButtonUI2. It either builds the button from an icon name, loading a normal and a focus
 * variant, or adopts an existing button with that button's tooltip. The tooltip is stored both on
 * the button and in FormField, so FormField can restore it after showing a disabling reason.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

public class IconButton2 extends FormField {

	private static final Logger logger = Logger.getLogger(IconButton2.class.getName());

	/**
	 * One UI instance is set on every button this class creates or adopts.
	 */
	private static final IconButtonUI2 iconUi = new IconButtonUI2();

	private IconButton button;

	/**
	 * For subclasses, which must call setButton before any method that uses the button.
	 */
	protected IconButton2() {
		super();
	}

	public IconButton2(IconButton b) {
		super();
		setButton(b, b.getToolTipText());
	}

	public IconButton2(String icon, String tooltip) {
		super();

		Dimension iconSize = UiConstants.getToolbarIconSize();
		// The "_normal" variant is the resting icon; "_focus" is loaded below for the active
		// states.
		ImageIcon buttonIcon = IconLoader.loadIconWithVariant(icon, "_normal", iconSize);

		button = new IconButton();

		// Runs after the button exists, because the overridden setToolTip writes to it.
		initButton(tooltip);

		button.setIcon(buttonIcon);
		button.setVerticalAlignment(JButton.CENTER);
		button.setHorizontalAlignment(JButton.CENTER);
		applySize();

		ImageIcon rolloverIcon = IconLoader.loadIconWithVariant(icon, "_focus", iconSize);

		// Rollover, pressed and selected all show the focus variant, so any active state looks the
		// same.
		button.setRolloverIcon(rolloverIcon);
		button.setPressedIcon(rolloverIcon);
		button.setPressedIcon(rolloverIcon);
		button.setRolloverSelectedIcon(rolloverIcon);
		button.setSelectedIcon(rolloverIcon);
	}

	protected void setButton(IconButton button, String tooltip) {
		this.button = button;

		button.getIcon();
		applySize();

		initButton(tooltip);
	}

	/**
	 * Preferred, maximum and current size are all the icon size, so layouts do not stretch the
	 * button.
	 */
	private void applySize() {
		Dimension size = UiConstants.getToolbarIconSize();

		button.setPreferredSize(size);
		button.setMaximumSize(size);
		button.setSize(size);
	}

	private void initButton(String tooltip) {
		button.setToolTipText(tooltip);
		setToolTip(tooltip);
		button.setOpaque(true);
		button.setBorderPainted(false);

		button.setUI(iconUi);
	}

	/**
	 * Keeps the button's own tooltip equal to the one FormField restores.
	 */
	@Override
	public void setToolTip(String toolTip) {
		super.setToolTip(toolTip);
		button.setToolTipText(toolTip);
	}

	/**
	 * The tooltip shown while Shift is held, where Shift changes what the button does (deleting
	 * for good instead of moving to the recycle bin).
	 */
	public void setAlternativeToolTip(String toolTip) {
		button.setShiftToolTip(toolTip);
	}

	public void setHint(String hint) {
		button.setHint(64, hint);
	}

	@Override
	public JComponent getComponent() {
		return button;
	}

	public void addActionListener(ActionListener listener) {
		button.addActionListener(listener);
	}

	public void onClick(ActionListener listener) {
		addActionListener(listener);
	}

	public void setFocusable(boolean focusable) {
		button.setFocusable(focusable);
	}

	/** Same as {@link #setEnabled2(boolean)}. */
	public void setEnabled(boolean enabled) {
		setEnabled2(enabled);
	}
}
