/*
 * Return-slip import for an evaluation whose survey type requires assignment and is not
 * non-uniquely keyed; the constructor rejects any other type. It fills the shared lookup sets of
 * ReturnSlipImportTask from all courses of the evaluation, so barcodes are checked against their
 * union. Each stored row gets the id of the participant's first selected survey. After each
 * imported row, the caches of every course are invalidated.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Klasse, die Barcodes zur Bogeneingangserfassung importiert.
 */
public class CategoryReturnSlipImport extends ReturnSlipImportTask {
	private Evaluation questionnaire;

	public CategoryReturnSlipImport(DefaultStep step, @NotNull Evaluation questionnaire) {
		super(step);
		if (!questionnaire.getSurveyType().requiresAssignment() ||
				questionnaire.getSurveyType().isNonUniqueKeyed()) {
			throw new IllegalStateException("use this class in categories mode only with one category for each pariticipant!");
		}
		this.questionnaire = questionnaire;
		Participant.loadAllParticipants(questionnaire, this, 0, 100);
		projectRespondents = Participant.getAll(questionnaire);
		languages = new HashSet<>();
		returnSlipRespondents = new HashSet<>();
		List<Course> waves = questionnaire.getCourses();
		List<Integer> ids = new ArrayList<>();
		for (Course course : waves) {
			languages.addAll(course.getResponseLanguages());
			returnSlipRespondents.addAll(course.getQuestionnaireSet());
			ids.add(course.getId());
		}
		completedNames = new HashSet<>();
		try {
			// Completed tokens of all courses are collected with their prefix stripped, so that
			// checkBarcode can compare them with Participant.toString(). On AbortException the set
			// keeps whatever was added before the abort.
			Map<Course, List<AccessToken>> map = AccessToken.mapStatusByEvent(ids, null, 0, 0, 0, 0);
			for (Course value : map.keySet()) {
				for (AccessToken token : map.get(value)) {
					completedNames.add(PasswordUtils.stripPrefix(token.getTextrep()));
				}
			}
		} catch (AbortException e) {
		}
		seenBarcodes = new HashSet<>();
		alreadyEntered = ParkedParticipants.findParticipantIdsIn(waves);
	}

	@Override
	protected void processRow() {
		for (Course value : questionnaire.getCourses()) {
			// this will invalidate all caches!
			value.invalidateCaches();
		}
	}

	@Override
	protected int getIdForRow(int row) {
		// The row argument is the parsed barcode number, as passed by storeReturnSlip, so the
		// participant is reloaded by that number.
		return Participant.loadFromDB2(row).getSelectedSurveys().get(0).getId();
	}
}
