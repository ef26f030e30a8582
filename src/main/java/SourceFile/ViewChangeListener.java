/*
 * Keeps the main frame's menus in step with navigation: a filter document opening or closing is
 * passed to the analysis menu, and each page change re-enables the PDF and Word items, the
 * selection option, the refresh listener and the display controller for the new page.
 */
package SourceFile;

class ViewChangeListener implements NavigationListener {

    final MainFrame2 mainFrame;


    ViewChangeListener(final MainFrame2 mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public void documentOpened(final QuestionnaireFilter doc) {
        mainFrame.analysisMenu.onFilterChanged(doc);
    }

    @Override
    public void documentClosed(final QuestionnaireFilter doc) {
        // The closed document itself is ignored; the menu is simply reset to having no filter.
        mainFrame.analysisMenu.onFilterChanged(null);
    }

    @Override
    public void pageChanged(final QuestionPanel2 currentPage, final QuestionPanel2 previousPage,
                            final boolean documentsShown) {

        // Export is possible only from chart pages, so both export items follow this single check.
        boolean isChartPage = PdfReport.isChartElement(currentPage);
        mainFrame.pdfMenuItem.setEnabled(isChartPage);
        mainFrame.wordMenuItem.setEnabled(isChartPage);


        mainFrame.analysisMenu.setSelectEnabled(currentPage.isCollapsible());

        // Registering null when the page is not a listener or controller stops the menu from
        // acting on the previous page.
        if (currentPage instanceof RefreshListener) {
            mainFrame.analysisMenu.registerListener((RefreshListener) currentPage);
        } else {
            mainFrame.analysisMenu.registerListener(null);
        }

        if (currentPage instanceof DisplayController) {
            mainFrame.analysisMenu.setDisplayController((DisplayController) currentPage);
        } else {
            mainFrame.analysisMenu.setDisplayController(null);
        }

        mainFrame.analysisMenu.validate();
    }

}
