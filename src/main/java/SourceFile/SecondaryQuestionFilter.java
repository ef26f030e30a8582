/*
 * A question rule that decides visibility for a course's separate, secondary question set. The
 * constructor builds a QuestionFilterContext for the channel, takes its step mode and loads the
 * given answers into a QuestionnaireModel. isVisible applies a course check and a channel check
 * before delegating to QuestionFilter3 with that model. isSeparate always returns true and
 * isHidden follows Initializer.isKlops, while every other flag, and acceptsType, returns false.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Wird Studis bei Zensus2 für die Bewertung der Tutoren anstelle des regulären Fragebogens ausgegeben
 */
 class SecondaryQuestionFilter
		extends QuestionRule {
	private final boolean secondaryEnabled;
	private final QuestionnaireModel filter;
	private final QuestionnaireChannel group;
	private final PageBreakMode2 questionSet;

	/**
	 * The model evaluates visibility against the answers passed in here, and the context carries
	 * the channel on through its getMode.
	 */
	SecondaryQuestionFilter( Map<String, List<String>> answers, Course course, Participant myGroup, Language language, QuestionnaireChannel group){
		this.secondaryEnabled = course.hasAdditionalLecturers();
		this.group = group;
		QuestionFilterContext context = new QuestionFilterContext( this, course, group);
		this.questionSet = context.getStepMode();
		this.filter = new QuestionnaireModel( course.getData(), myGroup, null, context, language);
		this.filter.replaceAnswers( answers);
	}

	@Override
	public PageBreakMode2 getStepMode() {
		return questionSet;
	}


	@Override
	protected @org.jetbrains.annotations.Nullable QuestionnaireChannel getMode() {
		return group;
	}

	@Override
	// todo fileTypes ignorieren
	public boolean isVisible( Frage aFrage, Person aTutor) {
		// Tutor questions are hidden unless the course has additional lecturers. With a channel
		// set, a question must list that channel among its media types; a null channel skips that
		// check.
		if ( !secondaryEnabled && aFrage.isTutor())
			return false;
		if ( group != null && !aFrage.getMediaTypes().contains( group))
			return false;

		return QuestionFilter3.isVisible( filter, aFrage, aTutor);
	}

	@Override
	public QuestionPlacement getPlacement() {
		return QuestionPlacement.SECONDARY_QUESTIONS;
	}

	@Override
	public boolean isFirstOnly() {
		return false;
	}

	@Override
	public boolean isSingleton() {
		return false;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public boolean isFinal() {
		return false;
	}

	@Override
	public boolean isPrintable() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isHidden() {
		return Initializer.isKlops();
	}

	@Override
	public boolean acceptsType(PageBreakScope aType) {
		return false;
	}

	@Override
	public boolean isDefault() {
		return false;
	}

	@Override
	public boolean isSeparate() {
		return true;
	}
}
