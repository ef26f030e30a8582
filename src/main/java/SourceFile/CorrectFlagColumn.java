/*
 * A read-only text column that marks the answer rows which count as correct for the editor's
 * current question.
 */
package SourceFile;

class CorrectFlagColumn extends TableColumn2 {
    final ResultEditor context;

    CorrectFlagColumn(ResultEditor context) {
        this.context = context;
    }


    @Override
    public String getName3() {
        return "";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String formatFlag(int rowIndex) {
        String answerId = context.answerKeys.get(rowIndex);
        // The row's answer key is looked up in the question to get an index code, and AnswerState
        // turns that code into a state.
        AnswerState answerState = AnswerState.fromCode(context.question.getAnswerIndex(answerId));

        boolean matches = answerState.matches(true);

        // A state that matches true shows the localized "true" text; every other state leaves the
        // cell empty.
        return matches?
                Messages.getString("generic.true", new Object[0]):"";
    }

    @Override
    protected int getScreenWidth() {
        return 200;
    }

    @Override
    protected int getDefaultWidth() {
        return 200;
    }

    @Override
    public Object getValue(int row) {
        return formatFlag(row);
    }
}
