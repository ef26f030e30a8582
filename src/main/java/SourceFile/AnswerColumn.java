/*
 * Read-only table column that shows, for each row of the owning dialog's answer list, the answer
 * text with all markup removed.
 */
package SourceFile;

@SuppressWarnings("unchecked")
class AnswerColumn extends TableColumn2 {

    final CodeplanTableModel owner;

    
    AnswerColumn(CodeplanTableModel owner) {
        this.owner = owner;
    }


    @Override
    public String getName3() {
        return "Antwort";
    }


    @Override
    protected Class<String> getType() {
        return String.class;
    }


    /**
     * The row index goes straight into the dialog's rows list, so it must be in range.
     */
    public String getAnswerText(int row) {
        return MarkupFormatter.stripAllMarkup(owner.owner.rows.get(row));
    }
    
    
    @Override
    public Object getValue(int row) {
        return getAnswerText(row);
    }
}
