/*
 * Return-slip import for one course whose evaluation's survey type does not require assignment;
 * the constructor rejects any other type. It fills the shared lookup sets of ReturnSlipImportTask
 * from this course alone. Every stored row gets the course id, and each imported row invalidates
 * the course's caches.
 */
package SourceFile;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Klasse, die Barcodes zur Bogeneingangserfassung importiert.
 */
public class SingleReturnSlipImport extends ReturnSlipImportTask {
	private Course wave;

	public SingleReturnSlipImport(DefaultStep step, @NotNull Course wave) {
		super(step);
		if (wave.getEvaluation().getSurveyType().requiresAssignment()) {
			throw new IllegalStateException("do not use this class in categories mode!");
		}
		this.wave = wave;
		projectRespondents = Participant.getAll(wave.getEvaluation());
		languages = new HashSet<>(wave.getResponseLanguages());
		returnSlipRespondents = wave.getQuestionnaireSet();
		seenBarcodes = new HashSet<>();
		alreadyEntered = ParkedParticipants.findParticipantIds(wave);
		completedNames = new HashSet<>();
		try {
			// Only the completed tokens of this course are used. A missing map entry leaves the
			// set empty, and an AbortException leaves it partly filled.
			Map<Course, List<AccessToken>> map = AccessToken.mapStatusByEvent(Collections.singletonList(wave.getId()), null, 0, 0, 0, 0);
			List<AccessToken> tmp = map.get(wave);
			if (tmp != null) {
				for (AccessToken token : tmp) {
					completedNames.add(PasswordUtils.stripPrefix(token.getTextrep()));
				}
			}
		} catch (AbortException e) {
		}
	}

	@Override
	protected void processRow() {
		// this will invalidate all caches!
		wave.invalidateCaches();
	}

	@Override
	protected int getIdForRow(int row) {
		return wave.getId();
	}
}
