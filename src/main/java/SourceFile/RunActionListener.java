/*
 * On each action event, asks the owner for a fresh action through createColumns and hands it to
 * ActionRunner.execute; the event details are not used.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Executes the action created by the owner.
 */
class RunActionListener implements ActionListener {

    /**
     * The owner.
     */
    final TableColumnMenu owner;

    RunActionListener(TableColumnMenu owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {

        ActionRunner.execute(owner.createColumns());
    }
}
