/*
 * The action for the "Kreuztabellen" button on the more-actions page. When fired, it only calls
 * saveState on the page's owner window.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CrosstabAction extends AbstractAction {
    final MoreActionsPage moreActionsPage;

    CrosstabAction(MoreActionsPage moreActionsPage, String string) {
        super(string);
        this.moreActionsPage = moreActionsPage;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        moreActionsPage.owner.saveState();
    }
}
