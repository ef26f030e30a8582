/*
 * Lets the user pick a text color and a background color, then inserts an opening and closing
 * color tag into the text area. Each select button opens a color chooser and writes the chosen
 * color as hex digits into a read-only field and its preview. validateInput turns the fields into
 * a tag, inserts it and resets the fields for the next use.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.BadLocationException;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class TextColorDialog extends ZensusDialog
{
	private TextArea textPane;
	private ColorRowPanel layoutPanel;
	private GenericTextField fgField;
	private GenericTextField bgField;
	private ColorPreviewPanel fgPreview;
	private ColorPreviewPanel bgPreview;
	private ActionButton fgButton;
	private ActionButton bgButton;

	public TextColorDialog(TextArea textPane)
	{
		this.textPane = textPane;
	}

	@Override
	public String createTitle()
	{
		return Messages.getString("textcolorchooser.title");
	}

	@Override
	public boolean validateInput()
	{
		// At least one color is required; with both fields empty the input is rejected and nothing
		// is inserted.
		if (fgField.getText().isEmpty() && bgField.getText().isEmpty()) {
			return false;
		}
		applyColors();
		onShow();
		return true;
	}

	@Override
	public JComponent createContent()
	{
		// Built only once, on a four-column grid: a header row that skips the label column, then
		// one row each for foreground and background.
		if (layoutPanel == null) {
			LayoutManager layout = new MigLayout();
			layoutPanel = new ColorRowPanel(this, new LC().wrapAfter(4));
			JLabel lbValue = new JLabel(Messages.getString("textcolorchooser.lb.value"));
			layoutPanel.add(lbValue, new CC().skip(1));
			JLabel lbIcon = new JLabel(Messages.getString("textcolorchooser.lb.preview"));
			layoutPanel.add(lbIcon,
				new CC().sizeGroupX(Messages.getString("textcolorchooser.lb.preview.sm")).spanX(2));
			JLabel lbFg = new JLabel(Messages.getString("textcolorchooser.lb.txtcolor"));
			fgField = new GenericTextField(6, null);
			fgField.setEditable(false);
			fgPreview = new ColorPreviewPanel(this);
			fgButton = new ColorSelectButton(this,
				Messages.getString("textcolorchooser.lb.select"), fgField, fgPreview);
			layoutPanel.addRow(lbFg, fgField, fgPreview, fgButton);
			JLabel lbBg = new JLabel(Messages.getString("textcolorchooser.lb.background"));
			bgField = new GenericTextField(6, null);
			bgField.setEditable(false);
			bgPreview = new ColorPreviewPanel(this);
			bgButton = new ColorSelectButton(this,
				Messages.getString("textcolorchooser.lb.select"), bgField, bgPreview);
			layoutPanel.addRow(lbBg, bgField, bgPreview, bgButton);
		}
		return layoutPanel;
	}

	public void applyColors()
	{
		if (this.textPane == null) {
			return;
		}
		// Builds a tag such as [c fg=ff0000 bg=00ff00] and passes it with [/c] as the closing tag;
		// a color left empty is left out of the tag.
		String prefix = "[c";
		if (!fgField.getText().isEmpty()) {
			prefix += " fg=" + fgField.getText();
		}
		if (!bgField.getText().isEmpty()) {
			prefix += " bg=" + bgField.getText();
		}
		prefix += "]";
		try {
			// A BadLocationException from the insertion is ignored without any message.
			GuiFactory.insertTag(this.textPane, prefix, "[/c]");
		} catch (BadLocationException ignore) {
		}
	}

	void chooseColor(GenericTextField textField, MigPanel previewPanel)
	{
		Color color;
		JColorChooser chooser = new JColorChooser();
		color = JColorChooser.showDialog(chooser,
			Messages.getString("textcolorchooser.select.title"), chooser.getColor());
		if (color != null) {
			// getRGB puts alpha in the top byte, so dropping the first two hex digits keeps only
			// the RGB part: opaque red, ffff0000, becomes ff0000.
			textField.setText(Integer.toHexString(color.getRGB()).substring(2));
			previewPanel.setBackground(color);
		}
	}

	@Override
	public void onShow()
	{
		// Clearing fields and previews also resets the dialog after each insert, because
		// validateInput calls this method too.
		fgField.setText("");
		bgField.setText("");
		fgPreview.setBackground(null);
		bgPreview.setBackground(null);
	}
}
