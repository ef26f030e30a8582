/*
 * Filters each course and person pair passed to prepare() by a minimum result count and a minimum
 * percentage, and keeps the pair in course and person for a subclass's build() only when both
 * limits hold. A pair that fails leaves course and person null, which the subclasses' build()
 * methods check for, and gets a placeholder score with no statistics in the scores list instead.
 * prepare() must therefore run before build() for each pair.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects indicator scores for a group of teachers / courses.
 */
public abstract class AbstractScoreCollector<T extends ScoreValue<?>>
		extends AbstractReportListener
{
	private int minCount;
	private int minPercent;
	// placeholder scores for course/person pairs that did not pass the filters
	private ArrayList<ScoreValue<?>> scores = new ArrayList<>();
	// set by prepare() when the filters match, otherwise null
	protected Course course;
	protected Person person;
	protected List<IndicatorGroup> groups;
	protected boolean ascending;

	protected AbstractScoreCollector(List<IndicatorGroup> groups, int minCount, int minPercent, boolean ascending, @NotNull BaseEvalData evalData)
	{
        super(evalData);
        this.groups = groups;
		this.minCount = minCount;
		this.minPercent = minPercent;
		this.ascending = ascending;
	}

	/**
	 * @return the collected results
	 */
	public abstract ArrayList<T> getResults();

	@Override
	public void prepare(Course course, Person person)
	{
		if (matches(minCount, minPercent, course, person, layoutContext)) {
			this.course = course;
			this.person = person;
		} else {
			this.course = null;
			this.person = null;
			scores.add(new AggregatedScore(course, person, (HashMap<IndicatorGroup, ModelStatistics>) null, ascending, layoutContext));
		}
	}

	public ArrayList<ScoreValue<?>> getScores()
	{
		return scores;
	}

	// match optional filters
	public static boolean matches(int minCount, int minPercent, TeacherCourseKey result, BaseEvalData evalData)
	{
		return matches(minCount, minPercent, result.course, result.teacher, evalData);
	}

	private static boolean matches(int minCount, int minPercent, Course course, Person person, BaseEvalData evalData)
	{
		final int count = course.countResults(person, true);
		final int percent = evalData.percentOf(course, person, true);
		// A percent of -1 skips the percent test; e.g. minCount 5 and minPercent 30 with count 6
		// and percent 25 fails, while the same count with percent -1 passes.
		return (count >= minCount) && (percent == -1 || percent >= minPercent);
	}
}
