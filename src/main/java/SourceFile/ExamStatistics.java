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
        int metaQuestions = valueOrDefault(ExamStructurePerspective::countQuestionsIn, 0);
        String primaryText;
        if (Initializer.isFeatureAllowed(Feature.KLAUS_META_QUESTIONS)) {
            primaryText = Messages.getString("klausstate.questions.and.meta", questions, metaQuestions);
        } else {
            primaryText = Messages.getString("klausstate.questions", questions);
        }
        double percent = valueOrDefault(ScoreCache::scoreRatio, 0.0);
        infoPanel.setLabels(primaryText, Messages.getString("klausstate.points", percent), null);
    }

    /**
     * Falls back to the default when there is no current survey, so the view can update before an
     * exam is loaded.
     */
    private static <N extends Number> N valueOrDefault(Function<Survey, N> mapper, N defaultValue) {
        return Optional.ofNullable(ExamStructurePerspective.getFirstCatalog())
                .map(mapper)
                .orElse(defaultValue);
    }
}
