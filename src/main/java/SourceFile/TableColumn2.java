/*
 * Base class for a table column. Subclasses supply the row value, the name and the value type, and
 * may override hooks for editing, validation, width, tooltips, sorting and rendering. The value
 * type picks the defaults: String columns get a string comparator, Double and Float columns share
 * one number editor, and Boolean columns get a null renderer unless a custom formatter exists. All
 * other columns share one formatting renderer. Equality and hash code both come from getName3.
 */
package SourceFile;

import java.awt.Toolkit;
import java.util.Comparator;
import java.util.logging.Logger;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Represents a column in a table, providing methods for managing and customizing its behavior and appearance.
 *
 * @param <T> the type of data stored in this column
 */
public abstract class TableColumn2<T> {
    private static final Logger logger = Logger.getLogger(TableColumn2.class.getName());

    /**
     * One instance serves every column that has no custom formatter and is not Boolean.
     */
    private static final FormattingCellRenderer defaultRenderer = new FormattingCellRenderer(true);
    private static final NumberCellEditor numberEditor = new NumberCellEditor(2);

    public abstract T getValue(int rowIdx);
    public abstract String getName3();

    /**
     * An edit goes setValue, then setValueAt, then setRowValue. The last one throws unless
     * overridden, so an editable column must override one of these.
     */
    public void setValue(Object object, int rowIdx) {
        setValueAt(object, rowIdx);
    }

    /**
     * Stores an edited value; columns override this, or setRowValue for a typed value.
     */
    protected void setValueAt(Object object, int rowIdx) {
        // The cast is unchecked, so a value of the wrong class only fails where setRowValue uses
        // it as T.
        @SuppressWarnings("unchecked") T val = (T) object;
        setRowValue(val, rowIdx);
    }

    protected void setRowValue(T value, int rowIdx) {
        throw new UnsupportedOperationException();
    }

    public boolean isEditable() {
        return false;
    }
    /**
     * Editability is decided per column by default; a column overrides this to vary it by row.
     */
    protected boolean isCellEditable(int rowIdx) {
        return isEditable();
    }
    protected boolean isSelectable(int rowIdx) {
        return false;
    }
    protected abstract Class<T> getType();

    /**
     * @return an error message if the value may not be stored in the row, null if it may
     */
    protected String validate(int rowIdx, Object value) {
        return null;
    }

    /**
     * Delegates to validate, so overriding either method changes the check.
     */
    protected String validateValue(int rowIdx, Object value) {
        return validate(rowIdx, value);
    }

    protected int getDefaultWidth() {
        return 100;
    }

    /**
     * 0 means unset: any positive value from setWidth overrides getDefaultWidth, and setWidth(0)
     * restores the default of 100.
     */
    private int width = 0;

    protected int getWidth() {
        return this.width > 0 ? this.width : getDefaultWidth();
    }
    protected int getMaxWidth() {
        return -1;
    }
    protected boolean isResizable() {
        return true;
    }

    protected int getScreenWidth() {
        return Toolkit.getDefaultToolkit().getScreenSize().width;
    }

    /**
     * The display text is whatever getTooltip returns for the row, which is null unless a column
     * overrides it.
     */
    public String getText(int rowIdx, Object value) {
        @SuppressWarnings("unchecked") T val = (T) value;
        return getTooltip(rowIdx, val);
    }

    protected String getTooltip(int rowIdx, T value) {
        return null;
    }

    public Comparator<T> getComparator() {
        if (getType().equals(String.class)) {
            return ComparatorUtil.STRING_COMPARATOR;
        }
        return null;
    }

    /**
     * A custom formatter takes priority over the type rules, and each call builds a new renderer
     * for it.
     */
    public TableCellRenderer getRenderer(int colNumber) {
        Formatter customRenderer = getCustomRenderer();
        if (customRenderer != null) {
            return new FormattingCellRenderer(true, customRenderer);
        } else if (getType().equals(Boolean.class)) {
            return null;
        }
        return defaultRenderer;
    }
    public TableCellEditor getEditor(int colNumber) {
        if (getType().equals(Double.class) || getType().equals(Float.class)) {
            return numberEditor;
        }
        return null;
    }

    public boolean isVisible() {
        return true;
    }
    public String getLabel() {
        return getName3();
    }

    /**
     * Columns are compared by name only, not by type or content.
     */
    @Override
    public int hashCode() {
        return getName3().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof TableColumn2)) return false;
        TableColumn2 other = (TableColumn2) obj;
        return Messages.equalsLoosely(getName3(), other.getName3());
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Formatter getCustomRenderer() {
        return null;
    }
}
