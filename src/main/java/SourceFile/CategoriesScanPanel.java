/*
 * Scanner intake dialog for categorized surveys across a whole project; the constructor rejects
 * any other survey type.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CategoriesScanPanel extends ScannerIntakePanel {

	private Evaluation project;

	CategoriesScanPanel(@NotNull Evaluation project, Set<Language> languages, Map<Integer, Respondent> respondents,
											Set<Integer> scannedIds, Set<String> completedIds) {
		super(languages, respondents, scannedIds, completedIds);
		this.project = project;
		if (!project.getSurveyType().isCategorized()) {
			throw new IllegalStateException("use this class in categories mode only!");
		}
	}

	@Override
	public String getSubtitle() {
		return "tb_gather_with_hand_held_scanner";
	}

	@Override
	protected void saveAll() {
		// Runs on cancel after successful scans, so no course keeps cached data from before them.
		for (Course course : project.getCourses()) {
			course.invalidateCaches();
		}
	}

	@Override
	protected int findQuestionnaireId(int participantId) {
		// Uses the first selected survey of the participant loaded from the database; an empty
		// selection makes get(0) throw.
		return Participant.loadFromDB2(participantId).getSelectedSurveys().get(0).getId();
	}
}
