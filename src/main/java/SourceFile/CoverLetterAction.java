package SourceFile;

import de.talvano.common.Language;

import java.io.File;

/**
 * Parks a page by prepending a generated cover letter to it and merging both into the output PDF,
 * without encryption.
 */
public class CoverLetterAction implements PageParkSink {
	private Evaluation	exam;

	public CoverLetterAction(Evaluation exam) {
			this.exam = exam;
	}

	@Override
	public void parkPage(String file, String output, Course course, Language lang) throws DataException {
			PdfEncryptionSettings encryption = new PdfEncryptionSettings(PrintOption.NONE);
			CoverLetterTask letter = new CoverLetterTask(exam, encryption, true);

			File coverLetter = new File(CoverPageBase.newTempPath());
			letter.setParameters(course, Participant.getByProjectKey(course.getEvaluation()), coverLetter);
			letter.execute();

			// The cover letter is written to a temporary file first, then merged in
			// front of the input file; duplex worksheets use A4 duplex adjustment.
			PdfDocumentUtils.mergePdfFiles(new File[]{coverLetter, new File(file)}, output, encryption, exam.isDuplex()?DuplexAdjustment.A4_DUPLEX : DuplexAdjustment.NO_DUPLEX);
		}

	@Override
	public String getLabel() {
		return "Anschreiben einfügen";
	}
}
