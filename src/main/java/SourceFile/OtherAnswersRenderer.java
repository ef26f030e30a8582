/*
 * Configures a row renderer for the other answers ("Sonstiges") of questions, while visibility and
 * filtering are decided by the OtherAnswersRule it creates.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

/**
 * All sonstiges answers to a question.
 */
public class OtherAnswersRenderer extends RowRenderer {
    /**
     * Read directly by OtherAnswersRule; while false the rule hides every question.
     */
    boolean showOther;

    private SummaryPosition placement;

    @Override
    public QuestionRule createSummary(Course current) {
        // Created lazily and kept in answerRenderer, so repeated calls return the same rule.
        if (answerRenderer == null) {
            answerRenderer = new OtherAnswersRule(this);
        }
        return answerRenderer;
    }

    protected boolean acceptsCatalog(FragenkatalogQuestionCatalog catalog) {
        return catalog.getTargetGroup() == TargetGroup.DOZENT;
    }

    @Override
    protected boolean isSupported(Frage q2) {
        return false;
    }

    @Override
    protected String buildQuestionText(QuestionItem2 question, Frage question2) {
        String sonstiges = "Sonstiges-Antworten";
        // Only AFTER or BEFORE placement names the question, as in Sonstiges-Antworten zur Frage
        // "Q"; any other or a null placement gives the bare label.
        if (placement == SummaryPosition.AFTER || placement == SummaryPosition.BEFORE) {
            sonstiges += " zur Frage \"" + question.getText() + "\"";
        }
        return sonstiges;
    }

    public void setShowOther(boolean showOther) {
        this.showOther = showOther;
    }

    public void setPlacement(SummaryPosition placement) {
        this.placement = placement;
    }
}
