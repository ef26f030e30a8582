/*
 * The action for the "Korrelationen" button on the more-actions page. When fired, it only calls
 * updateView on the page's owner window.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CorrelationAction extends AbstractAction {
    final MoreActionsPage moreActionsPage;

    CorrelationAction(MoreActionsPage moreActionsPage, String string) {
        super(string);
        this.moreActionsPage = moreActionsPage;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        moreActionsPage.owner.updateView();
    }
}
