/*
 * The action for the "Filtern" button on the more-actions page. Like the overview's filter action,
 * it calls showPageAt on the owner with ONE_GROUP and 2.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FilterActionItem extends AbstractAction {
    final MoreActionsPage moreActionsPage;

    FilterActionItem(MoreActionsPage moreActionsPage, String string) {
        super(string);
        this.moreActionsPage = moreActionsPage;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        moreActionsPage.owner.showPageAt(GroupingType.ONE_GROUP, 2);
    }
}
