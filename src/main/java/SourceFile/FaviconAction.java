/*
 * Adapter that lets a file loader store and read one favicon size through the favicon persister of
 * the owning page. Every read, write and reset resolves the target project from the supplier at
 * call time. The stored value is addressed by this size's resolution code, so each size needs its
 * own instance.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;
import java.util.function.Supplier;

class FaviconAction implements LocalizedResourceStore {
	final Supplier projectSupplier;
	final ImageResolution size;
	final String fileName;
	final FaviconSettingsPage page;

	FaviconAction(FaviconSettingsPage page, Supplier projectSupplier, ImageResolution size, String fileName) {
		this.page = page;
		this.projectSupplier = projectSupplier;
		this.size = size;
		this.fileName = fileName;
	}

	/**
	 * Stores the chosen image under this size's resolution code, together with the file name fixed
	 * at construction.
	 */
	@Override
	public void saveFile(Language currentLanguage, File img, String encoding) {
		page.favIconSettings.writeBinaryValue((TextStore) projectSupplier.get(), size.getResolutionCode(), img, encoding, fileName);
	}

	/**
	 * Text bodies are not kept for favicons, so nothing is written.
	 */
	@Override
	public void saveText(Language currentLanguage, String body) {

	}

	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	public String getContent(Language currentLanguage) {
		return page.favIconSettings.readContent((TextStore) projectSupplier.get(), size.getResolutionCode());
	}

	@Override
	public String getTitle(Language currentLanguage) {
		return fileName;
	}

	@Override
	public String getBasePath() {
		return page.favIconSettings.getBasePath();
	}

	@Override
	public File getFile(Language currentLanguage) {
		return page.favIconSettings.readFile((TextStore) projectSupplier.get(), size.getResolutionCode());
	}

	/**
	 * Clears this size's stored image by writing null for the file, the encoding and the name.
	 */
	@Override
	public void reset() {
		page.favIconSettings.writeBinaryValue((TextStore) projectSupplier.get(), size.getResolutionCode(), null, null, null);
	}

}
