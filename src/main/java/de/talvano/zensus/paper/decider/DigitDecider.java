/*
 * Digit recognition for number-recognition answers, shared through one lazily created instance.
 * getInstance prefers a neural-network decider and falls back to an SVM decider when loading the
 * network throws IOException. Subclasses supply classifyDigit. handleDecision cuts out, classifies
 * and moves the image of each still unclassified answer, while extractImages only cuts images out.
 * An area whose gray values are empty marks the answer EMPTY instead.
 */
package de.talvano.zensus.paper.decider;

import SourceFile.HiddenAnswers;
import SourceFile.ImportException;
import SourceFile.LoadedImage;
import SourceFile.PageTransform;
import SourceFile.ProgressListener2;
import SourceFile.RecoData;

import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.model.RecoDigitClass;
import de.talvano.zensus.model.VerifyDigitMarkValue;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoQuestionData;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

public abstract class DigitDecider extends DigitOrCharDecider {

	private static final Logger logger = Logger.getLogger(DigitDecider.class.getName());

	private static final QuestionType[] supportedQuestionTypes = new QuestionType[]{QuestionType.WILDCARD_QUESTION, QuestionType.NUM_RECO_QUESTION, QuestionType.RANKING_QUESTION, QuestionType.FREETEXT_QUESTION};
	/**
	 * Created on the first getInstance call and shared by all later callers.
	 */
	private static DigitDecider instance;


	public static DigitDecider getInstance() {
		if (instance == null) {

			try {
				instance = new NeuralNetworkDigitDecider();
			} catch (IOException e) {
				logger.log(Level.SEVERE, "error loading neural network digit decider -> using SVM decider", e);

				instance = new SvmDigitDecider();
			}
		}

		return instance;
	}


	/**
	 * Both the page-level walk and the block walk in the base class use these four types for
	 * counting and iterating questions.
	 */
	@Override
	protected QuestionType[] getQuestionTypes() {
		return supportedQuestionTypes;
	}


	protected abstract void classifyDigit(final RecoAnswerData a, final DigitOrCharRecoPngFile recoPngFile);

	@Override
	protected void fireProgress(final ProgressListener2 progressContext, final int progress) {
		progressContext.fireProgressFromDigitReco(progress);
	}

	@Override
	protected void handleDecision(final PageTransform transform, final File imageFile, final LoadedImage loadedImage, final RecoQuestionData q) throws ImportException, IOException {
		// Missing-value answer ids are skipped, and only NOT_CLASSIFIED number answers are
		// classified, so answers that already have a class are not redone.
		for (final Integer id : q.getAnswerIds()) {
			if (!HiddenAnswers.isMissingValue(id)) {
				final RecoAnswerData a = q.getAnswer(id);
				if (a.isNumReco() && a.getNumberRecoDigitClass() == RecoDigitClass.NOT_CLASSIFIED) {
					try {
						final DigitOrCharRecoPngFile recoPngFile = extractImage(transform, a, loadedImage, imageFile);

						// Null means the transformed area had zero width or height; the answer
						// then stays NOT_CLASSIFIED.
						if (recoPngFile != null) {
							classifyDigit(a, recoPngFile);

							// Moved after classification, because the target directory depends on
							// the class that was just set.
							moveTmpFiles(a, recoPngFile);
						}
					} catch (EmptyImageException e) {
						// An empty area counts as classified: class EMPTY with the SVM_CLASSIFIED
						// mark.
						a.setNumberRecoDigitClass(RecoDigitClass.EMPTY);
						a.setDigitMarkValue(VerifyDigitMarkValue.SVM_CLASSIFIED);
					}
				}
			}
		}
	}

	@Override
	protected void extractImages(final PageTransform transform, final File imageFile, final LoadedImage loadedImage, final RecoQuestionData q) throws ImportException, IOException {
		for (final Integer id : q.getAnswerIds()) {
			if (!HiddenAnswers.isMissingValue(id)) {
				final RecoAnswerData a = q.getAnswer(id);
				// Unlike handleDecision, this covers every number answer whatever its class, so
				// images of classified answers are written into their class directory.
				if (a.isNumReco()) {
					try {
						extractImage(transform, a, loadedImage, imageFile);
					} catch (EmptyImageException e) {
						a.setNumberRecoDigitClass(RecoDigitClass.EMPTY);
						a.setDigitMarkValue(VerifyDigitMarkValue.SVM_CLASSIFIED);
					}
				}
			}
		}
	}


	@Override
	protected File getClassifyTempDir(final RecoAnswerData a) throws IOException  {
		return RecoData.getClassifyDirFor(a.getNumberRecoDigitClass());
	}

	@Override
	@Nullable
	protected File getClassifyTempDirIfClassified(final RecoAnswerData a) throws IOException {
		// Null for unclassified answers makes extractImage write into the common reco directory.
		final RecoDigitClass dc = a.getNumberRecoDigitClass();
		if (dc != RecoDigitClass.NOT_CLASSIFIED) {
			return RecoData.getClassifyDirFor(dc);
		}
		return null;
	}


}
