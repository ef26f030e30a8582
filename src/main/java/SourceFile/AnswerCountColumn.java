/*
 * Table column that shows, as an Integer under the heading "Antworten", the row count reported by
 * the question at each row of the owning weight ranking model.
 */
package SourceFile;

class AnswerCountColumn extends TableColumn2 {
    final WeightRankingTableModel owner;

    AnswerCountColumn(WeightRankingTableModel weightRankingTableModel) {
        super();
        owner = weightRankingTableModel;
    }

    @Override
    public int getDefaultWidth() {
        return 10;
    }

    public Integer answerCount(int i) {
        AbstractQuestion<?> e = owner.getItemAt(i);
        // The index must address an item of the owner; the count is read directly from that
        // question.
        return e.getRowCount();
    }


    @Override
    public String getName3() {
        return "Antworten";
    }

    @Override
    protected Class<Integer> getType() {
        return Integer.class;
    }

    @Override
    public Object getValue(int i) {
        return answerCount(i);
    }
}
