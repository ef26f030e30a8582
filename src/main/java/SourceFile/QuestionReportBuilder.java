/*
 * Builds the charts and the number and date statistics that a question renderer shows, from a
 * course set and an optional comparison scope. configure must run first, since most methods read
 * data and several also read selection. Results for the set follow data.getScope(). For
 * SELECTED_VERANSTALTUNGEN and ONE_DEGREE they are computed over the list of courses; for any
 * other scope, over the first course with that scope. Comparison results use selection on the
 * first course, with dataProvider wrapped by BaseEvalData.withFallback, and are null when no
 * selection is set.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.List;

public class QuestionReportBuilder
        extends QuestionRenderer {

    private EventScope selection;
    private CourseSet data;
    private List<Course> excludedEntries;

    /**
     * Courses that match none of the filters are added to excludedEntries, which is created only
     * when one is found; data must not be null when filters is given. The filters are also kept in
     * resultFilters, which the list-based charts and QuestionFilter read.
     */
    public void configure(EventScope selection, CourseSet data, List<ResultFilter> filters) {
        this.selection = selection;
        this.data = data;
        this.resultFilters = filters;
        if (filters != null) {
            for (Course course : data.getCourses()) {
                if (!ResultFilters.matchesAny(filters, course)) {
                    if (excludedEntries == null) {
                        excludedEntries = new ArrayList<>();
                    }
                    excludedEntries.add(course);
                }
            }
        }
    }

    /**
     * A comparison column exists only for a selection other than NONE.
     */
    @Override
    protected boolean hasSecondaryFork() {
        return selection!=null && selection != EventScope.NONE;
    }

    @Override
    protected Person resolveContext(QuestionItem2 row) {
        // Only the course set's own context person is resolved, and only for a row whose suffix
        // item equals it. Every other row gets null.
        if (data.getContext() != null && data.getContext().equals(row.getSuffixItem())) {
            return data.getContext();
        }
        return null;
    }

    @Override
    protected DataSet createAnswerChart(Frage frage, Language language, Integer fineness, PopulationType populationType) {
    	// A null selection means there is no comparison chart.
    	if(selection==null)return null;
        return QuestionDistribution.createWithOptions(data.getFirstCourse(), frage, selection, null, false, BaseEvalData.withFallback(dataProvider), language, excludedEntries, fineness);
    }

    @Override
    protected DataSet createResultChart(Person context, Frage frage, Language language, Integer fineness, PopulationType populationType) {
        final EventScope scope = data.getScope();
        // Multi-select questions counted with the QUESTIONNAIRE population also take the list
        // path, whatever the scope is.
        if (scope == EventScope.SELECTED_VERANSTALTUNGEN || scope == EventScope.ONE_DEGREE || (frage.hasMultiSelect() && populationType==PopulationType.QUESTIONNAIRE)) {
            // A copy of the course list with the excluded courses removed, so the set itself stays
            // unchanged.
            List<Course> entries = new ArrayList<>(data.getCourses());
            if (excludedEntries != null) {
                entries.removeAll(excludedEntries);
            }
            // Number questions whose format string is a standalone pattern get a decimal-scaled
            // result; all other questions get a distribution.
            if (frage.isNumber() && Strings.isStandalonePattern(frage.getFormatString(language))) {
                return DecimalScaledResult.forCourses(entries, context, frage, null, fineness, dataProvider, language, populationType, resultFilters);
            } else {
                return QuestionDistribution.createForList(entries, context, frage, null, fineness, dataProvider, language, populationType, resultFilters);
            }
        } else {
            if (frage.isNumber() && Strings.isStandalonePattern(frage.getFormatString(language))) {
                // On the single-course path, the scope and the excluded courses are passed through
                // instead of a list.
                return DecimalScaledResult.forCourse(data.getFirstCourse(), frage, scope, null, false, dataProvider, language, excludedEntries, fineness);
            } else {
                return QuestionDistribution.createWithOptions(data.getFirstCourse(), frage, scope, null, false, dataProvider, language, excludedEntries, fineness);
            }
        }
    }


    @Override
    protected NumberQuestionStatistics createNumberStatsFor(Person context, Frage frage, Language language) {
        // Rejects non-number questions with IllegalArgumentException before any computation.
        if (!frage.isNumber()) {
            throw new IllegalArgumentException("Programming error. Question must be number question, but is " +
                    frage.getTypeLabel());
        }

        final EventScope scope = data.getScope();
        if (scope == EventScope.SELECTED_VERANSTALTUNGEN || scope == EventScope.ONE_DEGREE) {
            // The list path uses every course in data, without removing the excluded ones.
            return NumberQuestionStatistics.createFromList(data.getCourses(), frage, dataProvider, language, null);
        } else {
            return NumberQuestionStatistics
                    .createFromSingleDefault(data.getFirstCourse(), frage, dataProvider, language, scope);
        }
    }
    
    @Override
    protected DecimalScaledQuestionResult createNumberSummaryFor(Person context, Frage frage, Language language) {
        if (!frage.isNumber()) {
            throw new IllegalArgumentException("Programming error. Question must be number question, but is " +
                    frage.getTypeLabel());
        }

        final EventScope scope = data.getScope();
        if (scope == EventScope.SELECTED_VERANSTALTUNGEN || scope == EventScope.ONE_DEGREE) {
            return DecimalScaledQuestionResult.createFromList2(data.getCourses(), frage, dataProvider, language, null);
        } else {
            return DecimalScaledQuestionResult
                    .createWithOptions(data.getFirstCourse(), frage, dataProvider, language, scope);
        }
    }


    @Override
    protected NumberQuestionStatistics createNumberStats(Frage frage, Language language) {
    	// The selection check comes first, so a non-number question with no selection yields null
    	// rather than the exception.
    	if(selection==null)return null;
        if (!frage.isNumber()) {
            throw new IllegalArgumentException("Programming error. Question must be number question, but is " +
                    frage.getTypeLabel());
        }

        final NumberQuestionStatistics statsAll = NumberQuestionStatistics
                .createFromSingleDefault(data.getFirstCourse(), frage, BaseEvalData.withFallback(dataProvider), language, selection);
        return statsAll;
    }

    @Override
    DecimalScaledQuestionResult createNumberSummary(Frage frage, Language language) {
    	if(selection==null)return null;
        return DecimalScaledQuestionResult.createWithOptions(this.data.getFirstCourse(), frage, BaseEvalData.withFallback(this.dataProvider), language, selection);
    }


    @Override
    protected DataSet createDateChart(Frage frage, Language language) {
    	if(selection==null)return null;
        // No question type check is made here, unlike in createDateChartFor.
        return DateQuestionResult.createWithDefaultOptions(data.getFirstCourse(), frage, BaseEvalData.withFallback(dataProvider), language, selection);
    }

    @Override
    protected DataSet createDateChartFor(Person context, Frage frage, Language language) {
        if (!frage.isDate()) {
            throw new IllegalArgumentException(
                    "Programming error. Question must be date question, but is " + frage.getTypeLabel());
        }

        final EventScope scope = data.getScope();
        if (scope == EventScope.SELECTED_VERANSTALTUNGEN || scope == EventScope.ONE_DEGREE) {
            return DateQuestionResult.createFromList(data.getCourses(), frage, dataProvider, language, null);
        } else {
            return DateQuestionResult.createWithDefaultOptions(data.getFirstCourse(), frage, dataProvider, language, scope);
        }
    }

    @Override
    protected boolean isLecturerQuestion(FragenkatalogQuestionCatalog survey) {
        // Always true, so QuestionFilter.acceptsSurvey accepts every survey for this renderer.
        return true;
    }
}
