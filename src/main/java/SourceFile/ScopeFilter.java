/*
 * A public comments filter whose answers come either from a plain course list or from explicit
 * teacher-course pairs. setVas and setGroups each store one source and clear the other, so the
 * call made last decides. Every fetch method, the refuse count and hasOptions branch on that
 * choice: with a course list they ask the mapping context once for the whole list, and with pairs
 * they query each course for its teacher and join the results. The configure and set methods
 * forward to the inherited configuration methods.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;

public class ScopeFilter extends PublicCommentsFilter {

	private List<TeacherCourseKey> groups;

	private List<Course> vas;

	@Override
	protected boolean acceptsSurvey(FragenkatalogQuestionCatalog survey) {
		return true;
	}

	@Override
	protected Person resolveScope(QuestionItem2 row) {
		return null;
	}

	/**
	 * The fetch methods ignore the person argument; with pairs, results follow the order of the
	 * pair list.
	 */
	@Override
	protected Collection<Comment> fetchOptions(Frage question, Person person, boolean withSampleDetails) {
		if (vas != null)
			return mappingContext.resultsFor(vas, question, withSampleDetails);

		List<Comment> result = new ArrayList<>();
		for (TeacherCourseKey group : groups)
			result.addAll(mappingContext.resultsFor(group.course, question, group.teacher, withSampleDetails));
		return result;
	}

	@Override
	protected int isVisible(Frage question, Person person) {
		// Counts the refuse value of the question across the course list, or the courses of the
		// groups. An empty result counts as zero.
		List<Course> courses = vas;
		if (courses == null) {
			courses = new ArrayList<>();
			// Several pairs can share a course, so each course is added only once and the refuse
			// count does not count any course twice.
			for (TeacherCourseKey group : groups)
				if (!courses.contains(group.course))
					courses.add(group.course);
		}
		Vector sz = mappingContext.votesForList(courses, Collections.singletonList(question.getRefuseValue(Language.CANONICAL_LANGUAGE)), question);
		if (sz.isEmpty())
			return 0;
		return (Integer) sz.get(0);
	}

	@Override
	protected Collection<DbAnswer> fetchComments(Frage question, Person person) {
		if (vas != null)
			return mappingContext.resultsFor(vas, question);

		List<DbAnswer> result = new ArrayList<>();
		for (TeacherCourseKey group : groups)
			result.addAll(mappingContext.resultsFor(group.course, question, group.teacher));
		return result;
	}

	@Override
	protected Collection<ImageComment> fetchImages(Frage question, Person person, boolean withSampleDetails) {
		if (vas != null)
			return mappingContext.rowsFor(vas, question, withSampleDetails);

		List<ImageComment> result = new ArrayList<>();
		for (TeacherCourseKey group : groups)
			result.addAll(mappingContext.rowsFor(group.course, question, group.teacher, withSampleDetails));
		return result;
	}

	@Override
	protected boolean hasOptions(Frage question, boolean isWildCard, Person person) {
		// A course list is first expanded into teacher-course pairs, so both sources go through
		// the same per-pair checks.
		if (vas != null)
			return anyMatch(question, isWildCard, expandToGroups(vas, question), mappingContext);
		return anyMatch(question, isWildCard, groups, mappingContext);
	}

	@NotNull
	protected static List<TeacherCourseKey> expandToGroups(List<Course> vas, Frage question) {
		List<TeacherCourseKey> groups = new ArrayList<>();
		for (Course va : vas) {
			List<Person> teachers;
			if (question.isTutor())
				teachers = va.getAdditionalLecturers();
			else if (ParallelModes.isParallelActive(va))
				teachers = va.getAllLecturers();
			else
				teachers = Collections.singletonList(va.getLecturer());

			for (Person teacher : teachers)
				groups.add(new TeacherCourseKey(va, teacher, false));
		}
		return groups;
	}

	/**
	 * Returns true at the first pair with a comment. For questions the filter handles as wildcard
	 * only comments count; otherwise an aggregate answer (when the source is available), a
	 * positive count for wildcard questions or an image comment also counts. An empty pair list
	 * gives false.
	 */
	static boolean anyMatch(Frage question, boolean isWildCard, List<TeacherCourseKey> groups, BaseEvalData source) {
		for (TeacherCourseKey group : groups) {
			Course va = group.course;
			Person person = group.teacher;
			// Without a source the comment check uses the default settings.
			DataSourceType settings = source != null ? source.getSettings() : DataSourceType.DEFAULT;

			if (Comment.hasComment(va, person, question, isWildCard, settings))
				return true;

			if (isWildCard)
				continue;

			if (source.isAvailable() && DbAnswer.hasAggregate(va, person, question))
				return true;

			if (question.isWildcard() && source.countOf(va, person, question) > 0)
				return true;

			if (ImageComment.existsFor(va, person, question))
				return true;
		}

		return false;
	}

	/**
	 * Switching the source drops the other one, so later fetches use only the source set last.
	 */
	public void setGroups(List<TeacherCourseKey> groups) {
		this.groups = groups;
		this.vas = null;
	}

	public void setVas(List<Course> vas) {
		this.vas = vas;
		this.groups = null;
	}

	/**
	 * Same as {@link #setNumbered(boolean)}: whether the comments are numbered.
	 */
	public void setEnabled(boolean enumerate) {
		setNumbered(enumerate);
	}

	/**
	 * Same as {@link #setRenderers(boolean, boolean, boolean, QuestionRule...)} with one rule.
	 */
	public void setRules(boolean includeTutors, boolean includeNonTutors, boolean noFallback, QuestionRule rule) {
		setRenderers(includeTutors, includeNonTutors, noFallback, rule);
	}

	/**
	 * Same as {@link #configureQuestionFull}.
	 */
	public void configure(boolean textMode, String headerText, String suffix, String footerText,
			String instructionText, String extraText, ChartRenderer chartRenderer, @NotNull BaseEvalData mappingContext,
			Evaluation fallbackScope, String commentKey, String countLabel, String emptyText, UniteMode uniteMode) {
		configureQuestionFull(textMode, headerText, suffix, footerText, instructionText, extraText, chartRenderer,
				mappingContext, fallbackScope, commentKey, countLabel, emptyText, uniteMode);
	}

	/**
	 * Same as {@link #configureStaticFull}.
	 */
	public void configure(String suffix, ChartRenderer chartRenderer, BaseEvalData mappingContext, Evaluation fallbackScope,
			String commentKey, String countLabel, String emptyText, UniteMode uniteMode) {
		configureStaticFull(suffix, chartRenderer, mappingContext, fallbackScope, commentKey, countLabel, emptyText, uniteMode);
	}
}
