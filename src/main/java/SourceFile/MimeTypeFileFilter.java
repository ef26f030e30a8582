/*
 * Accepts folders so that the chooser can still navigate, plus any file MimeTypes gives a type
 * for; the description lists the accepted extensions.
 */
package SourceFile;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that offers folders and every file whose type {@link MimeTypes} knows:
 * images, documents and fonts.
 */
class MimeTypeFileFilter extends FileFilter
{
	@Override
	public boolean accept(File file)
	{
		return file.isDirectory() || MimeTypes.getMimeType(file) != null;
	}

	@Override
	public String getDescription()
	{
		return "Bilder, Dokumente und Schriften (" + MimeTypes.getWebImageExtensions() + ", "
				+ MimeTypes.getDocumentExtensions() + ", " + MimeTypes.getFontExtensions() + ")";
	}
}
