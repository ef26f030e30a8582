/*
 * Two-table panel that hands the DualTablePanel base its two question translation models as left
 * and right models, under a fixed title.
 */
package SourceFile;

/**
 * Two-table panel for the questions.
 */
public class QuestionListPanel extends DualTablePanel {

    private final QuestionI18nTableModel firstModel;
    private final QuestionI18nTableModel secondModel;

    /**
     * Keeps typed copies of the models so the getters can return them.
     */
    public QuestionListPanel(QuestionI18nTableModel firstModel, QuestionI18nTableModel secondModel) {
        super(firstModel, secondModel);
        this.firstModel = firstModel;
        this.secondModel = secondModel;
    }

    @Override
    protected String getTitle() {
        return "Fragen";
    }

    @Override
    protected TranslationTableModel getLeftModel() {
        return firstModel;
    }

    @Override
    protected TranslationTableModel getRightModel() {
        return secondModel;
    }

}
