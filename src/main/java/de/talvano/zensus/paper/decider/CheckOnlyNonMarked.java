package de.talvano.zensus.paper.decider;

import SourceFile.CorrectionVerifying;
import SourceFile.Messages;

import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.paper.NeedsCorrectionReason;
import de.talvano.zensus.paper.RecoQuestionData;

import java.util.List;
import java.util.Set;

/**
 * does not flag multiple marks in single selection questions, but flags questions with nothing marked
 */
public class CheckOnlyNonMarked extends KlausStandardNC {

	public CheckOnlyNonMarked() {
	}

	/**
	 *
	 * @param cv cv to use
	 */
	public CheckOnlyNonMarked(final CorrectionVerifying cv) {
		super(cv);
	}

	@Override
	protected Set<NeedsCorrectionReason> getCheckboxNeedsCorrectionReasons(final RecoQuestionData q) {
		// Starts from the inherited reasons, so everything except the two single-selection reasons
		// removed below is kept.
		final Set<NeedsCorrectionReason> res = super.getCheckboxNeedsCorrectionReasons(q);

		// Matrikel questions keep the inherited reasons unchanged and never get a nothing-marked
		// reason from here.
		if (q.getType() != QuestionType.MATRIKEL) {
			res.remove(SINGLE_SEL_TWO_OR_MORE_MARKED);
			res.remove(SINGLE_SEL_NO_CROSSED_ONE_CORRECTED);

			final List<Integer> checked = q.getMarkedCheckboxAnswerIds();

			// the question with id "-4" is excluded from the nothing-marked check
			if (!Messages.equalsCollated(q.getId(), "-4") && checked.isEmpty()) {
				// The reason added depends on whether the question is multi or single selection,
				// so each kind gets its own nothing-marked flag.
				res.add(isMultiSel(q) ? NOTHING_MARKED_MULTSEL : NOTHING_MARKED_SINGSEL);
			}
		}

		return res;
	}

	@Override
	public NeedsCorrectionDecider copy() {
		// Copies carry the same verification strategy, so a copied decider flags the same way.
		return new CheckOnlyNonMarked(correctionVerifyingStrategy);
	}
}
