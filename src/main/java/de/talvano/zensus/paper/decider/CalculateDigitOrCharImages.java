/*
 * Runs one image pass over all rec files in a directory chosen by the subclass, handing each file
 * in turn to one reusable per-file action. For each file it checks for cancellation, reports
 * progress, sets the file on the action and then executes it. A failed load is reported and the
 * loop moves on to the next file.
 */
package de.talvano.zensus.paper.decider;

import SourceFile.MessageBus;
import SourceFile.Messages;
import SourceFile.DuplexMode;
import SourceFile.ImportException;
import SourceFile.ActionTask;
import SourceFile.RecFile;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Base for generation of the digit/char images.
 */
public abstract class CalculateDigitOrCharImages extends ActionTask {

    /**
     * Shared across all files, so setRecFile must come before each execute, which the loop below
     * keeps.
     */
    private final CalculateDigitOrCharImagesOneReco action;

    /**
     * Create a new instance.
     * @param action the calculation action.
     */
    public CalculateDigitOrCharImages(CalculateDigitOrCharImagesOneReco action) {
        this.action = action;
    }

    /**
     * Return the directory.
     * @return the dir to files.
     */
    @NotNull
    protected abstract File getDirectory();

    @Override
    public void execute() {
        fireProgress(5, "", Messages.getString("reco.pr.opening.image"));

        // listFiles gives null when the directory cannot be listed; the task then ends after the
        // opening progress with nothing done.
        final File[] files = getDirectory().listFiles(RecFile.recFileFilter);
        if (files == null) {
            return;
        }
        int processed = 0;
        int all = files.length;
        for (File recFile : files) {
            // Checked before each file, so a cancel takes effect between files, not in the middle
            // of one.
            checkCanceled(Messages.getString("reco.user.canceled"));
            ++processed;
            // Scales to 99 at most, e.g. file 3 of 4 gives 3/4*99 = 74.25, shown as 74; with no
            // files the loop never runs, so there is no division by zero.
            int percent = (int) ((double) processed / all * 99.0);
            fireProgress(percent, Messages.getString("reco.ti.recomany"), Messages.getString("reco.pr.recomany.one.analyse", recFile.getName()));
            action.setRecFile(recFile);
            try {
                action.execute();
            } catch (ImportException ex) {
                // Only ImportException is caught here; any other exception from a file ends the
                // whole loop.
                MessageBus.error(recFile.getName() + ": " + ex.getMessage());
            }
        }
    }

    @Override
    public boolean cancelable() {
        return true;
    }

    @Override
    public ActionTask getSecondaryAction() {
        return action;
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DOUBLE;
    }

}
