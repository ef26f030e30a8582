/*
 * Swing file-chooser filter that leaves acceptance to its FileSelector owner and describes itself
 * with a localized text for the owner's extension.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter extends FileFilter {

	final FileSelector owner;

	ExtensionFileFilter(FileSelector owner) {
		this.owner = owner;
	}

	@Override
	public boolean accept(File f) {
		return owner.acceptFile(f);
	}

	@Override
	public String getDescription() {
		String desc;
		// Uses an extension-specific message in the default language when one exists, otherwise a
		// generic message filled with the extension. For extension pdf the result reads
		// "<description> (*.pdf)".
		if (Messages.hasString(Language.getDefaultLanguage(),
		    "gfl.description." + owner.extension)) {
			desc = Messages.getString(Language.getDefaultLanguage(),
			    "gfl.description." + owner.extension);
		}
		else {
			desc = Messages.getString("gfl.generic.description", owner.extension);
		}
		return desc + " (*." + owner.extension + ")";
	}
}
