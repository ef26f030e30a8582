/*
 * Walks the questions of a page answer by answer for digit or character recognition. Subclasses
 * supply the question types, the progress channel, the per-question work and the classification
 * directories. The two public final entry points locate and load the image once. They visit the
 * page-level questions of each supported type, then recurse through question blocks and child
 * blocks, spreading progress evenly over the questions. extractImage cuts the transformed answer
 * area out of the image into a png pair, and moveTmpFiles moves that pair into the class directory
 * after classification.
 */
package de.talvano.zensus.paper.decider;

import SourceFile.Application;
import SourceFile.DataException;
import SourceFile.FileCleanup;
import SourceFile.FileNameParts;
import SourceFile.ImportException;
import SourceFile.LoadedImage;
import SourceFile.PageTransform;
import SourceFile.ProgressListener2;
import SourceFile.RecoData;

import de.talvano.common.Stuff;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.DoublePoint;
import de.talvano.zensus.paper.DoubleRectangle;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.RecoQuestionBlockData;
import de.talvano.zensus.paper.RecoQuestionData;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public abstract class DigitOrCharDecider {
	private static final Logger logger = Logger.getLogger(DigitOrCharDecider.class.getName());
	@NonNls
	protected static final String SUFFIX_LARGE_PNG = ".large.png";

	/**
	 * Strips the last two "_"-separated parts, which extractImage appends as question id and
	 * answer id: "scan_q1_3.png" gives "scan_q1_3", then "scan_q1", then "scan". A name with fewer
	 * than two underscores makes substring throw StringIndexOutOfBoundsException.
	 */
	public static String getDigitOrCharFileBasename(final File file) {
		final String filename = FileNameParts.getNameWithoutExtension(file);

		// strips the last two "_"-separated parts of the name
		final String firstPart = filename.substring(0, filename.lastIndexOf("_"));
		final String result = firstPart.substring(0, firstPart.lastIndexOf("_"));

        return result;
	}

	protected abstract QuestionType[] getQuestionTypes();
	protected abstract void fireProgress(final ProgressListener2 progressContext, final int progress);
	protected abstract void handleDecision(final PageTransform transform, final File imageFile, final LoadedImage loadedImage, final RecoQuestionData q) throws ImportException, IOException;
	protected abstract void extractImages(final PageTransform transform, final File imageFile, final LoadedImage loadedImage, final RecoQuestionData q) throws ImportException, IOException;
	protected abstract File getClassifyTempDir(final RecoAnswerData a) throws IOException;
	@Nullable
	protected abstract File getClassifyTempDirIfClassified(final RecoAnswerData a) throws IOException;


	public final void handleDecision(final AbstractRecognizedPage p, final ProgressListener2 progressContext, final int startProgress, final double progressRange, final File imagePath, final String imageFileName) throws ImportException {
		final File imageFile;
		// A given image path is resolved first; only when it yields nothing is the file looked up
		// by name, and if neither works an IllegalStateException is thrown.
		if (imagePath != null) {
			imageFile = Application.getInstance().resolveImageFile(imagePath);
		} else {
			imageFile = null;
		}

		final File finalImageFile;
		if (imageFile != null) {
			finalImageFile = imageFile;
		} else {
			finalImageFile = imageFileName != null ? Application.getInstance().findImageFile(imageFileName) : null;
			if (finalImageFile == null) {
				throw new IllegalStateException("Cannot find imagefile for names " + imagePath + "/" + imageFileName);
			}
		}


		int totalqcount = 0;

		for (final QuestionType t : getQuestionTypes()) {
			totalqcount += p.getQuestionCount(t);
		}

		// Progress per question: a range of 6.0 over 12 questions gives 0.5, so starting at 10 the
		// reported values are 10, 10, 11, 11, and so on, because of the int cast.
		final double scale = progressRange / totalqcount;

		double offset = startProgress;

		// Transform and image are created once and shared by every question on the page and in its
		// blocks.
		final PageTransform transform = p.createYourCoordTransformI();
		try {
			final LoadedImage loadedImage = LoadedImage.getLoadedImageFromFile(finalImageFile);
			for (final QuestionType t : getQuestionTypes()) {
				for (final String qid : p.getQuestionIds(t, false)) {
					fireProgress(progressContext, (int) offset);
					offset += scale;

					final RecoQuestionData q = p.getQuestion(qid);
					handleDecision(transform, finalImageFile, loadedImage, q);
				}
			}



			// Block questions come after the page-level ones and continue from the offset reached
			// so far.
			for (final String blockId : p.getQuestionBlockIds()) {
				final RecoQuestionBlockData block = p.getQuestionBlock(blockId);
				handleDecisionForBlock(block, progressContext, offset, scale, transform, finalImageFile, loadedImage);
			}
		} catch (IOException e) {
			throw new ImportException("Fehler beim Zwischenspeichern eines Bildes", e);
		} catch (DataException e) {
			throw new ImportException(e);
		}
	}


	/**
	 * offset is a copy, so progress added inside a block and its children does not carry back, and
	 * each top-level block starts from the same offset.
	 */
	private void handleDecisionForBlock(final RecoQuestionBlockData block, final ProgressListener2 progressContext, double offset, final double scale, final PageTransform transform, final File imageFile, final LoadedImage loadedImage) throws ImportException, IOException {
		for (final QuestionType t : getQuestionTypes()) {
			for (final String qid : block.getQuestionIds(t, false)) {
				fireProgress(progressContext, (int) offset);
				offset += scale;

				final RecoQuestionData q = block.getQuestion(qid);
				handleDecision(transform, imageFile, loadedImage, q);
			}
		}

		for (final String childBlockId : block.getChildBlockIds()) {
			final RecoQuestionBlockData childBlockData = block.getChildBlock(childBlockId);
			handleDecisionForBlock(childBlockData, progressContext, offset, scale, transform, imageFile, loadedImage);
		}
	}




	public final void extractImages(final AbstractRecognizedPage p, final ProgressListener2 progressContext, final int startProgress, final double progressRange, final File imagePath) throws ImportException {

		// Unlike handleDecision, there is no lookup by file name, and an image that the page does
		// not cover is deleted before failing.
		final File imageFile = Application.getInstance().resolveImageFile(imagePath);

		if (!p.coversImage(imageFile)) {
			FileCleanup.delete(imageFile);
			throw new ImportException("Konnte Bilddatei nicht finden");
		}


		int totalqcount = 0;

		for (final QuestionType t : getQuestionTypes()) {
			totalqcount += p.getQuestionCount(t);
		}

		final double scale = progressRange / totalqcount;

		double offset = startProgress;

		final PageTransform transform = p.createYourCoordTransformI();
		try {
			final LoadedImage loadedImage = LoadedImage.getLoadedImageFromFile(imageFile);
			for (final QuestionType t : getQuestionTypes()) {
				for (final String qid : p.getQuestionIds(t, false)) {
					fireProgress(progressContext, (int) offset);
					offset += scale;

					final RecoQuestionData q = p.getQuestion(qid);
					extractImages(transform, imageFile, loadedImage, q);
				}
			}



			for (final String blockId : p.getQuestionBlockIds()) {
				final RecoQuestionBlockData block = p.getQuestionBlock(blockId);
				extractImagesForBlock(block, progressContext, offset, scale, transform, imageFile, loadedImage);
			}
		} catch (IOException e) {
			throw new ImportException("Fehler beim Zwischenspeichern eines Bildes", e);
		} catch (DataException e) {
			throw new ImportException(e);
		}
	}


	private void extractImagesForBlock(final RecoQuestionBlockData block, final ProgressListener2 progressContext, double offset, final double scale, final PageTransform transform, final File imageFile, final LoadedImage loadedImage) throws ImportException, IOException {
		for (final QuestionType t : getQuestionTypes()) {
			for (final String qid : block.getQuestionIds(t, false)) {
				fireProgress(progressContext, (int) offset);
				offset += scale;

				final RecoQuestionData q = block.getQuestion(qid);
				extractImages(transform, imageFile, loadedImage, q);
			}
		}

		for (final String childBlockId : block.getChildBlockIds()) {
			final RecoQuestionBlockData childBlockData = block.getChildBlock(childBlockId);
			extractImagesForBlock(childBlockData, progressContext, offset, scale, transform, imageFile, loadedImage);
		}
	}




	/**
	 * extracts the checkbox area of the answer from the image into png files
	 *
	 * @return the png files, or null if the area is empty
	 */
	protected final DigitOrCharRecoPngFile extractImage(final PageTransform transform, final RecoAnswerData a, final LoadedImage loadedImage, final File imageFile) throws ImportException, EmptyImageException, IOException {
		// A failure to get the reco directory is logged and wrapped in an ImportException.
		final File digitTempDir;
		try {
			digitTempDir = RecoData.getRecoDir();
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not create temp dir", e);
			throw new ImportException(e);
		}

		final File targetDir;
		// An answer that is already classified writes straight into its class directory; otherwise
		// the common reco directory is used.
		final File classifieDir = getClassifyTempDirIfClassified(a);
		if (classifieDir != null) {
            targetDir = classifieDir;
		} else {
			targetDir = digitTempDir;
		}


		// Name pattern imageName_questionId_answerId, which getDigitOrCharFileBasename reverses.
		final String baseName = FileNameParts.getNameWithoutExtension(imageFile)
				+ "_" + a.getQuestionId() + "_" + a.getId();

		final Point[] points = {new Point(), new Point(), new Point(), new Point()};
		final DoubleRectangle r = a.getCheckboxArea();

		final File outFile = new File(targetDir, baseName + ".png");
		final File largeFile = new File(targetDir, baseName + SUFFIX_LARGE_PNG);

		transform.transformRect(r, points);

		final DoublePoint pointInImage = new DoublePoint(points[0].x, points[0].y);
		final DoublePoint pointInImage2 = new DoublePoint(points[1].x, points[1].y);
		final DoublePoint pointInImage3 = new DoublePoint(points[2].x, points[2].y);
		final DoublePoint pointInImage4 = new DoublePoint(points[3].x, points[3].y);

		// The four points are taken in ring order, so the two widths are opposite sides and the
		// larger one is kept: sides 40 and 42 give 42. The heights are handled the same way.
		final int w = (int) points[0].distance(points[1]);
		final int w2 = (int) points[2].distance(points[3]);

		final int w3 = Math.max(w2, w);

		final int h = (int) points[1].distance(points[2]);
		final int h2 = (int) points[0].distance(points[3]);

		final int h3 = Math.max(h2, h);

		// A degenerate area yields null and writes no files.
		if (w3 > 0 && h3 > 0) {
			final int[][] theOut = RecoPageData.calculateGrayValues(points, pointInImage, pointInImage2, pointInImage3, pointInImage4, w3, h3, loadedImage, 20);

			// Callers catch this and mark the answer EMPTY.
			if (theOut == null) {
				throw new EmptyImageException();
			}

			// Only when either png file is missing is invoke called on the new object, whose
			// result is then returned.
			if ((outFile.exists() && largeFile.exists())) {
				return new DigitOrCharRecoPngFile(outFile, largeFile, w3, h3, theOut);
			} else {
				return new DigitOrCharRecoPngFile(outFile, largeFile, w3, h3, theOut).invoke();
			}
		} else {
			return null;
		}
	}

	/**
	 * The target comes from the answer's current class, so this must follow classification; both
	 * files keep their names, and an IOException is wrapped.
	 */
	protected final void moveTmpFiles(final RecoAnswerData a, final DigitOrCharRecoPngFile recoPngFile) throws ImportException {
		try {
			final File targetDir = getClassifyTempDir(a);

			Stuff.moveFile(recoPngFile.getOutFile(), new File(targetDir, recoPngFile.getOutFile().getName()));
			Stuff.moveFile(recoPngFile.getLargeFile(), new File(targetDir, recoPngFile.getLargeFile().getName()));

		} catch (IOException e) {
			throw new ImportException(e);
		}
	}


}
