/*
 * Table column showing the type name of each row's question, taken through the model's item at
 * that row.
 */
package SourceFile;

/**
 * Read-only column of the question's type name; unlike the text column it stays searchable.
 */
class QuestionTypeColumn3 extends TableColumn2 {
    final ImageCommentTableModel model;

    QuestionTypeColumn3(ImageCommentTableModel model) {
        this.model = model;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    /**
     * The row index selects the model item, whose question supplies the type name.
     */
    public String getQuestionType(int row) {
        return model.itemAt(row).getQuestion().getTypeName();
    }


    @Override
    public String getName3() {
        return "Fragetyp";
    }

    @Override
    public Object getValue(int rowIndex) {
        return getQuestionType(rowIndex);
    }
}
