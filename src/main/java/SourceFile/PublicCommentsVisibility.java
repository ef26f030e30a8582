/*
 * Decides whether the free-text visibility setting applies. Outside unizensus mode the answer is
 * always true. Otherwise a two-feature OperatorCondition is built once, on first use, and
 * evaluated anew on each call. The evaluation passed in is ignored.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.Nullable;

class PublicCommentsVisibility implements RowCondition {

	private OperatorCondition restriction;

	@Override
	public boolean matches(@Nullable Evaluation pEvaluation) {
		return isVisible();
	}

	public boolean isVisible() {
		if(!Initializer.isUnizensusMode()){
			return true;
		}
		if(restriction == null){
			restriction = OperatorCondition.getInstance(Feature.PAPER_QUESTIONNAIRES, Feature.PUBLIC_COMMENTS_CLEARANCE, InhibitMode.INHIBIT_IF_FIRST_NOT_ACTIVE_OR_SECOND_ACTIVE);
		}
		return restriction.evaluateNow();
	}

}
