/*
 * Editor panel for one favicon resolution that creates its storage action through the page on
 * first editor creation. It then hands that action to a favicon file chooser that validates
 * against this size.
 */
package SourceFile;

import java.awt.Dimension;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

class FaviconSizePanel extends ConfigEditorBase {
	@NotNull
	final ImageResolution size;
	private Supplier<Evaluation> projectSupplier;
	LocalizedResourceStore action;
	final FaviconSettingsPage page;

	FaviconSizePanel(FaviconSettingsPage page, ImageResolution size, Supplier projectSupplier) {
		super(PortalLogoSettings.favicon.getBasePath(), size.getLabel());
		this.page = page;
		this.size = size;
		this.projectSupplier = projectSupplier;
	}

	@Override
	@NotNull
	protected LogoChooser createEditor(String currentValue, Dimension suggestedSize) {
		// The action is created once and reused, so later editors of this panel share the same
		// store.
		if (this.action == null) {
			this.action = page.createFaviconAction(() -> page.getCurrentProject(), this.size);
		}
		return new FaviconFileChooser(this, this.action);
	}
}
