/*
 * Action listener that, on each event, calls showQuestion on its statement with the main window;
 * it is Statement2's default button action.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowStatementListener implements ActionListener {
    final MainWindow2 handler;
    final Statement2 statement;

    ShowStatementListener(Statement2 statement, MainWindow2 handler) {
        this.statement = statement;
        this.handler = handler;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        statement.showQuestion(handler);
    }
}
