/*
 * Refreshes a RecoPanel once a save job ends, whether it succeeded or failed. It first updates the
 * panel's fetcher and error checker. If the RecognitionJob reports a new path, it moves the
 * panel's current file to that path in each file list. It then reloads and redraws the page and
 * stores the snapshot status for reco page data. Finally it blocks until the selection refresh has
 * run on the event thread. Every step reads or writes the owner's shared fields, so the owner must
 * be fully set up before a save can finish.
 */
package SourceFile;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Errors are handled like success, so the view is always reloaded after a save attempt.
 */
class SaveFinishedListener2 implements ErrorListener, ActionFinishedListener {
    private final RecognitionJob result;
    private final ProcessingStage snapshot;
    final RecoPanel owner;

    SaveFinishedListener2(RecoPanel owner, RecognitionJob result, ProcessingStage snapshot) {
        this.owner = owner;
        this.result = result;
        this.snapshot = snapshot;
    }

    @Override
    public void actionFinished() {
        // Both updates run before any rename below, so they still receive the file under its old
        // name.
        owner.recoFetcher.update(owner.currentFile);
        owner.errorChecker.update(owner.currentFile);
        // A save may have renamed the file; the old name is swapped for the new one in each list,
        // but only in lists that held it. recFiles always gets the new name.
        if (result.getNewFilePath() != null) {
            // update the file path in all file lists
            File oldFile = owner.currentFile;
            owner.currentFile = new File(result.getNewFilePath());
            // remove returns true only if the old file was in the list, so the new name is added
            // only to lists that held it.
            if (owner.pendingFiles.remove(oldFile)) {
                owner.pendingFiles.add(owner.currentFile);
            }
            if (owner.problemFiles.remove(oldFile)) {
                owner.problemFiles.add(owner.currentFile);
            }
            owner.recFiles.remove(oldFile);
            owner.recFiles.add(owner.currentFile);
        }
        // refresh tabs and entries:
        owner.loadCurrentPage();
        owner.pageView.refresh();

        if (owner.currentPage.isRecoPageData()) {
            // The status is saved only for reco page data, after the reload, so it refers to the
            // freshly loaded page.
            owner.saveFileStatus(snapshot);
        }

        // in any case, work on EDT
        try {
            // Blocks until the selection refresh has run on the EDT. Called from the EDT itself,
            // invokeAndWait throws an Error.
            SwingUtilities.invokeAndWait(owner::refreshSelection);
        } catch (InterruptedException | InvocationTargetException e) {
            // Interruption or an exception from refreshSelection is only logged. The method still
            // returns normally.
            RecoPanel.LOG.log(Level.SEVERE, "", e);
        }
    }

    @Override
    public void actionError(String msg, Throwable t) {
        // The message and throwable are ignored.
        actionFinished();
    }
}
