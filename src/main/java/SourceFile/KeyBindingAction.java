package SourceFile;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * If the answer panel's tableModel contains an AnswerState at the current cell,
 * switch the AnswerState according to the current option. Otherwise, defer to
 * the action previously bound to the keystroke.
 */
// CHECKS:DESIGN:OFF
class KeyBindingAction implements Action {

    private JTable table;
    private CellModel model;
    private Action delegate;
    private Object key;

    /**
     * Creates an action for the given keystroke on the given table.
     *
     * @param table the table to bind to
     * @param model the model providing the current option
     * @param keystroke the keystroke to take over
     */
    public KeyBindingAction(JTable table, CellModel model, KeyStroke keystroke) {
        this.table = table;
        this.model = model;

        final Object myKey = findActionKey(table, keystroke);

        // If the keystroke has no binding on the table, nothing is registered and delegate stays
        // null, so this instance is never used.
        if (myKey == null) {
            return;
        }

        bindDelegate(myKey);
        // Assigns table a second time; this has no effect because the same value was set above.
        this.table = table;
    }

    /**
     * Switches the current cell, if possible, and defers to the delegate
     * otherwise.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        boolean didSomething = false;

        // common case: table is registered as source
        if (e.getSource() == table) {
            // write answer state, if there is one.
            final int cellCol = table.getSelectedColumn();
            final int cellRow = table.getSelectedRow();
            // With no selection the row or column is -1, and getValueAt may throw rather than fall
            // back to the delegate.
            final Object target = table.getValueAt(cellRow, cellCol);

            if (target instanceof AnswerState) {
                // flip returns a new state for the model's current option, and the state is
                // written back through setValueAt so the table model sees the change.
                final AnswerState newState = ((AnswerState) target).flip(model.getCurrentOption());
                table.setValueAt(newState, cellRow, cellCol);
                didSomething = true;
            }
        }
        if (!didSomething) {
            delegateEvent(e);
        }
    }

    /**
     * Return the first action key for the given keystroke in any of the
     * following InputMaps: WHEN_FOCUSED, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
     * WHEN_IN_FOCUSED_WINDOW Returns null if there is none.
     */
    private Object findActionKey(JComponent c, KeyStroke keystroke) {
        // Conditions 0 to 2 are JComponent.WHEN_FOCUSED, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT and
        // WHEN_IN_FOCUSED_WINDOW, checked in that order, and the first match wins.
        for (int cond = 0; cond < 3; cond++) {
            final InputMap im = c.getInputMap(cond);

            if (im != null) {
                final Object result = im.get(keystroke);

                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    private void bindDelegate(Object myKey) {
        key = myKey;
        // The delegate must be read before register replaces the ActionMap entry with this
        // instance. Otherwise the delegate would be this action itself.
        delegate = table.getActionMap().get(myKey);

        if (delegate == null) {
            throw new IllegalArgumentException("no Action for action key: " + myKey);
        }
        register();
    }

    public void delegateEvent(ActionEvent e) {
        delegate.actionPerformed(e);
    }

    @SuppressWarnings({"squid:UselessOverridingMethodCheck"})
    @Override
    public void addPropertyChangeListener(PropertyChangeListener p0) {
        delegate.addPropertyChangeListener(p0);
    }

    @Override
    public Object getValue(String key) {
        return delegate.getValue(key);
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public void putValue(String key, Object value) {
        delegate.putValue(key, value);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener p0) {
        delegate.removePropertyChangeListener(p0);
    }

    @Override
    public void setEnabled(boolean newState) {
        delegate.setEnabled(newState);
    }

    public void register() {
        table.getActionMap().put(key, this);
    }
}
