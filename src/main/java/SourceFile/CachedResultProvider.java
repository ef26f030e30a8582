/*
 * Supplies, per question and person, the result data sets for a table renderer. In the two
 * computed branches the pair holds the comparison result over the course set at index 0 and the
 * result of the first course at index 1. The constructor records the courses that match none of
 * the result filters. getAnswers leaves those courses out of the comparison and stores each
 * computed array under cacheKey(q, c), so a repeated request is answered from the cache.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.List;

/**
 * Es werden zwei {@link DataSet}s berechnet (Gruppenergebnis und Ergebnis
 * der betrachteten Einrichtung); die Ergebnisse werden zwischengespeichert.
 */
public class CachedResultProvider extends ResultTableRenderer {

    private List<Course> excludedEntries;
    private CourseSet data;
    @SuppressWarnings("FieldCanBeLocal")
    private final Language language;

    /**
     * Collects the courses that match none of the filters. The list stays null when filters is
     * null or every course matches, so every later use must check for null. The filters themselves
     * are only read here and are not kept.
     */
    public CachedResultProvider(CourseSet data, List<ResultFilter> filters, Language language) {
        this.data = data;
        this.language = language;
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

    @Override
    protected DataSet[] getAnswers(Frage q, Person c) {
    	// Population type used only by the unscaled comparison branch. It is QUESTIONNAIRE when
    	// there is no data or no first course; otherwise it is taken from the first course's
    	// evaluation.
    	PopulationType ftype;
    	if(data==null||data.getFirstCourse()==null) ftype = PopulationType.QUESTIONNAIRE;
    	else{
    		Evaluation auswertungstyp = data.getFirstCourse().getEvaluation();
    		ftype = EvalMode.MC_QUESTIONS_POPULATION.getComparisonValue((TextStore) auswertungstyp);
    	}
        // A null question yields the fixed renderer's defaults or an array of two nulls, and
        // nothing is cached for it.
        if (q == null) {
            if (fixedRenderer != null) {
                return fixedRenderer.defaultAnswers();
            }
            return new DataSet[2];
        }
        // A hit skips all of the computation below.
        if (cache.containsKey(cacheKey(q, c))) {
            return cache.get(cacheKey(q,c));
        }
        DataSet[] list;
        if (fixedRenderer != null) {
            list = fixedRenderer.answersFor(q);
        } else if (secondaryScale != null) {
            // With a secondary scale, the comparison is the first course on that scale, with the
            // excluded courses passed along; the order stays comparison first, own result second.
            DataSet primaryChart = QuestionDistribution.create(data.getFirstCourse(), q, primaryScale, null, false, group, language);
            DataSet secondaryChart = QuestionDistribution.createWithOptions(data.getFirstCourse(), q, secondaryScale, null, null, group, language, excludedEntries, null);
            list = new DataSet[] { secondaryChart, primaryChart };
        } else {
            DataSet primaryChart = QuestionDistribution.create(data.getFirstCourse(), q, primaryScale, null, false, group, language);

            // Works on a copy, so removing excluded courses leaves the course set unchanged.
            // Example: courses A, B, C with B excluded give a comparison over A and C.
            List<Course> courses = new ArrayList<>(data.getCourses());
            if (excludedEntries != null) {
                courses.removeAll(excludedEntries);
            }
            // The result filters act on whole courses and are applied through the excluded
            // courses above; no participant rows are filtered.
            DataSet secondaryChart = QuestionDistribution.createForList(courses, null, q, false, null, group, language, ftype, null);
            list = new DataSet[] {secondaryChart, primaryChart };
        }
        cache.put(cacheKey(q, c), list);
        return list;
    }

}
