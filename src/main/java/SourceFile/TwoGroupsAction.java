/*
 * The action for the "2 Gruppen im Vergleich" button on the more-actions page. It calls showPageAt
 * on the owner with the TWO_GROUPS grouping and 1.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class TwoGroupsAction extends AbstractAction {
    final MoreActionsPage moreActionsPage;

    TwoGroupsAction(MoreActionsPage moreActionsPage, String string) {
        super(string);
        this.moreActionsPage = moreActionsPage;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        moreActionsPage.owner.showPageAt(GroupingType.TWO_GROUPS, 1);
    }
}
