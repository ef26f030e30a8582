package SourceFile;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Generates a single PDF for print of one questionnaire of its course in the questionnaire's language,
 * optionally for one participant only.
 */
public class PaperXmlPrintTask extends QuestionnairePrintTask {
	/**
	 * Prints a single questionnaire into outputFile. Passing a null participant prints it for all
	 * participants selected by the default filter.
	 */
	public PaperXmlPrintTask(final int questionnaireId, final File outputFile, final Participant participant) {
		super(new PrintOptions());

		final AnswerDao questionnaire = AnswerDao.loadFromDB2(questionnaireId);
		final Course course = questionnaire.getCourse();
		if (course == null) {
			// Fails fast because all later options depend on the course's evaluation.
			throw new IllegalStateException("PaperXmlId cannot lead to a Veranstaltung");
		}

		// arrangement shorthands
		options.setEventConfig(course.getEvaluation());
		options.duplexMode = DuplexAdjustment.NO_DUPLEX;
		options.questionnaires = Collections.singletonList(course);
		// A mutable set, because the languages are later intersected against this set.
		options.languages = new HashSet<>(Collections.singleton(questionnaire.getLanguage()));

		// arrangement for output file
		final File forcedOutputFile;
		forcedOutputFile = outputFile;

		// paper xml settings
		options.mergedOutputFile = forcedOutputFile;
		options.printMode = OutputMode.NORMAL;

		if (participant != null) {
			options.participantFilter = PaperPartMode.SELECTED;
			options.selectedParticipants = List.of(participant);
		}
	}

	@Override
	boolean isCalibrationEnabled() {
		return false;
	}

	@Override
	protected boolean needsParticipantSheets() {
		return false;
	}

	@Override
	protected boolean hasPrintRights() {
		return false;
	}
}
