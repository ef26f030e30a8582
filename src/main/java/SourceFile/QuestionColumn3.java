/*
 * String column of default width 200 showing each row's question text with all markup stripped.
 * Questions inside a matrix show the matrix source's text instead of their own.
 */
package SourceFile;

public class QuestionColumn3 extends TableColumn2 {

    final QuestionTableModel2 owner;

    protected QuestionColumn3(final QuestionTableModel2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public int getDefaultWidth() {
        return 200;
    }

    public String getQuestionText(final int row) {
        // The row indexes the owner's list directly, so it must lie within the owner's row count.
        final AbstractQuestion<?> question = owner.getItemAt(row);
        final String text;
        // Every question of the same matrix therefore shows one identical text.
        if (question.hasParent() && question.getParent().isMatrix()) {
            text = question.getParent().getMatrixSource().getDisplayText();
        } else {
            text = question.getDisplayText();
        }
        return MarkupFormatter.stripAllMarkup(text);
    }

    @Override
    public String getName3() {
        return "Frage";
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public Object getValue(final int row) {
        return getQuestionText(row);
    }
}
