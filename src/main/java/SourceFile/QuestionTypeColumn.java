/*
 * String column of default width 60 naming each row's question type. Questions inside a matrix are
 * reported as the BATTERY type.
 */
package SourceFile;

public class QuestionTypeColumn extends TableColumn2 {

    final QuestionTableModel2 owner;

    protected QuestionTypeColumn(final QuestionTableModel2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public int getDefaultWidth() {
        return 60;
    }

    public String getQuestionTypeText(final int row) {
        final AbstractQuestion<?> question = owner.getItemAt(row);
        // The parent is checked first, so a matrix child's own type name is never shown.
        if (question.hasParent() && question.getParent().isMatrix()) {
            return QuestionType2.BATTERY.toString();
        }
        return question.getQuestionTypeName();
    }

    @Override
    public String getName3() {
        return "Fragetyp";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public Object getValue(final int row) {
        return getQuestionTypeText(row);
    }
}
