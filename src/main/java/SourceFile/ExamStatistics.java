/*
 * Status tile showing exam counts. On each update it reads the question count, the meta-question
 * count and the score ratio from the first catalog, falls back to zero where a value is missing,
 * and writes two formatted lines into its InfoPanel.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Optional;
import java.util.function.Function;

import javax.swing.JComponent;

class ExamStatistics extends ActivatableView {
    private InfoPanel infoPanel;

    public ExamStatistics(LayoutMode mode) {
        infoPanel = new InfoPanel(Messages.getString("klausstate.ti.exam"), mode);
    }

    @Override
    public JComponent createComponent() {
        return infoPanel;
    }

    @Override
    protected void onUpdate() {
        Integer questions = valueOrDefault(KlausApplication::countRelevantQuestions, 0);
        // Both counts default to 0, so unboxing into int never meets a null.
        int metaQuestions = valueOrDefault(ExamStructurePerspective::countQuestionsIn, 0);
        String primaryText;
        // Meta questions appear in the text only when that feature is allowed; otherwise the count
        // is read but not shown.
        if (Initializer.isFeatureAllowed(Feature.KLAUS_META_QUESTIONS)) {
            primaryText = Messages.getString("klausstate.questions.and.meta", questions, metaQuestions);
        } else {
            primaryText = Messages.getString("klausstate.questions", questions);
        }
        double percent = valueOrDefault(ScoreCache::scoreRatio, 0.0);
        infoPanel.setLabels(primaryText, Messages.getString("klausstate.points", percent), null);
    }

    /**
     * Without a designer catalog the mappers count in the exam model itself; the default stands in
     * for a missing value.
     */
    private static <N extends Number> N valueOrDefault(Function<Survey, N> mapper, N defaultValue) {
        return Optional.ofNullable(mapper.apply(ExamStructurePerspective.getFirstCatalog()))
                .orElse(defaultValue);
    }
}
