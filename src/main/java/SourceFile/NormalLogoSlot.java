/*
 * Normal-resolution logo slot that asks for confirmation before deletion, since deleting it also
 * removes the other resolutions.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.function.Supplier;

class NormalLogoSlot extends LogoSlotPanel
{
	NormalLogoSlot(final LogoSettingsDialog dialog, final ResolutionScale logoType, final Supplier<Language> languageSupplier)
	{
		super(dialog, logoType, languageSupplier);
	}

	@Override
	protected boolean canDelete()
	{
		// Deletion proceeds only if the user confirms.
		return ComponentFactory.showConfirmDialog("Logo für normale Auflösung löschen", "<html>Wenn Sie das Logo für normale Auflösung löschen,<br>werden auch die Logos für alle anderen Auflösungen<br>gelöscht.<br>Sind Sie sicher?</html>");
	}
}
