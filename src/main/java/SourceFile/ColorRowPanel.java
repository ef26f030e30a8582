/*
 * Grid panel for the color dialog that adds one row of label, hex field, preview and select
 * button.
 */
package SourceFile;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ColorRowPanel extends MigPanel
{
	final TextColorDialog dialog;

	public ColorRowPanel(TextColorDialog dialog, LC layoutConstraints)
	{
		super(layoutConstraints);
		this.dialog = dialog;
	}

	public void addRow(JLabel lbFg, GenericTextField fgField, ColorPreviewPanel fgPreview, ActionButton fgButton)
	{
		this.add(lbFg, new CC().sizeGroupX(Messages.getString("textcolorchooser.lb")));
		this.add(fgField);
		// The preview joins the same named width group as the header's preview label, so that
		// column lines up with its heading.
		this.add(fgPreview, new CC().sizeGroupX(Messages.getString("textcolorchooser.lb.preview.sm")));
		this.add(fgButton);
	}
}
