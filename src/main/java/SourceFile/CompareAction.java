/*
 * The action behind the overview page's "Im Vergleich" button. When fired, it calls showQuestion
 * on the page's owner and passes a null SurveyItem2.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CompareAction extends AbstractAction {
    final OverviewPage overviewPage;

    CompareAction(OverviewPage overviewPage, String string) {
        super(string);
        this.overviewPage = overviewPage;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        overviewPage.owner.showQuestion((SurveyItem2) null);
    }
}
