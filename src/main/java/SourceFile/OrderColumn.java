/*
 * Editable integer column that shows and sets each row's order value in a FileTableModel. Unlike
 * the other columns, it reads rows through rowAt and declares editability per cell through
 * isCellEditable, here true for every row.
 */
package SourceFile;

public class OrderColumn extends TableColumn2 {
    final FileTableModel model;

    protected OrderColumn(FileTableModel model) {
        this.model = model;
    }

    @Override
    protected Class<Integer> getType() {
        return Integer.class;
    }

    @Override
    protected boolean isCellEditable(int rowIndex) {
        return true;
    }

    public Integer getOrder(int row) {
        return model.rowAt(row).getOrder();
    }

    /**
     * Writes the new value straight to the row without validation; the cast in setValue expects
     * the editor to deliver an Integer.
     */
    public void setOrder(Integer order, int rowIndex) {
        model.rowAt(rowIndex).setOrder(order);
    }

    @Override
    public String getName3() {
        return "Reihenfolge";
    }

    @Override
    public void setValue(Object aValue, int rowIndex) {
        setOrder((Integer) aValue, rowIndex);
    }

    @Override
    public Object getValue(int rowIndex) {
        return getOrder(rowIndex);
    }
}
