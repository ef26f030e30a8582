/*
 * Turns each course and person pair that passed the filters into an AggregatedScore holding only
 * the indicator groups the course has. With useScope the score gets the scope itself; otherwise
 * prepare() first builds a fresh statistics map for that course's groups against the scope, and
 * build() hands that map to the score. prepare() and build() must therefore alternate per pair,
 * since the next prepare() replaces the map.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class ScopeScoreCollector
		extends AbstractScoreCollector<AggregatedScore>
{
	private static final Logger LOGGER = Logger.getLogger(ScopeScoreCollector.class.getName());
	private EventScope scope;
	private boolean useScope;
	private ArrayList<AggregatedScore> results = new ArrayList<>();
	private HashMap<IndicatorGroup, ModelStatistics> statsByIndicator; // set in prepare
	private Comparator<AggregatedScore> comparator;

	public ScopeScoreCollector(int minCount, int minPercent, List<IndicatorGroup> groups, EventScope scope, boolean useScope, boolean ascending, Comparator<AggregatedScore> comparator, @NotNull BaseEvalData evalData)
	{
		this(minCount, minPercent, groups, scope, useScope, ascending, evalData);
		this.comparator = comparator;
	}

	public ScopeScoreCollector(int minCount, int minPercent, List<IndicatorGroup> groups, EventScope scope, boolean useScope, boolean ascending, @NotNull BaseEvalData evalData)
	{
		super(groups, minCount, minPercent, ascending, evalData);
		this.scope = scope;
		this.useScope = useScope;
	}

	@Override
	public void build()
	{
		// course is null when the filters did not match
		if (course != null) {
			final AggregatedScore result;

			// the score uses the scope directly
			if (useScope) {
				result = new AggregatedScore(course, person, scope, ascending, layoutContext);
			}
			// the score uses the statistics created in prepare()
			else {
				result = new AggregatedScore(course, person, statsByIndicator, ascending, layoutContext);
			}

			for (IndicatorGroup group : groups) {
				if (group.getIndicator(course) != null) {
					result.addQuestion(group);
				}
			}

			if (!results.contains(result) && !result.isEmpty()) {
				results.add(result);
			}
		}
	}

	@Override
	public void prepare(Course course, Person person)
	{
		// creates the stats objects for every indicator group of the course
		if (!useScope) {
			// A new map per call means the next prepare() never adds into a map that an earlier
			// score was given.
			statsByIndicator = new HashMap<IndicatorGroup, ModelStatistics>();

			boolean WHOLE_EVAL_EXCLUDE = false; // don't exclude anything

			for (IndicatorGroup group : groups) {
				// The statistics are built even when the filters in super.prepare() then reject
				// the pair.
				if (group.getIndicator(course) != null) {
					final ModelStatistics stats = ModelStatistics.createFromKey(group, new TeacherCourseKey(course, null, false), scope, WHOLE_EVAL_EXCLUDE);
					statsByIndicator.put(group, stats);
				}
			}
		}

		super.prepare(course, person);
	}

	@Override
	public ArrayList<AggregatedScore> getResults()
	{
		// Sorts in place and returns the internal list; without a comparator the natural ordering
		// applies.
		Collections.sort(results, comparator);
		return results;
	}
}
