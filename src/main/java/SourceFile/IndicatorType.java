/*
 * Defines the calculations an indicator type supplies: values and alternative values for single
 * indicators, groups, course lists and course sets, counts, ranks, scores and per-question values.
 * A lazily built registry holds the known types and currently holds only the mean-of-means type.
 * Lookups by code or label fall back to that type when nothing matches. Indicator calls these
 * methods through getType().
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.List;
import java.util.Set;
import java.util.Vector;

public abstract class IndicatorType {

    /**
     * Created on the first getAll call; getAll is synchronized, so concurrent first calls build a
     * single registry.
     */
    private static Vector<IndicatorType> registry = null;
    private Vector<String> nameList = new Vector<>();
    private Vector<String> valueList = new Vector<>();

    /**
     * Never returns null: an unknown code gives the mean-of-means type.
     */
    public static IndicatorType findByCode(String code) {
        for (IndicatorType indicatorType : getAll()) {
            if (indicatorType.getCode().equals(code)) {
                return indicatorType;
            }
        }
        return MeanOfMeansIndicator.getInstance();
    }

    /**
     * Used when a type column is read; an unknown label gives the mean-of-means type, never null.
     */
    public static IndicatorType findByLabel(String label) {
        for (IndicatorType indicatorType : getAll()) {
            if (indicatorType.getLabel().equals(label)) {
                return indicatorType;
            }
        }
        return MeanOfMeansIndicator.getInstance();
    }

    /**
     * Returns the shared registry itself, so any change a caller makes to it is seen by later
     * lookups.
     */
    public static synchronized Vector<IndicatorType> getAll() {
        if (registry == null) {
            registry = new Vector<>();
            registry.add(MeanOfMeansIndicator.getInstance());
        }
        return registry;
    }

    /**
     * The type stored under the code in an imported questionnaire, see {@link #findByCode(String)}.
     */
    public static IndicatorType parse(String code) {
        return findByCode(code);
    }

    public abstract String getCode();

    public abstract String getDescription();

    /**
     * The value written to the type column by Indicator, and read back through findByLabel.
     */
    public abstract String getLabel();

    /**
     * Called by Indicator to compute the value that it then caches.
     */
    public abstract double computeValue(Indicator indicator, Course course, Person person,
                                        EvaluationContext evaluationContext) throws ComputationException;

    public abstract double computeValueForGroup(IndicatorGroup indicatorGroup, List<Course> courses,
                                                Person person) throws ComputationException;

    /**
     * Second result, cached by Indicator as the standard-deviation value next to the main value.
     */
    public abstract double computeAltValue(Indicator indicator, Course course,
                                           Person person, EvaluationContext calculationContext) throws ComputationException;

    public abstract double computeAltGroupValue(IndicatorGroup indicatorGroup, List<Course> courses,
                                                Person person) throws ComputationException;

    /**
     * Same as {@link #computeValueForGroup(IndicatorGroup, List, Person)}.
     */
    public double calculateValue(IndicatorGroup indicatorGroup, List<Course> courses, Person person)
            throws ComputationException {
        return computeValueForGroup(indicatorGroup, courses, person);
    }

    /**
     * Same as {@link #computeAltGroupValue(IndicatorGroup, List, Person)}.
     */
    public double calculateAltValue(IndicatorGroup indicatorGroup, List<Course> courses, Person person)
            throws ComputationException {
        return computeAltGroupValue(indicatorGroup, courses, person);
    }

    @Override
    public String toString() {
        return getCode();
    }

    public abstract int getQuestionCount(Indicator indicator);

    /**
     * Indicator uses this count, together with countValid, as part of its value cache key.
     */
    public abstract int countResponses(Indicator indicator, EvaluationContext evaluationContext);

    public abstract int countValid(Indicator indicator, EvaluationContext evaluationContext);

    /**
     * Reference value and maximum difference are passed in by the caller, as in Indicator.rank and
     * score.
     */
    public abstract int computeRank(Indicator indicator, double value, double sd, EvaluationContext evaluationContext,
                                    Double refValue, Double maxDiff);

    public abstract double computeScore(Indicator indicator, double value, double sd, EvaluationContext evaluationContext,
                                        Double refValue, Double maxDiff);

    /**
     * Group calculations come in value and alternative pairs, for one course key, for a list of
     * courses and for a set of course keys.
     */
    public abstract double computeGroupValue(IndicatorGroup indicatorGroup, TeacherCourseKey course, EventScope eventScope,
                                             boolean isSingleIndicator);

    public abstract double computeGroupSum(IndicatorGroup indicatorGroup, List<Course> courses,
                                           EventScope eventScope);

    public abstract double computeSetValue(IndicatorGroup indicatorGroup, Set<TeacherCourseKey> courses,
                                           TeacherCourseKey courseKey);

    public abstract double computeGroupAlt(IndicatorGroup indicatorGroup, TeacherCourseKey course, EventScope eventScope,
                                           boolean isSingleIndicator);

    public abstract double computeGroupAltSum(IndicatorGroup indicatorGroup, List<Course> courses,
                                              EventScope eventScope);

    public abstract double computeSetAlt(IndicatorGroup indicatorGroup, Set<TeacherCourseKey> courses,
                                         TeacherCourseKey courseKey);

    public abstract double computeQuestionValue(EvaluationContext eventScope, Frage frage, int type, Indicator indicator);

    public abstract double computeQuestionValueFor(EvaluationContext evaluationContext, AbstractQuestion<?> frage,
                                                   int type, Context2 uiContext);
}
