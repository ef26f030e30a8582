/*
 * Scanner intake dialog for one course of a non-categorized survey; every scan is stored under
 * that course's id.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SingleScanPanel extends ScannerIntakePanel {

	private Course questionnaire;

	SingleScanPanel(@NotNull Course questionnaire, Set<Language> languages, Map<Integer, Respondent> respondents,
					Set<Integer> scannedIds, Set<String> completedIds) {
		super(languages, respondents, scannedIds, completedIds);
		this.questionnaire = questionnaire;
		if (questionnaire.getEvaluation().getSurveyType().isCategorized()) {
			throw new IllegalStateException("do not use this class in categories mode!");
		}
	}

	@Override
	protected void saveAll() {
		// Runs on cancel after successful scans, so the course drops cached data from before them.
		questionnaire.invalidateCaches();
	}

	@Override
	protected int findQuestionnaireId(int participantId) {
		return questionnaire.getId();
	}
}
