/*
 * The action for the overview page's "Filtern" button. When fired, it calls showPageAt on the
 * owner with the ONE_GROUP grouping and 2.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FilterAction extends AbstractAction {
    final OverviewPage overviewPage;

    FilterAction(OverviewPage overviewPage, String string) {
        super(string);
        this.overviewPage = overviewPage;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        overviewPage.owner.showPageAt(GroupingType.ONE_GROUP, 2);
    }
}
