/*
 * A navigation listener bound to one more-actions page. It ignores document open and close events.
 * Whenever a page change leaves that exact page (compared by identity), it tells the navigator to
 * close the current document.
 */
package SourceFile;

class MoreActionsListener implements NavigationListener {
    final ViewNavigator nav;
    final MoreActionsPage moreActionsPage;

    MoreActionsListener(MoreActionsPage moreActionsPage, ViewNavigator nav) {
        this.moreActionsPage = moreActionsPage;
        this.nav = nav;
    }

    @Override
    public void documentClosed(QuestionnaireFilter items) {
    }

    @Override
    public void documentOpened(QuestionnaireFilter items) {
    }

    @Override
    public void pageChanged(QuestionPanel2 from, QuestionPanel2 to, boolean programmatic) {
        if (from == moreActionsPage) {
            nav.closeDocument();
        }
    }
}
