/*
 * Page sink that, for each parked page, calls PdfDocumentUtils.repeatPdfPages with the course
 * name, the stored level, the page name and the stored duplex and encryption settings. The session
 * and language passed in are not used.
 */
package SourceFile;

import de.talvano.common.Language;

/**
 * Page sink that repeats the pages of a document according to the participant count.
 */
public class ParticipantCountCheck implements PageParkSink
{
	private int level;
	private DuplexAdjustment duplex;
	private PdfEncryptionSettings encryptionSettings;

	public ParticipantCountCheck(int level, DuplexAdjustment duplex, PdfEncryptionSettings encryptionSettings)
	{
		this.level = level;
		this.duplex = duplex;
		this.encryptionSettings = encryptionSettings;
	}

	@Override
	public void parkPage(String courseName, String name, Course session, Language language)
	{
		PdfDocumentUtils.repeatPdfPages(courseName, level, name, duplex, encryptionSettings);
	}

	@Override
	public String getLabel()
	{
		return "Teilnehmendenanzahl berücksichtigen";
	}
}
