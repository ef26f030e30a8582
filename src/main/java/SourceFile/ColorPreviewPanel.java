/*
 * Small etched panel, preferred size 50 by 21 pixels, whose background the color dialog sets to
 * show the chosen color or clears on reset.
 */
package SourceFile;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.border.EtchedBorder;

public class ColorPreviewPanel extends MigPanel
{
	final TextColorDialog dialog;

	ColorPreviewPanel(TextColorDialog dialog)
	{
		super();
		this.dialog = dialog;
		this.setPreferredSize(new Dimension(50, 21));
		this.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		this.setVisible(true);
	}
}
