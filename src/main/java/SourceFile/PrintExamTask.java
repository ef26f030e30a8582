/*
 * Multi-item task that runs one PrintExamJob over every PrintTarget and shows two levels of
 * progress. Each generator job reports into progressForwarder, which passes the progress on to the
 * idle secondary action as the inner bar. The task cannot be cancelled. cleanUp deletes a
 * temporary calibration file once printing is done.
 */
package SourceFile;

import java.util.List;

class PrintExamTask extends MultiItemAction<PrintTarget> {

    @Override
    public void setResultFiles(List<ResultFile> filenames) {
        super.setResultFiles(filenames);
    }

    /**
     * Receives the forwarded progress of each generator job.
     */
    final ActionTask secondaryAction = new IdleSecondaryAction(this);
    private final ProgressListener progressForwarder = new ProgressForwarder(this);
    private final PrintExamJob printJob;
    final PrintExamsActionCreator owner;

    PrintExamTask(PrintExamsActionCreator printExamsActionCreator) {
        owner = printExamsActionCreator;
        printJob = new PrintExamJob(printExamsActionCreator);
        setAction(printJob);
    }

    void cleanUp() {
        printJob.deleteCalibrationFile();
    }

    /**
     * Attached as the progress listener of every generator job by printItemNormal and
     * printItemToFile.
     */
    ProgressListener getProgressListener2() {
        return progressForwarder;
    }

    @Override
    public boolean cancelable() {
        return false;
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DOUBLE;
    }

    @Override
    public ActionTask getSecondaryAction() {
        return secondaryAction;
    }
}
