/*
 * Table column showing, for each row of the image comment model, the label of the row's question.
 * getValue goes through getQuestionText, and isSearchable returning false keeps the column out of
 * search.
 */
package SourceFile;

import de.talvano.common.Language;

/**
 * Read-only column with the question text in the canonical language, excluded from search.
 */
class QuestionTextColumn2 extends TableColumn2 {
    final ImageCommentTableModel model;

    QuestionTextColumn2(ImageCommentTableModel model) {
        this.model = model;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    /**
     * Looks up the row's item in the model and takes the label of its question.
     */
    public String getQuestionText(int row) {
        // Always the canonical language, whatever the UI language is.
        return model.itemAt(row).getQuestion().getLabel(Language.CANONICAL_LANGUAGE);
    }

    protected boolean isSearchable() {
        return false;
    }

    @Override
    public String getName3() {
        return "Fragetext";
    }

    @Override
    public Object getValue(int rowIndex) {
        // The cell value is the same text that getQuestionText returns.
        return getQuestionText(rowIndex);
    }
}
