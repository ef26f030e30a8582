/*
 * Supplies the question selection dialog with data from the main window's session, read on each
 * call, so a session replaced by showData is picked up.
 */
package SourceFile;

class SourceDataSupplier extends QuestionSelectionDialog2 {

    final MainFrame window;
    final MainFrame2 mainFrame;


    SourceDataSupplier(final MainFrame2 mainFrame, MainFrame window) {
        this.mainFrame = mainFrame;
        this.window = window;
    }

    @Override
    protected Questionnaire2 getQuestionList() {
        return window.getSession();
    }
}
