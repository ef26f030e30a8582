/*
 * Licence tab for the font view: it names a font's licence file through FontFaceBuilder and takes
 * the shown entry from the owning FontSettingsPanel.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FontFilterSource extends LicenceTextPanel
{
	final FontSettingsPanel panel;

	FontFilterSource(FontSettingsPanel panel)
	{
		this.panel = panel;
	}

	@Override
	@Nullable
	public String getLicenceFileName(@NotNull DocumentEntry book)
	{
		return FontFaceBuilder.licenseFileFor(book);
	}

	@Override
	@Nullable
	public DocumentEntry getLicence()
	{
		return (DocumentEntry) panel.isVisibleOnEnter();
	}
}
