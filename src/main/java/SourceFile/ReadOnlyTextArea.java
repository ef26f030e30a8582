/*
 * Read-only, transparent text area with a monospaced font and line wrap at word boundaries.
 */
package SourceFile;

class ReadOnlyTextArea extends TextArea
{
	public ReadOnlyTextArea()
	{
		super(20, 80, null);
		setEditable(false);
		setFont(GuiFonts.MONOSPACED_FONT);
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(false);
	}
}
