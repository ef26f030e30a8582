package SourceFile;

import de.talvano.common.Language;

import java.io.File;

/**
 * Logo chooser backed by a paper questionnaire setting, for its front (intro) or its back logo.
 */
public class PaperSettingsPanel extends LogoChooser {
	/**
	 * Stays null until initialize runs; loadStore returns null before that.
	 */
	private PaperSettings2 settings;

	/**
	 * Whether this chooser holds the front (intro) logo instead of the back logo.
	 */
	private final boolean front;

	public PaperSettingsPanel() {
		this(false);
	}

	public PaperSettingsPanel(final boolean front) {
		// The logo is taken per language, so initialize must set the language before a file is
		// loaded.
		super(null, null, 8f, 4f);
		this.front = front;
		initView();
	}

	public void initialize(final PaperSettings2 settings, final Language language) {
		this.settings = settings;
		this.language = language;

		loadCurrentImage();
	}

	/**
	 * Same as {@link #getImagePreview()}.
	 */
	public ImagePreview getPreviewPanel() {
		return getImagePreview();
	}

	/**
	 * The button row of the chooser, which holds the choose button.
	 */
	public ActionButton getButtonPanel() {
		return getChooseButton();
	}

	/**
	 * Same as {@link #setControlsEnabled(boolean)}.
	 */
	public void setEnabledState(final boolean enabled) {
		setControlsEnabled(enabled);
	}

	/**
	 * Runs the callback each time a logo has been chosen and stored.
	 */
	public void setOnChange(final SuccessListener onChange) {
		setSuccessListener(onChange);
	}

	@Override
	protected LocalizedResourceStore createStore(final File file, final String fontSize,
			final Language language) {
		// Stores the logo under the given language with an empty trailing argument.
		return front ? settings.setLogo(language, file, fontSize, "") : settings.setBackLogo(language, file, fontSize, "");
	}

	@Override
	public LocalizedResourceStore loadStore() {
		if (settings == null) {
			return null;
		}

		return front ? settings.getLogo(language) : settings.getBackLogo(language);
	}

}
