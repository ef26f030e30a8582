/*
 * Reacts to a column's check box in a TableColumnMenu by asking the owner's table model to show or
 * hide that column to match the box. If the model refuses, the box is flipped back and an error
 * status message is posted. If it accepts, the owner is notified and the owner's column model is
 * then applied to the table model, in that order.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * Toggle listener.
 */
class ColumnToggleListener2 implements ActionListener {

    /**
     * The column
     */
    final TableColumn2 column;

    /**
     * The associated check box.
     */
    final JCheckBoxMenuItem checkBox;

    /**
     * The owner.
     */
    final TableColumnMenu owner;


    /**
     * Holds the menu whose table model and column model are used, the column the box controls, and
     * the box itself.
     */
    ColumnToggleListener2(TableColumnMenu owner,
                          TableColumn2 column, JCheckBoxMenuItem checkBox) {
        this.owner = owner;
        this.column = column;
        this.checkBox = checkBox;
    }

    @Override
    public void actionPerformed(ActionEvent event) {

        // Revert the check box if the column selection was refused
        if (!owner.tableModel.setColumnVisible(column, checkBox.isSelected())) {
            // Swing has already changed the box's selection before this listener runs, so
            // inverting it restores the state the model kept.
            checkBox.setSelected(!checkBox.isSelected());
            MessageBus.dispatch(new StatusMessage(MessageKind.ERROR,
                    Messages.getString("generic.er.colselector.last.col.deselect")));
            return;
        }
        owner.notifyColumnSelectionChanged();

        // Runs only after the selection-change notification, and only when the visibility change
        // was accepted.
        owner.tableModel.applyColumnModel(owner.columnModel);

    }
}
