/*
 * Fixed-size string column that shows, for each course row, the free attribute at this column's
 * wave index, under the title given at construction. Edits write the string back into that same
 * attribute slot. Cells are editable only while the model is not read-only.
 */
package SourceFile;

public class CustomFieldColumn extends TableColumn2 {

    final SurveyTableModel model;
    private String title;
    private int wave;

    CustomFieldColumn(SurveyTableModel model, int wave, String name) {
        this.model = model;
        this.wave = wave;
        title = name;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    public String getName3() {
        return title;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getValue(int row) {
        Course course = model.getRowItem(row);
        return course.getFreeAttribute(wave);
    }

    protected void applyFreeValue(String freeValue, int row) {
        Course course = model.getRowItem(row);
        course.setFreeAttribute(wave, freeValue);
    }

    @Override
    public boolean isCellEditable(int row) {
        return !model.readOnly;
    }

    @Override
    protected void setRowValue(Object value, int row) {
        applyFreeValue((String) value, row);
    }

}
