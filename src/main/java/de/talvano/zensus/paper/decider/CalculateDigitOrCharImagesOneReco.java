/*
 * Loads one rec file into a recognized page and, if it holds reco page data, passes it with the
 * stored decider to the subclass's processRecoPage. The file comes from mutable state set through
 * setRecFile, so that call must come before execute. Read failures become an ImportException with
 * a localized message, and an incompatible class version is also logged as severe. The progress
 * callbacks for image loading and calibration are shared here, while the digit and char callbacks
 * are left to the subclasses.
 */
package de.talvano.zensus.paper.decider;

import SourceFile.ImportException;
import SourceFile.Messages;
import SourceFile.DuplexMode;
import SourceFile.ProgressListener2;
import SourceFile.ActionTask;
import SourceFile.RecFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Action for one rec file.
 */
public abstract class CalculateDigitOrCharImagesOneReco extends ActionTask implements ProgressListener2 {

    private static final Logger logger = Logger.getLogger(CalculateDigitOrCharImagesOneReco.class.getName());

    /**
     * Fixed at construction and passed unchanged to every processRecoPage call.
     */
    private final DigitOrCharDecider digitOrCharDecider;

    /**
     * Replaced before each run by the outer task; execute always reads the file that was set last.
     */
    private File recFile;

    /**
     * Create a new instance.
     * @param digitOrCharDecider the decider.
     */
    public CalculateDigitOrCharImagesOneReco(DigitOrCharDecider digitOrCharDecider) {
        this.digitOrCharDecider = digitOrCharDecider;
    }

    /**
     * Call the specific method.
     * @param abstractRecognizedPage the recognized page.
     * @param recFile the rec file.
     * @param digitOrCharDecider the digit or char decider.
     */
    protected abstract void processRecoPage(AbstractRecognizedPage abstractRecognizedPage, File recFile, DigitOrCharDecider digitOrCharDecider);

    /**
     * Set the next rec file
     * @param recFile the rec file.
     */
    public void setRecFile(File recFile) {
        this.recFile = recFile;
    }

    @Override
    public void execute() throws ImportException {
        fireProgress(5, "", Messages.getString("reco.pr.opening.image"));
        AbstractRecognizedPage abstractRecognizedPage;
        try {
            abstractRecognizedPage = RecFile.readRecoPage(recFile);
        } catch (InvalidClassException ex) {
            logger.log(Level.SEVERE, "Incompatible rec file: " + recFile);
            throw new ImportException(Messages.getString("reco.er.incompatible.rec", recFile));
        } catch (ClassNotFoundException | IOException ex) {
            // The cause is not chained; only its message goes into the ImportException text.
            throw new ImportException(Messages.getString("reco.er.could.not.load.rec", recFile, ex.getMessage()));
        }
        // A page without reco page data is skipped silently, with no error and no further
        // progress.
        if (abstractRecognizedPage.isRecoPageData()) {

            processRecoPage(abstractRecognizedPage, recFile, digitOrCharDecider);
        }
    }

    @Override
    public void fireProgressFromLoadedImage(int value) {
        fireProgress(value, "", Messages.getString("reco.pr.loading.image"));
    }

    @Override
    public void fireProgressFromCalibrationReco(int value, String msg) {
        // The calibration message is shown as the detail text under a fixed title.
        fireProgress(value, Messages.getString("reco.pr.analysing.calibration"), msg);
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }
}
