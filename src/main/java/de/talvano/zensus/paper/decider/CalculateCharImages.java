/*
 * Builds the character images for verification from every rec file in the char-verification status
 * directory. The inherited execute lists those files and hands each one to a single
 * CalculateCharImagesOneReco, which reads the page, attaches the shared CharDecider and asks the
 * page data to create the char images. Progress from loading and char recognition is shown under
 * the char-loading messages, while a digit progress report throws because this pipeline handles
 * chars only.
 */
package de.talvano.zensus.paper.decider;

import SourceFile.Application;
import SourceFile.ProcessingStage;
import SourceFile.Messages;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Generate the character images for verification.
 */
public class CalculateCharImages extends CalculateDigitOrCharImages {

    /**
     * Create a new instance.
     */
    public CalculateCharImages() {
        // One per-file action is built here and reused for every rec file; the base task sets the
        // next file on it before each run.
        super(new CalculateCharImagesOneReco());
    }

    @NotNull
    @Override
    protected File getDirectory() {
        return Application.getInstance().getStatusDirectory(ProcessingStage.CHAR_VERIFICATION);
    }

    @Override
    public String getName() {
        return Messages.getString("reco.ti.chars.loading");
    }

    /**
     * Calculate one file.
     */
    static class CalculateCharImagesOneReco extends CalculateDigitOrCharImagesOneReco {

        CalculateCharImagesOneReco() {
            // The decider is fetched once, when the action is built, so every page processed by
            // this action shares that same CharDecider.
            super(CharDecider.getInstance());
        }

        @Override
        protected void processRecoPage(AbstractRecognizedPage abstractRecognizedPage, File recFile, DigitOrCharDecider digitOrCharDecider) {
            // The decider must be set on the page before createCharImages runs; the cast holds
            // because the base class passes back the decider given in this constructor.
            abstractRecognizedPage.setCharDecider((CharDecider) digitOrCharDecider);
            abstractRecognizedPage.getRecoPageData().createCharImages(this, recFile, 10, 90.0);
        }

        @Override
        public String getName() {
            return Messages.getString("reco.ti.chars.loading");
        }

        @Override
        public void fireProgressFromRecoData(int value) {
            fireProgress(value, Messages.getString("reco.ti.chars.loading"), Messages.getString("reco.ti.chars.load.one"));
        }

        @Override
        public void fireProgressFromDigitReco(int value) {
            // Because the outer file loop catches only ImportException, this unchecked exception
            // is not handled there per file.
            throw new IllegalStateException("should not be used for chars");
        }

        @Override
        public void fireProgressFromCharReco(int value) {
            fireProgress(value, Messages.getString("reco.ti.chars.loading"), Messages.getString("reco.ti.chars.load.one"));
        }
    }
}
