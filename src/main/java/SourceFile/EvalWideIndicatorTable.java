/*
 * Supplies the EVALWIDE report type, the IndicatorProfileSettings texts and the comparison bounds
 * that the inherited indicator table reads, computing both bounds over a fixed list of courses.
 * getIndicators() gathers matching indicators from several question catalogs and groups them
 * across those courses, with the comparison scope setting deciding whether the groups use the
 * reference. The evaluation is taken from the first course, so every setting lookup refers to it.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Table layout for the indicator profile collecting the indicators from the question catalogs of several courses.
 */
public class EvalWideIndicatorTable
		extends AbstractIndicatorTable
{
	private static final Logger LOGGER = Logger.getLogger(EvalWideIndicatorTable.class.getName());

	private final Evaluation evaluation;
	private final List<Course> courses;
	private final List<FragenkatalogQuestionCatalog> catalogs;

	public EvalWideIndicatorTable(List<Course> courses, List<FragenkatalogQuestionCatalog> catalogs) {
		this.courses = courses;
		this.catalogs = catalogs;
		// Courses must not be empty, because get(0) throws on an empty list.
		this.evaluation = courses.get(0).getEvaluation();
	}

	@Override
	protected ReportType2 getDataType()
	{
		return ReportType2.EVALWIDE;
	}

	@Override
	protected TextOption getStdDevHeader() {
		return IndicatorProfileSettings.headerColStandardDev;
	}

	@Override
	protected TextOption getComparisonMeanHeader() {
		return IndicatorProfileSettings.headerColComparisonScope;
	}

	@Override
	protected TextOption getMeanHeader() {
		return IndicatorProfileSettings.headerColMean;
	}

	@Override
	protected TextOption getIndicatorHeader() {
		return IndicatorProfileSettings.headerColIndicator;
	}

	@Override
	protected TextOption getBetterArrowText() {
		return IndicatorProfileSettings.betterArrow;
	}

	@Override
	protected String getScopeText(Evaluation context) {
		return IndicatorProfileSettings.comparisonScope.getRawValue(context);
	}

	@Override
	protected String getDeviationDbId(Evaluation context) {
		return IndicatorProfileSettings.showComparisonScopeDevVis.getValue(context).getDbId();
	}

	@Override
	protected AngleTolerance getMaxArrowAngle(Evaluation context) {
		return IndicatorOverview.maxArrowAngle.getValue(context);
	}

	@Override
	protected TextOption getComparisonStdDevHeader() {
		return IndicatorProfileSettings.headerColComparisonScopeDev;
	}

	@Override
	protected TextOption getDeviationHeader() {
		return IndicatorProfileSettings.headerColComparisonScopeDevVis;
	}

	@Override
	protected List<IndicatorGroup> getIndicators() {
		List<Indicator> indicators = new ArrayList<>();
		for (FragenkatalogQuestionCatalog catalog : catalogs) {
			for (Indicator placement : catalog.getPlacements()) {
				// Only placements whose scale equals this table's data type are kept; an indicator
				// placed in two catalogs is added twice.
				if (placement.getScale() == getDataType()) {
					indicators.add(placement);
				}
			}
		}

		final String scopeId = getScopeText(getEvaluation());
		// The raw scope setting is parsed here; any scope other than INDICATOR_REFERENCE builds
		// the groups without the reference.
		boolean useReference = EventScope.fromDbId(scopeId) == EventScope.INDICATOR_REFERENCE;
		return IndicatorGroup.buildGroups(mirrored, useReference, false, indicators, courses, renderContext);
	}

	@Override
	protected Evaluation getEvaluation() {
		return evaluation;
	}

	@Override
	protected ModelStatistics lowerBound(QuestionTargetKey key) {
		// Both bounds take the question from the key and evaluate it over all courses; the upper
		// bound also passes the inherited referenceMode.
		return ModelStatistics.createFromList(key.getQuestion(), courses);
	}

	@Override
	protected ModelStatistics upperBound(QuestionTargetKey key) {
		return ModelStatistics.createFromListWithOptions(key.getQuestion(), courses, referenceMode);
	}

	@Override
	protected boolean isPendingIncluded() {
		return EvalMode.INCLUDE_PENDING.isEnabled(getEvaluation());
	}

	@Override
	protected EvaluationDataSource getDataSource() {
		return IndicatorOverview.getInstance();
	}

	@Override
	protected TextOption getLegendOption() {
		return IndicatorProfileSettings.legendAfterProfile;
	}
}
