/*
 * Checkbox column of the user table that shows and sets whether a user coordinates areas. Each
 * per-row decision goes through UserEditor.getAreaChangeError for the logged-in user and the row's
 * user. A non-null message disables the checkbox, blocks editing of that cell and becomes the cell
 * text. The column as a whole is editable only in coordinator mode.
 */
package SourceFile;

import javax.swing.table.TableCellRenderer;

/**
 * Flags a user as an Area coordinator or not.
 */
class CoordinatorAreaColumn extends TableColumn2 {
    
    final UserTableModel model;
    
    CoordinatorAreaColumn(UserTableModel model) { this.model = model; }
    
    public Boolean getValue77(int i) { return this.model.getUser(i).isFachCoordination(); }
    
    @Override
    public String getName3() { return Messages.getString("tablemodeluser.coordinator.area", new Object[0]); }
    
    @Override
    public TableCellRenderer getRenderer(int row) {
        String error = UserEditor.getAreaChangeError(Application.getUser(), this.model.getUser(row));
        if (error!=null) return new DisabledCheckBoxRenderer(error);
        else return super.getRenderer(row);
    }

    @Override
    public boolean isEditable() { return this.model.coordinatorMode; }

    @Override
    public boolean isCellEditable(int row) {
        return UserEditor.getAreaChangeError(Application.getUser(), this.model.getUser(row)) == null;
    }

    @Override
    protected Class<Boolean> getType() { return Boolean.class; }

    public void setValue(Boolean value, int i) {
        this.model.getUser(i).setFachCoordination(value.booleanValue());
        // Ticking the box also gives the user the MANAGE role. Unticking clears only the flag and
        // leaves the role as it was.
        if (value) this.model.getUser(i).setRole(AreaRole.MANAGE);
    }
    
    public String getText(int row, Boolean current) {
        return UserEditor.getAreaChangeError(Application.getUser(), this.model.getUser(row));
    }
    
    @Override
    public String getText(int row, Object value) {
        return this.getText(row, (Boolean)value);
    }

    @Override
    public void setValueAt(Object value, int i) { this.setValue((Boolean)value, i); }

    @Override
    public Object getValue(int i) { return getValue77(i); }
    
}
