/*
 * On cancel or on error, this listener returns its participants to
 * KlausApplication.addPerspectivePanels. copyToOutput makes the same call after a successful copy.
 */
package SourceFile;

import de.talvano.common.actions.CancelListener;

import java.util.List;

class PrintCancelListener implements ErrorListener, CancelListener {
    private List<Course> printJobs;

    PrintCancelListener(PrintExamsActionCreator printExamsActionCreator, List printJobs) {
        this.printJobs = printJobs;
    }

    @Override
    public void actionCanceled(String aktion) {
        KlausApplication.addPerspectivePanels(printJobs);
    }

    @Override
    public void actionError(String title, Throwable message) {
        KlausApplication.addPerspectivePanels(printJobs);
    }
}
