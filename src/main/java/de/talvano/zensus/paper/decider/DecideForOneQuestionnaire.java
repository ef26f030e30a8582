/*
 * Decides the recognition result for one recognized page and writes it back to its rec file. A
 * caller passes the page and rec file to setCurData, may replace the deciders and flags through
 * the setters, then calls execute. initDeciders fills in any missing decider, and the page is
 * given the deciders and flags. The matching image is then found and loaded, and checkbox, free
 * text and barcode questions are analysed in pdf coordinates. After that come the state decision
 * and, if the application supports them, digit and character recognition. The finally block
 * applies recFilter and writes the page, and undecidedCount holds the per-state counts of the last
 * run.
 */
package de.talvano.zensus.paper.decider;

import SourceFile.Application;
import SourceFile.DataException;
import SourceFile.DetailedException;
import SourceFile.FileCleanup;
import SourceFile.SwingHelpers;
import SourceFile.ImportException;
import SourceFile.ProcessingStage;
import SourceFile.LoadedImage;
import SourceFile.Messages;
import SourceFile.MemoryUtil;
import SourceFile.PerspectiveTransform;
import SourceFile.RecFile;
import SourceFile.RecoCorrectionHandling;
import SourceFile.RecognitionJob;

import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.RecoState;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * recognizes one recofile (does recognition decision)
 */
public class DecideForOneQuestionnaire extends RecognitionJob {
	private static final Logger logger = Logger.getLogger(DecideForOneQuestionnaire.class.getName());
	/**
	 * Target rec file of the page; when null, execute never writes the page.
	 */
	private File recFile;
	/**
	 * Page being decided; execute returns at once while this is null.
	 */
	protected AbstractRecognizedPage curData;
	private RecoStateDecider stateDecider;
	private NeedsCorrectionDecider needsCorrDecider;

	private boolean wildcardHandlingInReco = true;
	private boolean mcHandlingAsError = true;

	/**
	 * When false, the result stays only in memory, reachable through getCurData.
	 */
	private boolean writeOut = true;

	/**
	 * Counts per OType and RecoState from the last execute; null unless dialogs were suppressed.
	 */
	private Map<OType, Map<RecoState, Integer>> undecidedCount;

	@Override
	public void execute() throws ImportException, DataException {
		// Returning before the try also skips recFilter and writing, so nothing is touched.
		if (curData == null) {
			return;
		}

		// Reset so that a count from an earlier run is not returned for this one.
		undecidedCount = null;

		// Progress budget: the state decision gets 6 * 0.8 = 4.8, digit recognition starts at
		// (int) 4.8 = 4 with range 0.6, and character recognition starts at (int) 5.4 = 5 with
		// range 0.6.
		final int steps = 6;

		// Must run before the page is set up, because the deciders are handed to it right below.
		initDeciders();

		final String imageFileName;

		try {
			// Only RecoPageData pages are analysed; other pages go straight to the finally block
			// and are filtered and written unchanged.
			if (curData.isRecoPageData()) {
				final RecoPageData rpd = curData.getRecoPageData();

				// The state decider checks the page before it is attached to it.
				stateDecider.checkCanHandle(rpd);
				rpd.setRecoStateDecider(stateDecider);
				rpd.setNeedsCorrectionDecider(needsCorrDecider);
				rpd.setWildcardHandlingInReco(wildcardHandlingInReco);
				rpd.setMcRefuseAndRegularHandlingAsError(mcHandlingAsError);

				// The same two flags decide later whether the digit and character recognition
				// steps run at all.
				final boolean numVer = Application.isVerificationSupported(ProcessingStage.DIGIT_VERIFICATION);
				final boolean charVer = Application.isVerificationSupported(ProcessingStage.CHAR_VERIFICATION);
				if (numVer) {
					rpd.setDigitDecider(DigitDecider.getInstance());
				}

				if (charVer) {
					rpd.setCharDecider(CharDecider.getInstance());
				}

				final File imageFile;

				imageFileName = curData.getImageFileName();
				if (imageFileName == null) {
					throw new ImportException("Konnte Bilddatei für " + recFile.getName() + " nicht finden.");
				}
				// An image file already set on the job takes precedence over a lookup by file
				// name.
				if (this.imageFile != null) {
					imageFile = this.imageFile;
				} else {
					imageFile = Application.getInstance().findImageFile(imageFileName);
					if (imageFile == null) {
						throw new ImportException("Konnte Bilddatei für " + recFile.getName() + " nicht finden.");
					}
				}

				// An image that the page does not cover is deleted before the import fails.
				if (!curData.coversImage(imageFile)) {
					FileCleanup.delete(imageFile);
					throw new ImportException("Konnte keine gültige Bilddatei für " + recFile.getName() + " nicht finden.");
				}

				final LoadedImage loadedImage = LoadedImage.getLoadedImageFromFile(imageFile, 5, 35, this);

				final int assessmentRangeOffset = 0;
				final double baseDivMax = 0.8;
				// baseDivMax is passed as 0.0 here, so the ranges computed inside analyseRecoPage,
				// such as 0.0 * 0.7, are all zero.
				analyseRecoPage(rpd, loadedImage, assessmentRangeOffset, 0.0);
				rpd.handleRecoStateDecision(this, assessmentRangeOffset, steps * baseDivMax);
				// Cleared once the decision has run, so the page is marked as decided.
				rpd.setNeedsRecoStateDecision(false);

				// Counts are captured only when dialogs are suppressed; otherwise
				// getUndecidedCount stays null.
				if (SwingHelpers.getSuppressDialogs()) {
					undecidedCount = rpd.getCrossStateCount();
				}

				if (numVer) {
					curData.handleNumberRecognition(this, (int) (steps * baseDivMax), steps * 0.1, recFile);
				}
				if (charVer) {
					curData.handleCharRecognition(this, (int) (steps * 0.9), steps * 0.1, recFile);
				}
			}

			// results are written even if the recognition was interrupted
		} finally {
			// Runs for every page, including those that are not RecoPageData.
			if (recFilter != null) {
				recFilter.accept(curData);
			}

			if (writeOut && recFile != null) {
				fireProgress(90, TITLE, Messages.getString("reco.pr.writing.results"));
				writePage(curData);
			}
		}
	}



	/**
	 * analyses the checkbox, free text and barcode questions of the page
	 */
	private void analyseRecoPage(final RecoPageData rpd, final LoadedImage loadedImage, final int assessmentRangeOffset,
			final double baseDivMax) {
		// Maps image corner points onto the pdf reference points, so question areas can be looked
		// up in the scan.
		final PerspectiveTransform imageCoordTransform;
		// a rotated page maps the image corners to the opposite pdf reference points
		if (rpd.isRotated()) {
			imageCoordTransform = new PerspectiveTransform(
					rpd.getImageTL().toAwtPoint(), rpd.getImageTR().toAwtPoint(),
					rpd.getImageBL().toAwtPoint(), rpd.getImageBR().toAwtPoint(),
					rpd.getPdfRefBR(), rpd.getPdfRefBL(),
					rpd.getPdfRefTR(), rpd.getPdfRefTL());
		} else {
			imageCoordTransform = new PerspectiveTransform(
					rpd.getImageTL().toAwtPoint(), rpd.getImageTR().toAwtPoint(),
					rpd.getImageBL().toAwtPoint(), rpd.getImageBR().toAwtPoint(),
					rpd.getPdfRefTL(), rpd.getPdfRefTR(),
					rpd.getPdfRefBL(), rpd.getPdfRefBR());
		}

		final HashMap emptyImageMap;
		// Only a calibration decider supplies an empty-image map; every other decider passes null.
		if (stateDecider instanceof CalibrationRecoStateDecider) {
			emptyImageMap = ((CalibrationRecoStateDecider) stateDecider).getCalibrationData().getEmptyImageMap();
		} else {
			emptyImageMap = null;
		}

		// Checkbox and free text questions use the first 70 % of the range, and barcodes follow at
		// offset + 70 % with 20 %.
		rpd.analyseCheckboxAndFreeTextQuestions(this, loadedImage, assessmentRangeOffset, baseDivMax * 0.7,
				imageCoordTransform, emptyImageMap);

		rpd.analyseBarcodeQuestions(this, loadedImage, imageCoordTransform,
				(int) (assessmentRangeOffset + baseDivMax * 0.7), baseDivMax * 0.2);
	}


	/**
	 * IOException is logged and wrapped; OutOfMemoryError becomes a DetailedException that states
	 * the maximum heap size.
	 */
	protected void writePage(final AbstractRecognizedPage rp) throws ImportException, DetailedException {
		try {
			RecFile.writeRecoPage(recFile, rp);
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "while writing rec file", ex);
			throw new ImportException(Messages.getString("reco.er.could.not.write.file"), ex);
		} catch (OutOfMemoryError ex) {
			throw new DetailedException(Messages.getString("reco.er.oom",  Stuff.formatMemorySize(MemoryUtil.getMaxMemoryMb())));
		}
	}

	@Override
	public String getName() {
		return Messages.getString("reco.ti.recognize.one.page");
	}



	/**
	 * creates the default deciders if none were set
	 */
	private void initDeciders() {
		// can be overwritten by another decider if set
		if (stateDecider == null) {
			// Default: an adaptive decider with correction handling VAL_CORR_ALWAYS.
			stateDecider = new AdaptiveRecoStateDecider(false, RecoCorrectionHandling.VAL_CORR_ALWAYS);
		}

		if (needsCorrDecider == null) {
			needsCorrDecider = NeedsCorrectionDecider.getNewInstance();
		}
	}



	/**
	 * Must be called before execute; both values are stored as given.
	 */
	public void setCurData(final File recfile, final AbstractRecognizedPage currentData) {
		recFile = recfile;
		curData = currentData;
	}

	public void setRecoStateDecider(final RecoStateDecider sd) {
		stateDecider = sd;
	}

	public void setNeedsCorrectionDecider(final NeedsCorrectionDecider he) {
		needsCorrDecider = he;
	}

	public void setWildcardHandlingInReco(final boolean wildcardHand) {
		this.wildcardHandlingInReco = wildcardHand;
	}

	public void setMcHandlingAsError(final boolean mcHandlingAsError) {
		this.mcHandlingAsError = mcHandlingAsError;
	}

	public void setWriteOut(final boolean writeOut) {
		this.writeOut = writeOut;
	}

	public AbstractRecognizedPage getCurData() {
		return curData;
	}



	/**
	 * Null before the first run, or when dialogs were not suppressed during the last run.
	 */
	public Map<OType, Map<RecoState, Integer>> getUndecidedCount() {
		return undecidedCount;
	}


}
