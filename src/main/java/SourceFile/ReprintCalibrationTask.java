/*
 * Reprints the calibration sheet of a course's questionnaire: execute swaps the course for its
 * calibration course, asks for a save location and lets the inherited reprint write the PDF there.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;
import java.util.logging.Logger;

import lombok.SneakyThrows;

public class ReprintCalibrationTask extends ReprintQuestionnaireAction {
	private static final Logger LOG = Logger.getLogger(ReprintCalibrationTask.class.getName());
	private FileChooserField fileChooser = new FileChooserField(FileDialogMode.SAVE_FILE, "pdf", (String)null);

	/**
	 * Same as {@link #setExamAndLanguage(Course, Language)}: the course whose questionnaire's
	 * calibration sheet is printed, in the given language.
	 */
	public void prepare(Course course, Language language) {
		setExamAndLanguage(course, language);
	}

	@Override
	@SneakyThrows
	public void execute() {
		// prepare or setExamAndLanguage must have set the course first.
		if (exam == null)
			throw new DataException("Keine Veranstaltung übergeben.");
		// The language-specific id loads the questionnaire whose calibration id names the course
		// printed instead.
		exam = Course.loadById(AnswerDao.loadFromDB2(exam.getLanguageId(language).intValue()).getCalibrationId());
		fileChooser.setFileName("Kalibrierungsbogen_" + exam.getLanguageId(language));
		fileChooser.showDialog();
		File calibrationFile = fileChooser.getSelectedFile();
		// Cancelling the file dialog ends the task without printing.
		if (calibrationFile == null)
			return;
		setPdfPath(calibrationFile.getAbsolutePath());
		super.execute();
	}

	@Override
	public String getName() {
		return "Kalibrierungsbogen erneut drucken";
	}
}
