package SourceFile;

import de.talvano.common.Language;

import java.io.File;

/**
 * Editor whose chosen file goes into a localized resource store rather than a new one.
 */
public class TextEditorPanel extends LogoChooser {
	private LocalizedResourceStore editorContent;

	public TextEditorPanel(LocalizedFile draft) {
		super(null, null, 8f, 4f);
		this.editorContent = draft;
		initView();
	}

	public void setContent(LocalizedResourceStore content) {
		this.editorContent = content;
		loadCurrentImage();
	}

	@Override
	protected LocalizedResourceStore createStore(File file, String fileName, Language language) {
		loadStore();
		if (editorContent == null)
			return null;
		// nur Datei, kein Text
		editorContent.saveFile(language, file, fileName);
		editorContent.saveText(language, "");
		editorContent.isClosed();
		return editorContent;
	}

	@Override
	public LocalizedResourceStore loadStore() {
		return editorContent;
	}

	/**
	 * The button that opens the file chooser for another image.
	 */
	public ActionButton getRemoveButton() {
		return getChooseButton();
	}

	public ImagePreview getPreviewComponent() {
		return getImagePreview();
	}

	/**
	 * Drops the stored image and empties the preview, see {@link #clear()}.
	 */
	public void clearContent() {
		clear();
	}

	/**
	 * The callback runs each time a chosen image has been stored and shown.
	 */
	public void setChangeCallback(Runnable callback) {
		setSuccessListener(callback::run);
	}

	/**
	 * Ignored while no store is set.
	 */
	public void setText(Language lang, String text) {
		if (this.editorContent == null)
			return;
		editorContent.saveText(lang, text);
	}
}
