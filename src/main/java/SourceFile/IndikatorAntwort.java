/*
 * Builds, for one question and one indicator in one language, the question's label, its option
 * labels and one score per option, computed by the indicator type. The two constructors do the
 * same steps for two question models: scaled questions take their labels from the scale, others
 * take plain values. For scaled questions the option indices are reordered by the scale's optimum
 * before scoring, while the labels keep their own order.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.List;

public class IndikatorAntwort {

    private String label;
    private List<String> values;
    private List<Double> scores;

    public IndikatorAntwort(Frage frage, EvaluationContext context, Indicator indicator, Language lang){
        this.label = frage.getLabel(lang);

        if (frage.isScaled()){
            this.values = frage.getScale().buildOptionValues(lang,true);
        } else {
            this.values = frage.getValues(lang);
        }

        IndicatorType type = indicator.getType();

        this.scores = new ArrayList<>(values.size());

        // Option positions 0 to n-1; for three options this starts as [0,1,2].
        List<Integer> indices = new ArrayList<>(values.size());

        for (int i=0;i<values.size();i++) indices.add(i);

        if (frage.isScaled())
            AnswerRange.sortByOptimum(indices,frage.getScale().getOptimum());

        // Scores are appended in the order of indices, so after sorting, scores.get(k) belongs to
        // option indices.get(k), not necessarily to the k-th label.
        for (Integer i : indices){
            double score = type.computeQuestionValue(context,frage,i,indicator);
            scores.add(score);
        }
    }

    /**
     * Same steps as the first constructor for the AbstractQuestion model; a null range marks an
     * unscaled question.
     */
    public IndikatorAntwort(AbstractQuestion<?> frage, EvaluationContext context, Context2 indicator, Language lang){
        this.label = frage.getTextFor(lang);

        DAnswerRange scale = frage.getRange();

        if (scale != null){
            this.values = scale.getScaleLabels(lang,true);
        } else {
            this.values = frage.getValuesFor(lang);
        }

        IndicatorType type = indicator.getIndicatorType();

        this.scores = new ArrayList<>(values.size());

        List<Integer> indices = new ArrayList<>(values.size());

        for (int i=0;i<values.size();i++) indices.add(i);

        if (scale != null)
            AnswerRange.sortByOptimum(indices,scale.getOptimum());

        for (Integer i : indices){
            double score = type.computeQuestionValueFor(context,frage,i,indicator);
            scores.add(score);
        }
    }

    public String getQuestionText() {
        return label;
    }

    public List<String> getLabels() {
        return values;
    }

    public List<Double> getValues() {
        return scores;
    }
}
