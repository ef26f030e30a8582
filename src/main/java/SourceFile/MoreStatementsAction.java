package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Calls clearView on the owner. It is enabled only while more statements exist than hint slots.
 */
class MoreStatementsAction extends AbstractAction {
    final OverviewPage overviewPage;

    MoreStatementsAction(OverviewPage overviewPage, String string) {
        super(string);
        this.overviewPage = overviewPage;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        overviewPage.owner.clearView();
    }
}
