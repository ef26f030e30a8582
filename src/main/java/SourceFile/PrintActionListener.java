package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action for starting generation of questionnaires from the active print tab.
 * 
 * 
 */
class PrintActionListener implements ActionListener {

    /** Kind of print job generation. */
    private OutputMode mode;

    /** The view handling the print job generation. */
    private ResultPrintTab tab;
    /**
     * Queried on every click for the active view and the print source.
     */
    final ExamPrintPanel examPrintPanel;

    /**
     * Constructor.
     * 
     * @param mode - kind of print job generation
     */
    PrintActionListener(ExamPrintPanel examPrintPanel, OutputMode mode) {
        this.examPrintPanel = examPrintPanel;
        this.mode = mode;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Clicks are ignored while the active view is not a print tab.
        if (!(examPrintPanel.getActiveView() instanceof ResultPrintTab)) {
            return;
        }

        tab = (ResultPrintTab) examPrintPanel.getActiveView();
        String errorMessage = tab.getDisabledReason();

        // A tab that reports a reason shows it and starts no job.
        if (errorMessage != null) {
            SwingHelpers.showErrorMessage(errorMessage);
            return;
        }

        PrintExamsActionCreator gen = new PrintExamsActionCreator(mode, tab.createGenerator(),
                                                                  examPrintPanel.getPrintSource());
        // The tab is reloaded and the task queued only if printing actually starts; reload may
        // reset the settings through the clear condition.
        if (gen.startPrinting(tab)) {
            tab.reload();
            ActionRunner.enqueueAction(gen.createTask());
        }
    }
}
