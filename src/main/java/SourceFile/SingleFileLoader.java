/*
 * LogoChooser bound to one LocalizedResourceStore: a chosen file is saved into that store for the
 * chosen language with its MIME type, and loading returns that same store.
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.Dimension;
import java.io.File;

public class SingleFileLoader extends LogoChooser {
	private final LocalizedResourceStore loader;

	public SingleFileLoader (LocalizedResourceStore store) {
		// Kein owner nötig ..
		super(null, null);
		this.loader = store;
		initComponents( new Dimension(220, 80), true);
	}

	@Override
	protected LocalizedResourceStore createStore(File selectedFile, String hliPath, Language lang) {
		// The store is written in place and returned, so every call yields the same instance.
		loader.saveFile(lang, selectedFile, MimeTypes.getMimeType(selectedFile));
		return loader;
	}
	
	@Override
	protected LocalizedResourceStore loadStore() {
		return loader;
	}
}
