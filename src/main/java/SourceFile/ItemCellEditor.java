package SourceFile;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * The editor. It connects with the {@link TriStateCheckBox} from the renderer
 * and flips the state.
 */
class ItemCellEditor implements TableCellEditor {

    final CellModel owner;
    /**
     * The cell editor listeners; the model's own listeners are not kept here.
     */
    private final EventListenerList listenerList = new EventListenerList();
    private ChangeEvent changeEvent;
    private TriStateCheckBox currentItem;

    ItemCellEditor(CellModel owner) {
        this.owner = owner;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The editor reuses the row's renderer, so editing shows the same checkbox as rendering.
        // That renderer must already exist in the map, or this throws a NullPointerException.
        // currentItem is kept for getCellEditorValue and shouldSelectCell.
        currentItem = owner.renderers.get(row).answerView;
        return owner.renderers.get(row).getTableCellRendererComponent(table, value, isSelected, true, row, column);
    }

    @Override
    public Object getCellEditorValue() {
        // The edited value comes from the checkbox state, not from the value passed to
        // getTableCellEditorComponent.
        return AnswerState.fromState(currentItem.getState());
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        // Only mouse events flip the state; editing started from the keyboard leaves it unchanged.
        // This needs currentItem to have been set by getTableCellEditorComponent first.
        if (anEvent instanceof MouseEvent) {
            currentItem.toggle();
        }
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        // Editing is always accepted; no value is validated here.
        fireEditingStopped();
        return true;
    }

    @Override
    public void cancelCellEditing() {
        fireEditingCanceled();
    }

    /**
     * Notifies all listeners that have registered interest for
     * notification on this event type. The event instance is created lazily.
     *
     * @see EventListenerList
     */
    protected void fireEditingStopped() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // The list holds class and listener pairs, hence the step of 2 and the i + 1 index.
            // One ChangeEvent is created and then reused for both stop and cancel notifications.
            if (listeners[i] == CellEditorListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((CellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
            }
        }
    }

    /**
     * Notifies all listeners that have registered interest for
     * notification on this event type. The event instance is created lazily.
     *
     * @see EventListenerList
     */
    protected void fireEditingCanceled() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CellEditorListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((CellEditorListener) listeners[i + 1]).editingCanceled(changeEvent);
            }
        }
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        listenerList.add(CellEditorListener.class, l);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        listenerList.remove(CellEditorListener.class, l);
    }    
}
