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

	/**
	 * Same as {@link #setOptions(boolean, boolean)}: whether free-text answers are shown at all, and
	 * whether only public questions are.
	 */
	public void setIncluded(boolean shown, boolean publicOnly) {
		setOptions(shown, publicOnly);
	}

	/**
	 * Same as {@link #setSkipChildren(boolean)}: texts only, without the image answers.
	 */
	public void setAdditionalOption(boolean textsOnly) {
		setSkipChildren(textsOnly);
	}

	public void setAnonymized(boolean anonymized) {
		this.anonymized = anonymized;
	}

	/**
	 * Which questions are shown: those of tutors, those of the others, and whether the others get
	 * no fallback person; see {@link PublicCommentsRule}.
	 */
	public void configure(boolean includeTutors, boolean includeNonTutors, boolean noFallback) {
		this.printAll = includeTutors;
		this.showNumbers = includeNonTutors;
		this.reverse = noFallback;
	}

	/**
	 * Same as {@link #setRenderers(boolean, boolean, boolean, QuestionRule...)}.
	 */
	public void setRules(boolean includeTutors, boolean includeNonTutors, boolean noFallback, QuestionRule[] rules) {
		setRenderers(includeTutors, includeNonTutors, noFallback, rules);
	}

	/**
	 * Same as {@link #setNumbered(boolean)}.
	 */
	public void setEnumerate(boolean enumerate) {
		setNumbered(enumerate);
	}

	/**
	 * Same as {@link #configureQuestion}.
	 */
	public void setContent(boolean textMode, String headerText, String suffix, String footerText,
			String instructionText, String extraText, ChartRenderer chartRenderer, BaseEvalData mappingContext,
			String commentKey, String countLabel, String emptyText, UniteMode uniteMode) {
		configureQuestion(textMode, headerText, suffix, footerText, instructionText, extraText, chartRenderer,
				mappingContext, commentKey, countLabel, emptyText, uniteMode);
	}


}
