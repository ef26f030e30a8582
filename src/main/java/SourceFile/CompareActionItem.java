/*
 * The action behind the "Im Vergleich" button on the more-actions page. It calls showQuestion on
 * that page's owner with a null SurveyItem2.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CompareActionItem extends AbstractAction {
    final MoreActionsPage moreActionsPage;

    CompareActionItem(MoreActionsPage moreActionsPage, String string) {
        super(string);
        this.moreActionsPage = moreActionsPage;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        moreActionsPage.owner.showQuestion((SurveyItem2) null);
    }
}
