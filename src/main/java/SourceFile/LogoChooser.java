/*
 * Base for a widget that lets the user pick an image per language, shows a preview and keeps the
 * file in a LocalizedResourceStore that subclasses supply through loadStore and createStore.
 * initView or initComponents must run first: they build label, button, preview and file dialog,
 * then load the current image. chooseFile checks the picked file, limits it to a cm or pixel box
 * if one is set, copies it when unchanged, and stores it for the active language before updating
 * the preview and calling the success listener.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public abstract class LogoChooser {

	/**
	 * private static fields
	 */
	@SuppressWarnings ( {
			"HardcodedFileSeparator", "UseOfObsoleteDateTimeApi"
	} )
	private static final Logger LOGGER = Logger.getLogger(LogoChooser.class.getName());
	private static Dimension PREVIEW_SIZE = new Dimension(150, 80);

	/**
	 * private fields
	 */
	@NonNls
	private JLabel previewLabel;
	private ImagePreview imagePreview;
	private LocalizedResourceStore store;
	private ActionButton chooseButton;
	private String title;
	private ScanInputFileSetting fileChooser;
	private SuccessListener listener;
	@SuppressWarnings ( {
			"WeakerAccess", "NullableProblems"
	} )
	protected Language language;

	/**
	 * At most one pair is set and each pair is set fully or not at all; the constructor enforces
	 * this, so chooseFile can unbox a height whenever its width is non-null.
	 */
	private final Float widthCm;
	private final Float heightCm;
	private final Integer widthPx;
	private final Integer heightPx;

	/**
	 * constructor
	 */
	protected LogoChooser(String title, Language language, Float widthCm, Float heightCm,
			Integer widthPx, Integer heightPx) {
		this.title = title;
		this.language = Objects.requireNonNullElse(language, Language.CANONICAL_LANGUAGE);
		// E.g. a pixel width without height fails here, 5x3 cm together with 200x100 px fails
		// below, and all four null means no limit.
		if(((widthPx == null) != (heightPx == null)) ||
				((widthCm == null) != (heightCm == null))) {
			throw new IllegalArgumentException("Width and height must be set");
		}
		if((widthPx != null) && (widthCm != null)) {
			throw new IllegalArgumentException("Either pixels or cm are allowed");
		}
		this.widthCm = widthCm;
		this.heightCm = heightCm;
		this.widthPx = widthPx;
		this.heightPx = heightPx;
	}

	protected LogoChooser(String title, Language language, Float widthCm, Float heightCm) {
		this(title, language, widthCm, heightCm, null, null);
	}

	protected LogoChooser(String title, Language language) {
		this(title, language, null, null);
	}

	protected LogoChooser(String title) {
		this(title, null);
	}

	/**
	 * public methods
	 */
	protected void initView() {
		initComponents(PREVIEW_SIZE, true);
	}

	public void clear() {
		if(store != null) {
			store.reset();
			store = null;
		}
		if(imagePreview != null) {
			imagePreview.setFile((File) null);
			imagePreview.repaint();
		}
	}

	public boolean hasImage() {
		return (store != null) && (store.getFile(language) != null);
	}

	/*******************************************************************************
	 ********************************* Helper Methods ******************************
	 *******************************************************************************/

	@SuppressWarnings("WeakerAccess")
	protected void initComponents(Dimension previewSize, boolean scale) {

		previewLabel = new JLabel();

		chooseButton = GuiFactory
				.createButton(Messages.getString("logochooser.bt.choose.other.logo"));
		// fileChooser is read when the button is clicked, so it being assigned a few lines later
		// is fine.
		chooseButton.addActionListener((evt -> fileChooser.showDialog()));

		imagePreview = new ImagePreview(previewSize, null, scale, false, true, true);

		fileChooser = new OpenFileChooser(this);

		loadCurrentImage();
	}

	protected void chooseFile() {

		// user select a file
		File file = fileChooser.getSelectedFile();
		if(file == null) {
			return;
		}
		File originalFile = file;

		// check mimetype
		if(!isSupportedFormat(originalFile)) {
			GuiFactory.showErrorDialog(Messages
					.getString("logochooser.only.image.formats.allowed", getFormatDescription()));
			return;
		}

		// read image
		if(ImageLoader.readBufferedImage(originalFile) == null) {
			GuiFactory.showErrorDialog(Messages.getString("logochooser.invalid.image"));
			return;
		}

		// check custom conditions
		String errorMsg = validateFile(originalFile);
		if(!Stuff.isEmpty(errorMsg)) {
			GuiFactory.showErrorDialog(errorMsg);
			return;
		}

		// limit resolution
		File realFile;
		// The constructor allows only one kind of limit; a limiter may return the same file, a new
		// file or null, and null ends the method with nothing changed.
		if(widthCm != null) {
			realFile = GuiFactory
					.limitImageForDpi(originalFile, widthCm.floatValue(), heightCm.floatValue());
		} else if(widthPx != null) {
			realFile = GuiFactory
					.limitImageForPixels(originalFile, widthPx.intValue(), heightPx.intValue());
		} else {
			realFile = originalFile;
		}

		// no usable file
		if(realFile == null) {
			return;
		}

		// not resized?
		if(realFile.equals(originalFile)) {
			// copy to tmp file if original
			try {
				File tmpFile = TempFiles.createTempFile("zensus", FileSelector.extractExtension(file.getName()));
				Stuff.copyFile(originalFile, tmpFile);
				originalFile = tmpFile;
			} catch(IOException e) {
				LOGGER.log(Level.SEVERE, "Could not write temp file", e);
			}
		} else {
			originalFile = realFile;
		}

		// save image

		// remember original path
		final String mimeType = MimeTypes.getMimeType(originalFile);
		String originalPath = originalFile.getAbsolutePath();

		onFileSelected(originalFile, mimeType);

		// If creating the store fails an error is shown, store stays null, and the preview is
		// still updated.
		if(store != null) {
			// update existing store
			store.saveFile(language, originalFile, mimeType);
			store.isClosed();
		} else {
			// create new store
			try {
				store = createStore(originalFile, mimeType, language);
			} catch(FileNotFoundException e) {
				GuiFactory.showErrorDialog(Messages.getString("logochooser.er.could.not.save"));
			}
		}

		// update preview
		imagePreview.setFile(originalFile);

		// update label
		String truncatedPath = Stuff.abbreviate(originalPath, 50);
		previewLabel.setText(truncatedPath);

		// show image
		imagePreview.repaint();

		if(listener != null) {
			listener.success();
		}
	}

	@SuppressWarnings({
			"MethodMayBeStatic", "WeakerAccess"
	})
	@Nullable
	protected String validateFile(File file) {
		return null;
	}

	protected boolean isSupportedFormat(File file) {
		return MimeTypes.isWebImage(file);
	}

	protected String getFormatDescription() {
		return MimeTypes.getWebImageExtensions();
	}

	@NonNls
	@Nullable
	protected String getHelpKey() {
		return null;
	}

	/**
	 * Returns e.g. "150x80px", or "-" when the preview reports no size.
	 */
	public String getSizeText() {
		Dimension imageSize = imagePreview.getImageSize();
		if(imageSize == null) {
			return "-";
		}
		return String.format("%dx%dpx", imageSize.width, imageSize.height);
	}

	protected abstract LocalizedResourceStore createStore(File file, String mimeType,
			Language language) throws FileNotFoundException;

	@SuppressWarnings({
			"EmptyMethod", "unused"
	})
	protected void onFileSelected(File file, String mimeType) {

	}

	// getter and setter
	public void setSuccessListener(SuccessListener successListener) {
		this.listener = successListener;
	}

	public void loadCurrentImage() {
		store = loadStore();
		// Without a store the subclass default for the language is shown, which is null unless
		// overridden.
		imagePreview.setFile(store == null ? getDefaultFile(language) : store.getFile(language));
	}

	@Nullable
	protected File getDefaultFile(@SuppressWarnings("unused") Language language) {
		return null;
	}

	protected abstract LocalizedResourceStore loadStore();

	public JLabel getPreviewLabel() {
		return previewLabel;
	}

	public ImagePreview getImagePreview() {
		return imagePreview;
	}

	public ActionButton getChooseButton() {
		return chooseButton;
	}

	protected String getTitle() {
		return title;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	/**
	 * Only moves the preview and active language to a file already in the store; nothing is
	 * written, and with no store the active language stays as it was.
	 */
	public void switchLanguage(Language language) {
		if(store == null) {
			return;
		}

		// update image preview
		imagePreview.setFile(store.getFile(language));
		imagePreview.repaint();

		// set active language
		this.language = language;
	}

	/**
	 * Saves the file already stored for the target language again with a freshly detected type;
	 * with none stored the preview gets null.
	 */
	public void changeLanguage(Language language) {

		if(store == null) {
			return;
		}

		File file = store.getFile(language);

		// store the file again for this language
		if(file != null) {
			String mimeType = MimeTypes.getMimeType(file);
			store.saveFile(language, file, mimeType);
			store.isClosed();
		}

		imagePreview.setFile(file);
		imagePreview.repaint();

		// set active language
		this.language = language;
	}

	public void setControlsVisible(boolean visible) {
		imagePreview.setVisible(visible);
		chooseButton.setVisible(visible);
		previewLabel.setVisible(visible);
	}

	public void setControlsEnabled(boolean enabled) {
		chooseButton.setEnabled(enabled);
	}

	/**
	 * Reads the store's title for the language as two comma-separated parts and parses the first,
	 * e.g. "1.5,200" gives 1.5. Returns -1 for no store, an empty title, a part count other than
	 * two, or a non-numeric first part.
	 */
	public final double getRatio(Language lang) {
		LocalizedResourceStore store = loadStore();
		if(store == null) {
			return -1d;
		}
		String title = store.getTitle(lang);
		if(Stuff.isEmpty(
				title)) {
			return -1d;
		}
		String[] sizes = title.split(",");
		if(sizes.length != 2) {
			return -1d;
		}

		try {
			return Double.parseDouble(sizes[0]);
		} catch(NumberFormatException e) {
			return -1d;
		}
	}
}
