/*
 * Builds the digit images for verification from every rec file in the digit-verification status
 * directory. The inherited execute lists those files and hands each one to a single
 * CalculateDigitImagesOneReco, which reads the page, attaches the shared DigitDecider and asks the
 * page data to create the digit images. Progress from loading and digit recognition is shown under
 * the digit-loading messages, while a char progress report throws because this pipeline handles
 * digits only.
 */
package de.talvano.zensus.paper.decider;

import SourceFile.Application;
import SourceFile.ProcessingStage;
import SourceFile.Messages;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Generate the digit images for verification.
 */
public class CalculateDigitImages extends CalculateDigitOrCharImages {

    /**
     * Create a new instance.
     */
    public CalculateDigitImages() {
        // One per-file action is built here and reused for every rec file; the base task sets the
        // next file on it before each run.
        super(new CalculateDigitImagesOneReco());
    }

    @NotNull
    @Override
    protected File getDirectory() {
        return Application.getInstance().getStatusDirectory(ProcessingStage.DIGIT_VERIFICATION);
    }

    @Override
    public String getName() {
        return Messages.getString("reco.ti.digits.loading");
    }

    /**
     * Calculate one file.
     */
    static class CalculateDigitImagesOneReco extends CalculateDigitOrCharImagesOneReco {

        CalculateDigitImagesOneReco() {
            // The decider is fetched once, when the action is built, so every page processed by
            // this action shares that same DigitDecider.
            super(DigitDecider.getInstance());
        }

        @Override
        protected void processRecoPage(AbstractRecognizedPage abstractRecognizedPage, File recFile, DigitOrCharDecider digitOrCharDecider) {
            // The decider must be set on the page before createDigitImages runs; the cast holds
            // because the base class passes back the decider given in this constructor.
            abstractRecognizedPage.setDigitDecider((DigitDecider) digitOrCharDecider);
            abstractRecognizedPage.getRecoPageData().createDigitImages(this, recFile, 10, 90.0);
        }

        @Override
        public String getName() {
            return Messages.getString("reco.ti.digits.loading");
        }

        @Override
        public void fireProgressFromRecoData(int value) {
            fireProgress(value, Messages.getString("reco.ti.digits.loading"), Messages.getString("reco.ti.digits.load.one"));
        }

        @Override
        public void fireProgressFromDigitReco(int value) {
            fireProgress(value, Messages.getString("reco.ti.digits.loading"), Messages.getString("reco.ti.digits.load.one"));
        }

        @Override
        public void fireProgressFromCharReco(int value) {
            // Because the outer file loop catches only ImportException, this unchecked exception
            // is not handled there per file.
            throw new IllegalStateException("should not be used for digits");
        }
    }
}
