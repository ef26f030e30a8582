package SourceFile;

import de.talvano.common.Language;

/**
 * Page sink that repeats the pages of a document according to the participant count.
 */
public class ParticipantCountCheck implements PageParkSink
{
	private int level;
	private DuplexAdjustment counter;
	private PdfEncryptionSettings filter;

	public ParticipantCountCheck(int level, DuplexAdjustment counter, PdfEncryptionSettings filter)
	{
		this.level = level;
		this.counter = counter;
		this.filter = filter;
	}

	@Override
	public void parkPage(String courseName, String name, Course session, Language language)
	{
		PdfDocumentUtils.repeatPdfPages(courseName, level, name, counter, filter);
	}

	@Override
	public String getLabel()
	{
		return "Teilnehmendenanzahl berücksichtigen";
	}
}
