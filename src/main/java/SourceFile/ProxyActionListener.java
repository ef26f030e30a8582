/*
 * Forwards every action event to the owner's table model by calling apply with the owner's column
 * model; the event itself is not read.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Proxy action listener.
 */
class ProxyActionListener implements ActionListener {
    /**
     * The owner.
     */
    final TableColumnMenu owner;

    ProxyActionListener(TableColumnMenu owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.tableModel.apply(owner.columnModel);
    }
}
