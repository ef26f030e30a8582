/*
 * A Swing action for the overview page's "alle Aktionen" button. When fired, it calls showStatus
 * on the page's owner window and ignores the event.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AllActionsAction extends AbstractAction {
    final OverviewPage overviewPage;

    AllActionsAction(OverviewPage overviewPage, String string) {
        super(string);
        this.overviewPage = overviewPage;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        overviewPage.owner.showStatus();
    }
}
