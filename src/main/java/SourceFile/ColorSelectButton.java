/*
 * Button that, when clicked, asks its dialog to pick a color and write it into the paired hex
 * field and preview panel.
 */
package SourceFile;

public class ColorSelectButton extends ActionButton
{
	GenericTextField field;
	ColorPreviewPanel preview;
	final TextColorDialog dialog;

	ColorSelectButton(TextColorDialog dialog, String buttonText, GenericTextField field,
		ColorPreviewPanel preview)
	{
		this.dialog = dialog;
		this.field = field;
		this.preview = preview;
		this.setText(buttonText);
		addActionListener(e -> this.dialog.chooseColor(field, preview));
	}
}
