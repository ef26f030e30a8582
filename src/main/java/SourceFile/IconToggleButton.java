package SourceFile;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * Button showing an icon which switches to its focus icon when selected. When not selected, it will have a changing
 * background color depending on the roll over state of the cursor.
 */
public class IconToggleButton extends JToggleButton
{
	/**
	 * @param iconName
	 *            general name of the icon. "_normal" and "_focus" will be added to the names for normal and selected
	 *            icon.
	 * @param toolTip
	 *            tooltip of the button
	 */
	public IconToggleButton( String iconName, String toolTip )
	{
		// The normal icon goes to the superclass, and every other state uses the "_focus" variant
		// of the same base name.
		super( ImageLoader.loadIconSized( iconName + "_normal", SwingHelpers.TOOLBAR_ICON_SIZE ) );

		ImageIcon icon = ImageLoader.loadIconSized( iconName + "_focus", SwingHelpers.TOOLBAR_ICON_SIZE );
		// One focus icon serves rollover, pressed, selected and both disabled states, so only an
		// unselected idle button shows the normal icon.
		setRolloverIcon( icon );
		setRolloverSelectedIcon( icon );
		setDisabledIcon( icon );
		setDisabledSelectedIcon( icon );
		setPressedIcon( icon );
		setSelectedIcon( icon );
		setMargin( new Insets( 0, 0, 0, 0 ) );
		setBorder( BorderFactory.createLineBorder( new Color( 0, 130, 186 ) ) );

		// The custom UI paints the background by state; replacing it drops the rollover and
		// selection colors.
		setUI( new IconToggleButtonUI() );

		setToolTipText( toolTip );
	}
}
