/*
 * Paints IconToggleButton by filling its whole area with a state color and then letting the basic
 * UI paint the icon on top.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

class IconToggleButtonUI extends BasicButtonUI
{

	private static final Color selectedColor = Application.getConfig().getAccentColor();

	static final Color disabledColor = UiConstants.SILVER;

	@Override
	public void update( Graphics g, JComponent c )
	{
		// The cast means this UI only works on IconToggleButton; other components would throw
		// ClassCastException.
		IconToggleButton b = (IconToggleButton) c;

		Graphics2D g2 = (Graphics2D) g;

		// set colored background
		Color backgroundColor = backgroundColor( b );
		g2.setColor( backgroundColor );

		g2.fillRect( 0, 0, b.getWidth(), b.getHeight() );

		/* border color */
		Color bc = b.isEnabled() ? selectedColor : disabledColor;
		g2.setColor( bc );

		// call paint method, resulting in paint(...) where finally the icon will be painted
		paint( g, c );
	}

	private static Color backgroundColor( AbstractButton b )
	{
		if ( b == null )
		{
			return Application.getConfig().getBackgroundColor();
		}
		if ( !b.isEnabled() )
		{
			return disabledColor;
		}
		ButtonModel model = b.getModel();
		// Precedence: disabled comes first, then selected or pressed use the accent color, then
		// rollover is orange, otherwise white; a null button gets the configured background.
		if ( model.isSelected() || model.isPressed() )
		{
			return selectedColor;
		}
		else if ( model.isRollover() )
		{
			return UiConstants.ORANGE;
		}
		return Color.WHITE;
	}

}
