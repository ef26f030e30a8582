/*
 * Fixed-size string column in the return-rate table that shows, for each row's course, the free
 * attribute at this column's wave index, under the given wave name.
 */
package SourceFile;

class WaveColumn extends TableColumn2 {

    final SurveyResponseTableModel model;
    private int wave;
    private String name;

    WaveColumn(SurveyResponseTableModel model, int wave, String name) {
        this.model = model;
        this.wave = wave;
        this.name = name;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    public String getName3() {
        return name;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getValue(int row) {
        Course course = model.getTarget(row).getTarget();
        return course.getFreeAttribute(wave);
    }

    protected void setWaveValue(String s, int row) {
        Course target = model.getTarget(row).getTarget();
        target.setFreeAttribute(wave, s);
    }

    @Override
    public boolean isCellEditable(int row) {
        // Always false, unlike the survey table's wave column, whose editability follows the
        // model's read-only flag.
        return false;
    }

    @Override
    protected void setRowValue(Object value, int row) {
        setWaveValue((String) value, row);
    }

}
