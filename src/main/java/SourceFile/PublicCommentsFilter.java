package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

public class PublicCommentsFilter extends RowRenderer{

	boolean anonymized;
	boolean publicCommentsEnabled;

	/**
	 * The rule is created once and reused for every catalog.
	 */
	@Override
	public QuestionRule createSummary(Course pCatalog){
		if(answerRenderer == null){
			answerRenderer = new PublicCommentsRule(this);
		}
		return answerRenderer;
	}

	protected boolean acceptsSurvey(FragenkatalogQuestionCatalog pCatalog) {
		return pCatalog.getTargetGroup() == TargetGroup.DOZENT;
	}

	@Override
	protected boolean isSupported(Frage pQuestion) {
		if(pQuestion.isWildcard()) {
			return false;
		}
		return publicCommentsEnabled && Initializer.isFeatureAllowed(Feature.PUBLIC_COMMENTS_CLEARANCE) && pQuestion.isPublicRep();
	}

	public void setOptions(boolean anonymized, boolean publicCommentsEnabled) {
		this.anonymized = anonymized;
		this.publicCommentsEnabled = publicCommentsEnabled;
	}

	public void setAnonymized(boolean anonymized) {
		this.anonymized = anonymized;
	}


}
