/*
 * Runs after the whole print task: shows the result dialog, deletes any temporary calibration file
 * through the task's cleanUp, then calls runAfterPerspectiveClose with PRINTED. The owner's
 * progressTask must already be set.
 */
package SourceFile;

class PrintFinishListener implements ActionFinishedListener {
    final PrintExamsActionCreator owner;

    PrintFinishListener(PrintExamsActionCreator owner) {
        this.owner = owner;
    }

    @Override
    public void actionFinished() {

        KlausPqResultDialog dialog = new KlausPqResultDialog(Application.getMainFrame());
        dialog.start();
        owner.progressTask.cleanUp();
        Application.runAfterPerspectiveClose(QuestionnaireStorageType.PRINTED);
    }
}
