/*
 * Turns each course and person pair that passed the filters into an AggregatedScore covering every
 * indicator group, then in drawCell() computes the group statistics over the distinct courses of
 * all collected scores. With groupByReference each score gets its own statistics, evaluated
 * relative to its own course and addressee; otherwise one shared map, handed to every score in
 * build(), is filled once. Calls must run prepare() and build() for every pair, then drawCell(),
 * then getResults().
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Collects aggregated scores and computes the group statistics over all collected courses.
 */
public class ReferenceGroupScoreCollector
		extends AbstractScoreCollector<AggregatedScore>
{
	private static final Logger LOGGER = Logger.getLogger(ReferenceGroupScoreCollector.class.getName());
	private ArrayList<AggregatedScore> results = new ArrayList<AggregatedScore>();
	private HashMap<IndicatorGroup, ModelStatistics> statsByIndicator = new HashMap<IndicatorGroup, ModelStatistics>();
	private boolean groupByReference;
	private Comparator<AggregatedScore> comparator;

	public ReferenceGroupScoreCollector(int minCount, int minPercent, List<IndicatorGroup> groups, boolean groupByReference, boolean ascending, Comparator<AggregatedScore> comparator, @NotNull BaseEvalData evalData)
	{
		this(minCount, minPercent, groups, groupByReference, ascending, evalData);
		this.comparator = comparator;
	}

	public ReferenceGroupScoreCollector(int minCount, int minPercent, List<IndicatorGroup> groups, boolean groupByReference, boolean ascending, @NotNull BaseEvalData evalData)
	{
		super(groups, minCount, minPercent, ascending, evalData);
		this.groupByReference = groupByReference;
	}

	// create aggregated scores
	@Override
	public void build()
	{
		// course is null when the filters did not match
		if (course != null) {
			final AggregatedScore result;

			if (groupByReference) {
				// each score gets its own statistics, filled in drawCell
				result = new AggregatedScore(course, person, new HashMap<IndicatorGroup, ModelStatistics>(), ascending, layoutContext);
			} else {
				// all scores share the statistics computed over all collected courses
				result = new AggregatedScore(course, person, statsByIndicator, ascending, layoutContext);
			}

			// put all the questions into each aggregated score
			for (IndicatorGroup group : groups) {
				result.addQuestion(group);
			}

			// Relies on AggregatedScore equality to drop a pair seen before; a score with no
			// questions is not kept.
			if (!results.contains(result) && !result.isEmpty()) {
				results.add(result);
			}
		}
	}

	@Override
	public void drawCell(ProgressReporter2 progressReporter, double pStart, double pEnd, double pLow,
						 double pHigh, String title, String message)
	{
		if (groupByReference) {
			double pos = pStart;
			// Progress moves in equal steps: pStart 0, pEnd 1 and four results report 0, 0.25, 0.5
			// and 0.75; pos only advances while a reporter is given.
			final double deltaPerCell = (pEnd - pStart) / results.size();

			for (AggregatedScore result : results) {
				if (progressReporter != null) {
					progressReporter.checkCanceled();
					progressReporter.fireProgress(pos, pEnd, pLow, pHigh, title, message);
					pos += deltaPerCell;
				}
				TeacherCourseKey resultContext = new TeacherCourseKey(result.getEvaluation(), result.getAddressee(), true);
				// Writes into the map that the score returns from getResultsByQuestion().
				computeStatistics(resultContext, result.getResultsByQuestion());
			}
		} else {
			computeStatistics(null, statsByIndicator);
		}
	}

	private void computeStatistics(TeacherCourseKey resultContext, HashMap<IndicatorGroup, ModelStatistics> resultsByQuestion)
	{
		for (IndicatorGroup group : groups) {
			Set<Course> courses = new HashSet<Course>();
			// Duplicate courses collapse in the set, so a course with two addressees is counted
			// once.
			for (AggregatedScore score : results) courses.add(score.getEvaluation());
			Set<TeacherCourseKey> resultSet = new HashSet<TeacherCourseKey>(TeacherCourseKey.wrapTeachers(courses));

			final double mean;
			final double stdDev;
			final double refMean;

			mean = group.evaluateForSet(resultSet, resultContext);
			stdDev = group.evaluateForSetAlt(resultSet, resultContext);
			// without a result context the reference mean is the mean itself
			if (resultContext == null) {
				refMean = mean;
			} else {
				refMean = group.evaluateForSet(resultSet, null);
			}

			resultsByQuestion.put(group, ModelStatistics.createFromValues(group, mean, refMean, stdDev));
		}
	}

	@Override
	public ArrayList<AggregatedScore> getResults()
	{
		// return the results
		Collections.sort(results, comparator);
		return results;
	}
}
