/*
 * Logo slot for one resolution inside LogoSettingsDialog. Its editor is a WebLogoChooser over a
 * store that asks the dialog for the questionnaire and the supplier for the language on each
 * access. Creating or closing the editor makes the dialog recompute which slots are editable.
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.Dimension;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

class LogoSlotPanel extends ConfigEditorBase
{
	@NotNull
	private final ResolutionScale logoType;
	private final Supplier<Language> languageSupplier;
	final LogoSettingsDialog dialog;

	LogoSlotPanel(final LogoSettingsDialog dialog, final ResolutionScale logoType, final Supplier<Language> languageSupplier)
	{
		super(OnlineSettings.logoWrapper.getLogoName(), logoType.getDescription());
		this.dialog = dialog;
		this.logoType = logoType;
		this.languageSupplier = languageSupplier;
	}

	@Override
	@NotNull
	protected LogoChooser createEditor(final String title, final Dimension defaultSize)
	{
		final LogoProvider logoProvider = OnlineSettings.logoWrapper;
		final LogoSettingsDialog dialog = this.dialog;
		// Both suppliers are evaluated lazily, so the store reads the dialog's current
		// questionnaire and language rather than values at creation time.
		final LocalizedResourceStore store = logoProvider.createLogoEntry(() -> dialog.getQuestionnaire(), logoType, languageSupplier);
		return new WebLogoChooser(this, store);
	}

	@Override
	protected void onCreated()
	{
		// Recomputes slot editability once the editor exists.
		dialog.updateLogoSlots();
	}

	@Override
	protected void onClosed()
	{
		dialog.updateLogoSlots();
	}
}
