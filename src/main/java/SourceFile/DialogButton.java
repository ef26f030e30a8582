/*
 * Square button that runs a dialog through ActionRunner when clicked and uses the dialog's title
 * as its tooltip. It shows a small icon that switches to a focus variant on rollover, press or
 * selection. DialogButtonUI paints the background and reads the shared enabled and disabled
 * colours declared here. DialogButtonHoverListener swaps the cursor.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.AbstractDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.LineBorder;

public class DialogButton extends JButton {

	private static final Dimension largeSize = new Dimension(40, 40);
	private static final Dimension smallSize = new Dimension(30, 30);
	/**
	 * Read once when the class loads, so later changes to the configured primary colour don't
	 * reach it.
	 */
	final static Color enabledColor = Application.getConfig().getPrimaryColor();
	final static Color disabledColor = UiConstants.SILVER;
	private final String iconName;

	public DialogButton(AbstractDialog dialog, String iconName) {
		super();
		this.iconName = iconName;
		setUI(new DialogButtonUI());
		// The icons are loaded at 30x30 inside a button fixed at 40x40, which leaves room for the
		// margin and border.
		setIcon(ImageLoader.loadIconSized(this.iconName + "_normal", smallSize)); //$NON-NLS-1$
		ImageIcon icon = ImageLoader.loadIconSized(this.iconName + "_focus", smallSize); //$NON-NLS-1$
		setRolloverIcon(icon);
		setPressedIcon(icon);
		setPressedIcon(icon);
		setRolloverSelectedIcon(icon);
		setSelectedIcon(icon);

		setMinimumSize(largeSize);
		setMaximumSize(largeSize);
		setBorderPainted(true);
		setOpaque(false);
		setFocusable(true);
		setMargin(new Insets(10, 0, 0, 0));
		setBorder(new LineBorder(UiConstants.STEEL_BLUE, 2));
		setToolTipText(dialog.getTitle());

		addActionListener(event -> ActionRunner.execute(dialog));
		addMouseListener(new DialogButtonHoverListener(this));
	}
}
