/*
 * Progress bar UI that draws its percentage text black over the unfilled part and white over the
 * filled part.
 */
package SourceFile;

import java.awt.Color;

import javax.swing.plaf.basic.BasicProgressBarUI;

class SelectionColorProgressBarUI extends BasicProgressBarUI
{
	@Override
	protected Color getSelectionBackground ()
	{
		return Color.BLACK;
	}
	
	@Override
	protected Color getSelectionForeground ()
	{
		return Color.WHITE;
	}
}
