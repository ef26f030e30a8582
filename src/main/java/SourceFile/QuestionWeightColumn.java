/*
 * Integer column of the weight ranking table that reads and writes a question's weight through the
 * question's maximum-answers property, rejecting null and negative values; editing is allowed only
 * while the owning model's flag is true.
 */
package SourceFile;

class QuestionWeightColumn extends TableColumn2 {
    final WeightRankingTableModel owner;

    QuestionWeightColumn(WeightRankingTableModel weightRankingTableModel) {
        super();
        owner = weightRankingTableModel;
    }

    @Override
    public int getDefaultWidth() {
        return 10;
    }

    public void setWeight(Integer newValue, int i) {
        AbstractQuestion<?> e = owner.getItemAt(i);
        e.setMaxAnswers(newValue);
    }

    public String validateWeight(int i, Integer newValue) {
        if (newValue == null) return "Das Gewicht muss gesetzt werden.";
        if (newValue < 0) return "Das Gewicht einer Frage kann nicht kleiner 0 sein.";
        // A null result means the weight is valid: 0 and 5 pass, while -1 gets the message above.
        return null;
    }

    @Override
    public boolean isEditable() {
        return owner.flag;
    }

    @Override
    protected Class<Integer> getType() {
        return Integer.class;
    }

    public Integer getWeight(int i) {
        AbstractQuestion<?> e = owner.getItemAt(i);
        return e.getMaxAnswers();
    }

    @Override
    public String getName3() {
        return "Fragegewicht";
    }

    @Override
    public String validateValue(int i, Object o) {
        // The edited value must be an Integer or null, or the cast throws.
        return validateWeight(i, (Integer) o);
    }

    @Override
    public void setValue(Object o, int i) {
        // Writes the value without checking it again; the range check lives only in validateValue.
        setWeight((Integer) o, i);
    }

    @Override
    public Object getValue(int i) {
        return getWeight(i);
    }
}
