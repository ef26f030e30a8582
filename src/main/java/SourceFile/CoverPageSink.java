/*
 * Loads the cover document entry from the root area by the cover logo type's name, takes its file
 * for the requested language, and merges the cover and then the page into the output using the
 * encryption settings given at construction.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;

/**
 * Parks a page by putting the cover PDF stored for the exam in front of it and merging both into
 * the output PDF.
 */
public class CoverPageSink implements PageParkSink {

	private final PdfEncryptionSettings encryption;

	public CoverPageSink(PdfEncryptionSettings encryption) {
		this.encryption = encryption;
	}

	@Override
	public void parkPage(String file, String output, Course course, Language language) throws DataException {
		DocumentEntry cover = DocumentEntry.loadDocument(LogoType.LOGO_COVER_PDF.name(), Area2.getRoot());
		File coverFile = cover != null ? cover.getFile(language) : null;
		// Both a missing entry and a missing file for this language end here, before any output is
		// written.
		if (coverFile == null) {
			throw new DataException("Kein Deckblatt-PDF hinterlegt.");
		}
		PdfDocumentUtils.mergePdfFiles(new File[]{coverFile, new File(file)}, output, encryption, DuplexAdjustment.NO_DUPLEX);
	}

	@Override
	public String getLabel() {
		return "Deckblatt einfügen";
	}
}
