/*
 * Holds one recognized page: top-level questions in a map plus an insertion-ordered id list, and
 * question blocks that nest further questions and blocks, on top of the page metadata kept by the
 * superclass. Lookups such as seekQuestion search the top level first and then descend into
 * blocks. After JSON reading, questions and blocks are re-linked to the page, and version upgrades
 * insert missing block fields or renumber answer ids. Image analysis fills checkbox ratings and
 * decodes barcodes while reporting progress. The correction methods let a corrector toggle answers
 * or override recognized digits, then mark the question's reasons as ignored; needsCorrection
 * weighs those flags against the reasons from needsCorrectionDecider.
 */
package de.talvano.zensus.paper;

import SourceFile.AnnotatedPageView;
import SourceFile.WildcardRecoClass;
import SourceFile.CornerFinder;
import SourceFile.DateUtils2;
import SourceFile.Grid2;
import SourceFile.HiddenAnswers;
import SourceFile.HtmlUtils;
import SourceFile.InputMaskFormatter;
import SourceFile.LoadedImage;
import SourceFile.Messages;
import SourceFile.PageTransform;
import SourceFile.PerspectiveTransform;
import SourceFile.PointCluster;
import SourceFile.ProgressListener2;
import SourceFile.RecFile;
import SourceFile.Strings;
import SourceFile.UnionNode;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.JsonValue;

import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.RecoDigitClass;
import de.talvano.zensus.model.VerifyDigitMarkValue;
import de.talvano.zensus.paper.decider.NeedsCorrectionDecider;
import de.talvano.zensus.paper.image.LoadedImageUsingBitSets;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class RecoPageData extends AbstractRecognizedPage {
	private static final Logger logger = Logger.getLogger(RecoPageData.class.getName());

	/**
	 * Upper clamp for every cell of the map built by calculateGrayValues, and the weight one fully
	 * covered pixel spreads over its neighbours.
	 */
	public static final int MAX_GRAY_VALUE = 255;
	public static final double MAX_GRAY_VALUE_DOUBLE = MAX_GRAY_VALUE;
	public static final int MIN_PAINTED_GRAY_VALUE = 1;
	
	/**
	 * Top-level questions keyed by the full id passed to addQuestion, including any "+piece"
	 * suffix. Questions inside blocks are not stored here.
	 */
	private HashMap<String, RecoQuestionData> questions;

	/**
	 * keeps the insertion order of the question ids added by addQuestion.
	 */
	private LinkedList<String> orderedQuestionIds;

	/**
	 * Top-level blocks only; child blocks are reached through these.
	 */
	private HashMap<String, RecoQuestionBlockData> questionBlocks;
	/**
	 * see {@link #orderedQuestionIds}
	 */
	private LinkedList<String> orderedQuestionBlockIds;

	/**
	 * ensureValuesNotNull creates the collections, so a new page starts with no questions or
	 * blocks.
	 */
	public RecoPageData(PageMetaInformation metaInformation) {
		this.metaInformation = metaInformation;
		ensureValuesNotNull();
	}

	private RecoPageData() {
		// hide empty constructor
	}

	/**
	 * After the fields are read, each top-level question and block is given this page as its owner
	 * again; page-dependent methods such as needsCorrection go through that back reference.
	 */
	@Override
	public void read(Json json, JsonValue jsonData) {
		super.read(json, jsonData);
		for (RecoQuestionData q: questions.values())
			q.setPage(this);
		for (RecoQuestionBlockData qb: questionBlocks.values())
			qb.setPage(this);
	}

	/**
	 * Answer ids are renumbered before the superclass runs its own V4-to-V5 steps.
	 */
	@Override
	protected void postReadFieldsUpdateV4toV5() {
		normalizeAnswerIds();
		super.postReadFieldsUpdateV4toV5();
	}

	/**
	 * Renumbers answers of every question, nested ones included. Answer -2 is parked at -99 for
	 * every type. For multi-selection, single-selection and K-prim questions, each non-negative id
	 * moves up by one, highest first so no move lands on an id that is still occupied. Then -3 is
	 * placed after the top. Example: ids {-3,0,1,2} become {1,2,3} and -3 goes to 2+2=4.
	 */
	void normalizeAnswerIds() {
		// normalize answer ids
		Collection<String> questionIds = getQuestionIds(true);

		for (String questionId : questionIds) {
			RecoQuestionData questionData = getQuestion(questionId);

			// move -2 out of the way first
			if (questionData.getAnswerIds().contains(-2))
				questionData.moveAnswer(-2, -99);

			if (questionData.isMultiSelectionMcQuestion() || questionData.isSingleSelectionQuestion() ||
					questionData.isKPrimQuestion()) {
				// move existing array +1
				List<Integer> answerIds = new ArrayList<>(questionData.getAnswerIds());
				Collections.sort(answerIds);
				Collections.reverse(answerIds);

				for (Integer answerId : answerIds) {
					if ((int)answerId >= 0)
						questionData.moveAnswer(answerId, answerId + 1);
				}

				// and last, -3 goes right after the highest shifted id
				if (questionData.getAnswerIds().contains(-3))
					questionData.moveAnswer(-3, answerIds.get(0) + 2);
			}
		}
	}

	@Override
	protected void preReadFieldsUpdateV3toV4(Json json, JsonValue jsonData) {

		// Walks to the last field of the JSON object, so the two new fields can be appended after
		// it; the object must have at least one field.
		JsonValue cur = jsonData.child();
		while (cur.next() != null)
			cur = cur.next();

		// V3 data has no block fields. Appending an empty "questionBlocks" object and an empty
		// "orderedQuestionBlockIds" array lets the normal reader fill both collections.
		JsonValue questionBlocksValue = new JsonValue(JsonValue.ValueType.object);
		questionBlocksValue.setName("questionBlocks");
		cur.setNext(questionBlocksValue);
		questionBlocksValue.setPrev(cur);
		cur = questionBlocksValue;

		JsonValue orderedQuestionBlockIdsValue = new JsonValue(JsonValue.ValueType.array);
		orderedQuestionBlockIdsValue.setName("orderedQuestionBlockIds");
		cur.setNext(orderedQuestionBlockIdsValue);
		orderedQuestionBlockIdsValue.setPrev(cur);

		super.preReadFieldsUpdateV3toV4(json, jsonData);
	}

	/**
	 * Setting the flag to true wipes the recognized content of every top-level question and of
	 * every block's questions; false only stores the flag.
	 */
	@Override
	public void setNeedsRecoStateDecision(final boolean state) {
		super.setNeedsRecoStateDecision(state);

		if (state) {
			// reset content of all questions
			for (RecoQuestionData q : questions.values())
				q.reset();
			for (RecoQuestionBlockData qb : questionBlocks.values())
				qb.resetQuestions();
		}
	}

	@Override
	public Collection<String> getQuestionBlockIds() {
		// Returns the live ordered list, not a copy.
		return orderedQuestionBlockIds;
	}

	@Override
	public RecoQuestionBlockData getQuestionBlock(String questionBlockId) {
		return seekQuestionBlock(questionBlockId);
	}

	@Override
	public int getQuestionBlockCount(final boolean includeNested) {
		// Counts top-level blocks, plus all nested descendants when requested.
		int res = orderedQuestionBlockIds.size();
		if (includeNested)
			for (RecoQuestionBlockData qb : questionBlocks.values())
				res += qb.getChildBlockCount(true);

		return res;
	}

	@Override
	public RecoQuestionBlockData getQuestionBlockAt(int pos) {
		// pos indexes the top-level blocks in the order they were added.
		return questionBlocks.get(orderedQuestionBlockIds.get(pos));
	}

	@Override
	public void removeQuestionBlock(final RecoQuestionBlockData qbd) {
		// Only detaches a top-level block; a nested block is left in its parent.
		questionBlocks.remove(qbd.getId());
		orderedQuestionBlockIds.remove(qbd.getId());
	}

	@Override
	public void resetQuestions() {
		// Block questions, nested ones included, are gathered before the top-level ones. Each
		// question is emptied and its ignore flag is cleared, so its reasons count again.
		List<String> questionIds = new ArrayList<>();
		for (RecoQuestionBlockData qb : questionBlocks.values())
			questionIds.addAll(qb.getQuestionIds(true));
		questionIds.addAll(new ArrayList<>(questions.keySet()));

		for (String qId: questionIds) {
			final RecoQuestionData q = seekQuestion(qId);
			q.setEmptyState();
			q.setIgnoresNeedsCorrectionReasons(false);
		}
	}

	/**
	 * This method allows us to override the recognition result of
	 * number questions.
	 *
	 * @param id    the question id
	 * @param value the new overriding value, may be null
	 */
	public void setOverrideValue(final String id, final @NonNls String value) {
		// Throws for an unknown id, whether top-level or nested.
		RecoQuestionData question = seekQuestion(id);
		if (question == null)
			throw new IllegalArgumentException("Question ID does not exist!");
		String recoValue;
		// Picks the recognized string to compare against: the date form when the format is a date
		// format, the wildcard form for wildcard questions, and the plain digit string otherwise.
		if (DateUtils2.isValidDateFormat(question.getNumberQuestionFormat()))
			recoValue = question.getDateRecoStringValue();
		else if (question.getType() == QuestionType.WILDCARD_QUESTION)
			recoValue = question.getWildcardRecoStringValue();
		else
			recoValue = question.getNumRecoStringValue();
		// A non-empty value equal to what was recognized stores no override (null). An empty
		// string is stored as an explicit empty override. For example, with "42" recognized, the
		// value "42" stores null and "43" stores "43".
		String recoSubmitValue = (value != null && !value.equals("") && recoValue.equals(value)) ? null : value;

		question.setOverrideValue(recoSubmitValue);

		// The question ignores its correction reasons exactly when an override is stored; an empty
		// override also counts.
		if (recoSubmitValue != null)
			question.setIgnoresNeedsCorrectionReasons(true);
		else
			question.setIgnoresNeedsCorrectionReasons(false);
	}

	/**
	 * Clears all digit marks of a ranking question and marks them
	 * as manually corrected.
	 */
	public void setRankingInvalid(final RecoQuestionData question) {
		// Any type other than a ranking question is left untouched.
		if (question.getType() != QuestionType.RANKING_QUESTION)
			return;

		for (Integer anInt: question.getAnswerIds()) {
			final RecoAnswerData answer = question.getAnswer(anInt);
			answer.setNumberRecoDigitClass(RecoDigitClass.EMPTY);
			answer.setDigitMarkValue(VerifyDigitMarkValue.MANUALLY_CORRECTED);
			setAnswerState(answer, RecoState.EMPTY);
		}
		question.setIgnoresNeedsCorrectionReasons(true);
	}


	/**
	 * Overrides one digit with the digit class for value and records it as hand-corrected.
	 * acceptNumQ then re-validates the whole question, which sets the ignore flag only once every
	 * digit is acceptable. A null answer does nothing.
	 */
	public void setOverrideValue(final RecoQuestionData question, final RecoAnswerData answer,
								 final Integer value) {
		if (answer != null) {
			answer.setNumberRecoDigitClass(RecoDigitClass.findByValue(value));
			answer.setDigitMarkValue(VerifyDigitMarkValue.MANUALLY_CORRECTED);
			setAnswerState(answer, RecoState.EMPTY);
			acceptNumQ(question, false);
		}
	}

	/**
	 * Same as the digit variant, but for one wildcard character.
	 */
	public void setOverrideValue(final RecoQuestionData question, final RecoAnswerData answer,
			final Character value) {
		if (answer != null) {
			answer.setWildcardRecoCharClass(WildcardRecoClass.fromCharacter(value));
			answer.setDigitMarkValue(VerifyDigitMarkValue.MANUALLY_CORRECTED);
			setAnswerState(answer, RecoState.EMPTY);
			acceptNumQ(question, false);
		}
	}

	@Nullable
	public RecoAnswerData getNextDigitOrCharNeedingCorrection(final RecoQuestionData question) {
		// -99 (where normalizeAnswerIds parks answer -2) and -98 are skipped. Digits are checked
		// in ascending id order, so the first one needing correction is returned, or null when
		// none remain.
		List<Integer> answerIds = new ArrayList<>(question.getAnswerIds());
		answerIds.remove((Object) (-99));
		answerIds.remove((Object) (-98));
		Collections.sort(answerIds);
		for (Integer fieldIdInt : answerIds) {
			final RecoAnswerData answer = question.getAnswer(fieldIdInt);
			final VerifyDigitMarkValue markedState =
					answer.getDigitMarkValue();
			if (markedState != null && markedState.needsCorrection())
				return answer;
		}

		return null;
	}

	/**
	 * Returns false when no digit of the question still needs correction, so callers can stop
	 * feeding values.
	 */
	public boolean setNextOverrideValue(final RecoQuestionData question,
	                                    final Integer value) {
		final RecoAnswerData nextAnswer = getNextDigitOrCharNeedingCorrection(question);
		if (nextAnswer != null) {
			setOverrideValue(question, nextAnswer, value);
			return true;
		} else
			return false;
	}


	public boolean setNextOverrideValue(final RecoQuestionData question,
			final Character value) {
		final RecoAnswerData nextAnswer = getNextDigitOrCharNeedingCorrection(question);
		if (nextAnswer != null) {
			setOverrideValue(question, nextAnswer, value);
			return true;
		} else
			return false;
	}

	/**
	 * Covers nested questions too. A freetext lacking point marks gets answer 0 marked. One
	 * lacking a points number gets the override "0" shaped by the question's number format.
	 */
	public void markUmarkedFreetextsAsZero() {
		for (String questionId : collectAllQuestionIds()) {
			RecoQuestionData q = getQuestion(questionId);
			for (NeedsCorrectionReason rawreason : q.getNeedsCorrectionReasons()) {
				if (rawreason == NeedsCorrectionDecider.NO_POINT_MARKS_FOR_FREETEXT)
					setAnswerState(q.getAnswer(0), RecoState.MARKED);
				else if (rawreason == NeedsCorrectionDecider.NO_POINTS_NUMBER_FOR_FREETEXT)
					setOverrideValue(questionId, Strings.formatWithPattern("0", q.getNumberQuestionFormat()));
			}
		}
	}

	/**
	 * Pads the digit parts of the user input with zeros so that all parts of the expected
	 * pattern are filled.
	 *
	 * @param question        the question
	 * @param expected        the expected pattern
	 * @param userInput       the current input
	 * @param updateReference instead of returning the new string, updates the question
	 *                        and returns null.
	 */
	public String padDigitPartsWithZeros(final RecoQuestionData question, final String expected,
	                                     final String userInput, final boolean updateReference) {
		// an empty override value is left as it is
		String potentialOverrideValue = question.getOverrideValue();
		// An empty override is the explicit "nothing entered" value, so it is neither padded nor
		// returned.
		if (potentialOverrideValue != null && potentialOverrideValue.isEmpty())
			return null;

		List<String> patternChunks = Strings.splitPattern(expected);
		Map<Integer, RecoDigitClass> backing = question.getRecoDigitClassMap();
		if (backing == null)
			return null;
		// Digits are matched to '#' positions of the pattern in ascending answer-id order.
		List<Integer> answerIds = new ArrayList<>(backing.keySet());
		Collections.sort(answerIds);

		// True when every digit is EMPTY or INVALID, so there is nothing to pad.
		boolean nothingRead = true;
		for (RecoDigitClass clazz : backing.values()) {
			if (!clazz.equals(RecoDigitClass.EMPTY) &&
					!clazz.equals(RecoDigitClass.INVALID))
				nothingRead = false;
		}

		if (nothingRead) {
			// With updateReference, an unreadable entry becomes an empty override that is then
			// accepted. Otherwise a message text is returned instead of a padded value.
			if (updateReference) {
				question.setOverrideValue("");
				acceptNumQ(question, false);
				return null;
			} else
				return Messages.getString("reco.in.nullorinvalidentry");
		}

		// fieldIdIterator counts '#' positions seen so far; insertShift counts the literal pattern
		// characters before them, so their sum is the character position of a digit in digitField.
		Integer fieldIdIterator = 0, insertShift = 0;
		String digitField = userInput;
		boolean canFill = true;
		List<Integer> emptyDigits = new ArrayList<>();

		// filling is impossible once an empty digit follows a read digit within a chunk
		parsePattern: for (final String patternChunk : patternChunks) {
			// A literal chunk holds no digits; only its length matters for the positions that
			// follow.
			if (!patternChunk.startsWith("#")) {
				insertShift += patternChunk.length();
				continue;
			}

			// Reset per chunk: only empty digits that lead a chunk can be filled with zeros.
			boolean hadDigits = false;

			for (int j = 0; j < patternChunk.length(); ++j) {
				RecoDigitClass recoDigitClass = backing.get(answerIds.get(fieldIdIterator));
				if (!recoDigitClass.equals(RecoDigitClass.EMPTY) &&
						!recoDigitClass.equals(RecoDigitClass.INVALID))
					hadDigits = true;
				else {
					// Without updateReference a '0' is inserted into the returned string. Assuming
					// chunks "##", "," and "##", the digits EMPTY,3,EMPTY,5 and the input "3,5"
					// give "03,5", then "03,05".
					emptyDigits.add(fieldIdIterator);
					if (!updateReference)
						digitField = digitField.substring(0, fieldIdIterator + insertShift) +
							"0" + digitField.substring(fieldIdIterator + insertShift);
					// An empty digit after a read digit in the same chunk cannot be a leading
					// zero, so filling stops and the pattern-split path below runs instead.
					if (hadDigits) {
						canFill = false;
						break parsePattern;
					}
				}

				++fieldIdIterator;
			}
		}

		// With updateReference, each empty digit is overridden with 0 individually, which also
		// marks it as hand-corrected, and the question is accepted once more at the end.
		if (canFill && !emptyDigits.isEmpty()) {
			if (updateReference) {
				for (Integer emptyIndex : emptyDigits) {
					Integer fieldId = answerIds.get(emptyIndex);
					setOverrideValue(question, question.getAnswer(fieldId), 0);
				}
				acceptNumQ(question, false);
				return null;
			} else
				return digitField;
		}

		// Fallback: split the input along the pattern and left-pad each digit part with zeros to
		// the chunk's width, so part "7" of chunk "###" becomes "007". A part that already
		// contains a space makes the method return null.
		String[] answerNumBacking = Strings.splitByPattern(userInput, expected);
		int explodeIndex = 0;
		StringBuilder newUserInput = new StringBuilder();
		for (final String patternChunk : patternChunks) {
			if (!patternChunk.startsWith("#"))
				newUserInput.append(patternChunk);
			else {
				final String explosion = answerNumBacking[explodeIndex++];
				if (explosion.contains(" "))
					return null;
				newUserInput.append(String.format("%1$" + patternChunk.length() + "s", explosion).replace(' ', '0'));
			}
		}
		if (updateReference) {
			question.setOverrideValue(newUserInput.toString());
			acceptNumQ(question, false);
			return null;
		} else
			return newUserInput.toString();
	}

	/**
	 * This method should be called if the digits have been edited completely.
	 * If no invalid marked digits or chars remain and the value matches the expected format,
	 * digits classified as invalid are marked as manually corrected.
	 *
	 * @param question the question
	 * @param forceAnswerFillWithZeros pads the digit parts with zeros if the value does not match the format
	 */
	public void acceptNumQ(final RecoQuestionData question, final boolean forceAnswerFillWithZeros) {
		// Nothing is accepted while a digit or character is still marked invalid.
		if (question.hasInvalidMarkedDigitsOrChars())
			return;

		if (question.getType() == QuestionType.WILDCARD_QUESTION) {
			String expected = question.getNumberQuestionFormat();
			String userInput = question.getWildcardStringValue();
			// An empty entry is stored as an explicit empty override. A non-empty one must pass
			// the IBAN check or match the input mask; otherwise the method returns without
			// accepting.
			if (userInput.isEmpty())
				setOverrideValue(question.getId(), "");
			else if (question.isIbanDe()) {
				if (!InputMaskFormatter.isGermanIban(userInput))
					return;
			} else if (!InputMaskFormatter.matchesFormat(userInput, expected)) {
				return;
			}
		} else if (question.getType() != QuestionType.RANKING_QUESTION) {
			// validate question against (given) expected pattern
			String expected = question.getNumberQuestionFormat();

			// Date formats and questions without a format skip the pattern check.
			if (expected != null && !DateUtils2.isValidDateFormat(expected)) {
				// check strings against expected pattern
				String userInput = question.getNumStringValue();
				if (userInput.isEmpty())
					setOverrideValue(question.getId(), "");
				else if (!Strings.matchesPattern(userInput, expected)) {
					// Padding calls acceptNumQ again with forceAnswerFillWithZeros false, so it
					// cannot recurse further. Even after padding this call returns, and the nested
					// call decides acceptance.
					if (forceAnswerFillWithZeros && !Strings.isStandalonePattern(expected))
						padDigitPartsWithZeros(question, expected, userInput, true);

					// prevent the corrector from submitting something bad
					return;
				}
			}
		}

		// Reached only when the value is acceptable: remaining INVALID digits count as
		// hand-corrected.
		for (Integer digitIndex : question.getAnswerIds()) {
			final RecoAnswerData answer = question.getAnswer(digitIndex);
			if (answer.getNumberRecoDigitClass() == RecoDigitClass.INVALID)
				answer.setDigitMarkValue(VerifyDigitMarkValue.MANUALLY_CORRECTED);
		}
		// A ranking question keeps reporting its reasons; every other type now ignores them.
		if (question.getType() == QuestionType.RANKING_QUESTION)
			question.setIgnoresNeedsCorrectionReasons(false);
		else
			question.setIgnoresNeedsCorrectionReasons(true);
	}

	public String getOverrideValue(final String id) {
		final RecoQuestionData question = seekQuestion(id);
		// Returns null for an unknown question as well as for a question without an override.
		return question == null ? null : question.getOverrideValue();
	}

	private static boolean isAboveThreshold(final PointCluster blob, double threshold) {
		// Strictly greater, so a blob exactly at the threshold counts as small.
		return blob.getCount() > threshold;
	}

	/**
	 * Calculates the gray values for interpolation to return a valid gray map.
	 *
	 * @param wbuffer
	 *            four points used as buffer for the destination corners
	 * @param width
	 *            destination width
	 * @param height
	 *            destination height
	 * @param image
	 *            the source image
	 * @return map dimensions: [width + 2][height + 2], or null if nothing was painted
	 */
	public static int[][] calculateGrayValues (Point[] wbuffer, DoublePoint topleft, DoublePoint topright,
			DoublePoint bottomleft, DoublePoint bottomright, int width, int height, LoadedImage image,
			final int displayXEntryThreshold) {
		// Destination corners of the width x height output, in the order the transform below pairs
		// them with the source corners.
		wbuffer[0].setLocation(0, 0);
		wbuffer[1].setLocation(width, 0);
		wbuffer[2].setLocation(0, height);
		wbuffer[3].setLocation(width, height);

		// The source corners are passed in the order bottomright, bottomleft, topleft, topright,
		// matching destination (0,0), (w,0), (0,h), (w,h). The caller hands in the corners of a
		// page area (y upwards) in transformRect's order, so these are the area's top left, top
		// right, bottom left and bottom right in the image, and the region is mapped upright.
		PerspectiveTransform wtrans = new PerspectiveTransform(wbuffer[0], wbuffer[1],
				wbuffer[2], wbuffer[3], bottomright, bottomleft, topleft, topright);
        // The top-left of the bounding box of the four source corners is the origin of the scanned
        // region.
        int minx = AnnotatedPageView.minXOf(bottomright.toAwtPoint(), bottomleft.toAwtPoint(),
                topleft.toAwtPoint(), topright.toAwtPoint());
        int miny = AnnotatedPageView.minYOf(bottomright.toAwtPoint(), bottomleft.toAwtPoint(),
                topleft.toAwtPoint(), topright.toAwtPoint());

		java.awt.Rectangle imageBounds = new java.awt.Rectangle(minx, miny, width, height);
		// Labels connected dark regions inside the area. The blob statistics give each label a
		// pixel count.
		Grid2 mapping = CornerFinder.buildRegionMap(imageBounds, image, false, null);

		Map<UnionNode, PointCluster> blobStatistics = CornerFinder.collectBlobStats(mapping, imageBounds);
		Set<UnionNode> acceptedBlobs = new HashSet<>();

		// Blob areas grow with the square of the resolution relative to 300 dpi. At 600 dpi the
		// factor is 2, so thresholds and the step size are four times larger.
		final double resolutionCorrectionFactor = image.getResolution() / 300.0;
		final double resolutionCorrectionSquared = resolutionCorrectionFactor * resolutionCorrectionFactor;
		final double minDelta = 2.0 * resolutionCorrectionSquared;
		final double maxXCorrectionFactor = 2.0;

		double threshold = displayXEntryThreshold * resolutionCorrectionSquared;
		int lastBlobCount = -1;
		// raise the threshold until the count of small blobs stops growing; otherwise the initial threshold stays
		for (double candidate = threshold;
				candidate <= displayXEntryThreshold * resolutionCorrectionSquared * maxXCorrectionFactor;
				candidate += minDelta) {
			int blobCount = 0;

			for (final Map.Entry<UnionNode, PointCluster> blobEntry : blobStatistics.entrySet()) {
				final PointCluster statistic = blobEntry.getValue();
				if (!isAboveThreshold(statistic, candidate))
					++blobCount;
			}

			if (blobCount >= 12 && blobCount <= lastBlobCount + 1) {
				threshold = candidate;
				break;
			}
			lastBlobCount = blobCount;
		}

		// Only blobs larger than the chosen threshold are painted; smaller ones count as noise.
		for (final Map.Entry<UnionNode, PointCluster> blobEntry : blobStatistics
				.entrySet())
			if (isAboveThreshold(blobEntry.getValue(), threshold))
				acceptedBlobs.add(blobEntry.getKey());
		if (!acceptedBlobs.isEmpty()) {
			int maxBlobSize = 0;
			for (final Map.Entry<UnionNode, PointCluster> blobEntry : blobStatistics.entrySet())
				if (acceptedBlobs.contains(blobEntry.getKey()))
					maxBlobSize = Math.max(maxBlobSize, blobEntry.getValue().getCount());
			// If even the largest kept blob is under twice the threshold, the area is treated as
			// blank. With threshold 12, a largest blob of 20 pixels is dropped.
			if (maxBlobSize < threshold * 2.0)
				acceptedBlobs.clear();
		}

		// The one-cell margin on each side absorbs the +1 shift and the +1 neighbour used below.
		int[][] grayvalues = new int[width + 2][height + 2];
		boolean allWhite = true;

		Point2D buffer = new Point2D.Double();
		for (int x = 0; x < mapping.getRowCount(); x++) {
			// iteriert ueber jede senkrechte pixel-linie
			for (int y = 0; y < mapping.getColumnCount(); y++) {
				UnionNode blobLabel = mapping.getCell(x, y);
				if (blobLabel == null || !acceptedBlobs.contains(blobLabel)) 
					continue;
				// Set by any painted pixel; if none is painted, null is returned instead of an
				// all-zero map.
				allWhite = false;

				wtrans.transform(x + minx, y + miny, buffer);
				// The cast truncates toward zero, and +1 shifts into the margin. diffX is
				// measured from the truncated coordinate, so it is in [0, 1) for positive
				// coordinates and the bilinear weights stay within 0..1.
				int roundedX = (int)buffer.getX() + 1;
				int roundedY = (int)buffer.getY() + 1;
				double diffX = buffer.getX() - (roundedX - 1);
				double diffY = buffer.getY() - (roundedY - 1);

				// Spreads 255 over the four cells around the transformed point by bilinear
				// weights. Point (3.25, 4.5) puts 95 into cells (4,5) and (4,6) and 31 into (5,5)
				// and (5,6). Each share is truncated separately, so their sum can fall below 255.
				addGrayValue(grayvalues, roundedX, roundedY, (1 - diffX) * (1 - diffY) * MAX_GRAY_VALUE_DOUBLE);
				addGrayValue(grayvalues, roundedX, roundedY + 1, (1 - diffX) * diffY * MAX_GRAY_VALUE_DOUBLE);
				addGrayValue(grayvalues, roundedX + 1, roundedY + 1, diffX * diffY * MAX_GRAY_VALUE_DOUBLE);
				addGrayValue(grayvalues, roundedX + 1, roundedY, diffX * (1 - diffY) * MAX_GRAY_VALUE_DOUBLE);
			}
		}

		// Overlapping pixels can push a cell past 255, so every cell is clamped.
		for (int x=0; x<grayvalues.length; ++x)
			for (int y = 0; y < grayvalues[x].length; ++y)
				grayvalues[x][y] = Math.min(grayvalues[x][y], MAX_GRAY_VALUE);

		if (allWhite)
			return null;
		return grayvalues;
	}

	private static void addGrayValue(int[][] grayvalues, int x, int y, double deltaGrayValue) {
		// Points that transform outside the map are dropped with a warning instead of raising an
		// exception.
		if (x >= 0 && y >= 0 && x < grayvalues.length && y < grayvalues[x].length)
			grayvalues[x][y] += (int)deltaGrayValue;
		else
			logger.log(Level.WARNING, "pixel out of bounds: " + x + ", " + y);
	}


	public void analyseCheckboxAndFreeTextQuestions (final ProgressListener2 progressListener, LoadedImage imageTl,
			int lastProgressbarWeight, double questionProgressbarWeight, PageTransform pageTransform,
			Map<OType, LoadedImageUsingBitSets> imageTransformed) {
		// A single corner buffer is reused by every rating call on this page.
		Point[] corners = fourPoints();
		// questionTotal is only the divisor for progress reporting; offset counts questions rated
		// so far, and blocks continue that count.
		final int checkboxQuestionCount = countCheckboxQuestions(true) +
				getQuestionCount(QuestionType.FREETEXT_QUESTION, true);
		int questionTotal = checkboxQuestionCount;
		for (RecoQuestionData q : questions.values()) {
			QuestionType qType = q.getType();
			if (q.hasCheckboxAnswer() || qType == QuestionType.FREETEXT_QUESTION)
				++questionTotal;
		}
		int offset = 0;

		for (RecoQuestionData q : questions.values()) {
			QuestionType qType = q.getType();
			if (!(q.hasCheckboxAnswer() || qType == QuestionType.FREETEXT_QUESTION))
				continue;

			// OMR handling covers multiple- and single-choice MC questions and freetexts with
			// point fields; other checkbox answers are rated with it off.
			boolean isOMR = q.isMultiSelectionMcQuestion() || q.isSingleSelectionMcQuestion() ||
					RecoQuestionData.isFreetextQuestionWithPointFields(q);
			progressListener.fireProgressFromRecoData(lastProgressbarWeight +
					(int) (questionProgressbarWeight * (offset++) / questionTotal));

			Collection<Integer> answers = q.getAnswerIds();
			for (Integer answerId : answers) {
				RecoAnswerData field = q.getAnswer(answerId);
				calculateRating(imageTl, field, corners, pageTransform, imageTransformed, isOMR);
			}
		}

		// Blocks are rated after all top-level questions. Each call returns the advanced offset so
		// progress keeps rising across blocks.
		for (RecoQuestionBlockData qb : questionBlocks.values())
			offset = analyseCheckboxQuestionsInBlock(qb, corners, offset, questionTotal, progressListener, imageTl, lastProgressbarWeight,
					questionProgressbarWeight, pageTransform, imageTransformed);
	}

	/**
	 * Rates a block's direct questions, then recurses into its child blocks depth-first, and
	 * returns the offset after the last question handled.
	 */
	private int analyseCheckboxQuestionsInBlock (RecoQuestionBlockData qb, Point[] corners, int offset,
	                                             int questionTotal, final ProgressListener2 progressListener,
	                                             LoadedImage imageTl, int lastProgressbarWeight,
												 double questionProgressbarWeight, PageTransform pageTransform,
												 Map<OType, LoadedImageUsingBitSets> imageTransformed) {
		Collection<String> questionIds = qb.getQuestionIds(false);
		for (String qId : questionIds) {
			RecoQuestionData q = qb.getQuestion(qId);
			QuestionType qType = q.getType();
			if (!(q.hasCheckboxAnswer() || qType == QuestionType.FREETEXT_QUESTION))
				continue;

			boolean isOMR = q.isMultiSelectionMcQuestion() || q.isSingleSelectionMcQuestion() ||
					RecoQuestionData.isFreetextQuestionWithPointFields(q);

			progressListener.fireProgressFromRecoData(lastProgressbarWeight +
					(int) (questionProgressbarWeight * offset++ / questionTotal));

			Collection<Integer> answers = q.getAnswerIds();
			for (Integer answerId : answers) {
				RecoAnswerData field = q.getAnswer(answerId);
				calculateRating(imageTl, field, corners, pageTransform, imageTransformed, isOMR);
			}
		}
		questionIds = qb.getChildBlockIds();
		for (String qbId : questionIds)
			offset = analyseCheckboxQuestionsInBlock(qb.getChildBlock(qbId), corners, offset, questionTotal, progressListener,
					imageTl, lastProgressbarWeight, questionProgressbarWeight, pageTransform, imageTransformed);
		return offset;
	}

	/**
	 * Counts questions that have at least one checkbox answer, optionally including all block
	 * levels.
	 */
	private int countCheckboxQuestions(boolean shouldSearchChildren) {
		int res = 0;
		for (RecoQuestionData q: questions.values())
			if (q.hasCheckboxAnswer())
				++res;
		if (shouldSearchChildren) {
			for (RecoQuestionBlockData qb: questionBlocks.values())
				res += qb.countCheckboxQuestions(true);
		}
		return res;
	}

	public void analyseBarcodeQuestions (final ProgressListener2 progressListener, LoadedImage image,
			PageTransform pageTransform, int progressOffset, double questionProgressbarWeight) {
		// The divisor counts barcode questions on all levels. If it is zero there is no barcode
		// question to loop over, so it is never divided by.
		final int barcodeQuestionCount = getQuestionCount(QuestionType.BARCODE_QUESTION, true);
	    final int questionTotal = barcodeQuestionCount;
		// Starts at 1, so the first report already counts the question being decoded.
		int offset = 1;

		Point[] corners = fourPoints();

        Collection<String> qIds = getQuestionIds(QuestionType.BARCODE_QUESTION, false);
        for (String qId: qIds) {
			RecoQuestionData q = getQuestion(qId);
			progressListener.fireProgressFromRecoData(progressOffset +
					(int) (questionProgressbarWeight * offset++ / questionTotal));
			DoubleRectangle area = getTextFieldArea(q.getId());

            RecFile.decodeBarcode(q, image, area, pageTransform, corners);
        }

        for (RecoQuestionBlockData qb: questionBlocks.values()) {
            offset = analyseBarcodeQuestions(qb, corners, offset, barcodeQuestionCount, progressListener,
                    image, pageTransform, progressOffset, questionProgressbarWeight);
        }
    }

    /**
     * Same depth-first walk as the checkbox variant, limited to barcode questions; it returns the
     * offset for the next block.
     */
    public int analyseBarcodeQuestions (RecoQuestionBlockData qb, Point[] corners, int offset,
            int questionTotal, final ProgressListener2 progressListener, LoadedImage imageTl,
            PageTransform pageTransform, int progressOffset, double questionProgressbarWeight) {
        Collection<String> questionIds = qb.getQuestionIds(QuestionType.BARCODE_QUESTION, false);
        for (String qId : questionIds) {
            RecoQuestionData q = qb.getQuestion(qId);

            progressListener.fireProgressFromRecoData(progressOffset +
                    (int) (questionProgressbarWeight * offset++ / questionTotal));

            DoubleRectangle area = getTextFieldArea(q.getId());

            RecFile.decodeBarcode(q, imageTl, area, pageTransform, corners);
        }
        questionIds = qb.getChildBlockIds();
        for (String qbId : questionIds)
            offset = analyseBarcodeQuestions(qb.getChildBlock(qbId), corners, offset, questionTotal, progressListener,
                    imageTl, pageTransform, progressOffset, questionProgressbarWeight);
        return offset;
    }


    
    /**
     * Allows the Corrector to flip the Freetext-Questions checked state
     * @param questionId the question id
     */
    public void correctFree(String questionId) {
        // A freetext that needs correction is first only confirmed as ignored. Only a later call,
        // made when the question no longer needs correction, toggles answer 0's marked state.
        RecoQuestionData question = seekQuestion(questionId);
        if (question.needsCorrection())
        	question.setIgnoresNeedsCorrectionReasons(true);
        else {
        	RecoAnswerData answer = question.getAnswer(0);
	        if (answer.getTextFieldState() == RecoState.MARKED) 
	        	answer.setTextFieldState(RecoState.EMPTY);
	        else
	            answer.setTextFieldState(RecoState.MARKED);
        }
    }
    
    /**
     * Toggles the text field state first. The ignore flag is considered only while the question
     * still needs correction, and never for plain freetext questions.
     */
    public void correctFree(String questionId, int answerId) {
        RecoQuestionData question = seekQuestion(questionId);
        RecoAnswerData answer = question.getAnswer(answerId);
        if (answer.getTextFieldState() == RecoState.MARKED) {
            answer.setTextFieldState(RecoState.EMPTY);
        } else {
            answer.setTextFieldState(RecoState.MARKED);
        }
        if (!question.needsCorrection())
        	return;
        if (question.getType() != QuestionType.FREETEXT_QUESTION) {
        	// Answers without a text field are skipped, as are answers whose text is marked while
        	// their checkbox is not. The ignore flag is set as soon as any other answer is found.
        	for (int singleAnswerId : question.getAnswerIds()) {
        		if (question.getAnswer(singleAnswerId).getTextFieldState() == null)
        			continue;
        		if (question.getAnswer(singleAnswerId).getTextFieldState() == RecoState.MARKED &&
        				!question.getMarkedCheckboxAnswerIds().contains(singleAnswerId))
        			continue;
        		question.setIgnoresNeedsCorrectionReasons(true);
        	}
        }
    }
        
    public boolean isRefuseAnswerMarked(final String questionId) {
    	return getQuestion(questionId).isRefuseAnswerMarked();
    }

    public boolean isSecondaryRefuseAnswerMarked(final String questionId) {
    	return getQuestion(questionId).isSecondaryRefuseAnswerMarked();
    }
    
    /**
     * Allows the corrector to flip the answerId question's checked state
     * @param questionId -
     * @param answerId -
     * @param newState If set, will <b>set</b> the value, otherwise flip.
     */
    public void switchNumQRefuse(String questionId, int answerId, final @Nullable Boolean newState) {
        RecoQuestionData question = seekQuestion(questionId);
        RecoAnswerData answer = question.getAnswer(answerId);
        if (answer != null) {
            // An explicit false, or no explicit state while the answer is marked, clears the mark
            // and makes the question report its reasons again. Every other case marks the answer.
            if ((newState != null && newState.equals(Boolean.FALSE))
                    || (newState == null && answer.getCheckboxState() == RecoState.MARKED)) {
                answer.setCheckboxState(RecoState.EMPTY);
                question.setIgnoresNeedsCorrectionReasons(false);
            } else {
                answer.setCheckboxState(RecoState.MARKED);
            }

            // A marked refuse answer with pending reasons confirms the question. For matrix
            // questions correct(questionId, null) then empties the other answers; that path never
            // calls back here.
            if (question.isRefuseAnswerMarked() && !question.getNeedsCorrectionReasons().isEmpty()) {
            	question.setIgnoresNeedsCorrectionReasons(true);

        		if (question.isMatrixQuestion())
        			correct(questionId, null);
            }
        }
    }
    
    /**
     * answerId null means "reset the whole question"; otherwise the question's kind decides how
     * the one answer is applied.
     */
    public void correct(String questionId, Integer answerId) {
    	// "-4" is the id that markAllCorrected reports as the permutation choice; it cannot be
    	// reset.
    	if (answerId == null && questionId.equals("-4"))
    		return;
    		
        RecoQuestionData question = seekQuestion(questionId);
	    boolean isNumQMatrix = question.isMatrixQuestion() && !question.isNumQMatrixWithoutMatrix();

        if (answerId == null) { //reset all
        	// In exam mode the answers keep their states and only the ignore flag is set.
        	// Missing-value answers of a numeric matrix are never emptied.
        	if (!Initializer.isExamMode()) {
		        for (int ai: question.getAnswerIds()) {
		        	RecoAnswerData answer = question.getAnswer(ai);
		        	if (isNumQMatrix && HiddenAnswers.isMissingValue(ai))
		        		continue;
		        	setAnswerState(answer, RecoState.EMPTY);
		        }
        	}

			if (question.needsCorrection()) {
				question.setIgnoresNeedsCorrectionReasons(true);
			}
        } else if (isNumQMatrix) {
			// A missing-value answer of a numeric matrix behaves as a refuse toggle.
			if (HiddenAnswers.isMissingValue(answerId)) {
				switchNumQRefuse(questionId, answerId, null);
				return;
			}

            // Matrix answer ids are row*10 + digit. Answer 37 selects digit 7 of row 3 and checks
            // ids 30 to 39.
            final int answerIdIdentifier = answerId / 10;
			final int correctAnswerId = answerId % 10; //0 is the first

			boolean anySet = false;

			for (int  i = 0; i < 10; ++i) {
				final RecoAnswerData answer = question.getAnswer(answerIdIdentifier * 10 + i);
				if (answer != null &&correctAnswerId == i) {
					// In a MATRIKEL question, clicking an already marked digit unmarks it. anySet
					// stays false, so the rest of the row is left alone.
					if (question.getType() == QuestionType.MATRIKEL &&
							answer.getCheckboxState() == RecoState.MARKED)
						setAnswerState(answer, RecoState.EMPTY);
					else {
						anySet = true;
					    setAnswerState(answer, RecoState.MARKED);
					}
				}
			}
			// Once a digit is set, every other digit of the same row is emptied, so a row holds at
			// most one mark.
			if (anySet)
				for (int  i = 0; i < 10; ++i) {
					final RecoAnswerData answer = question.getAnswer(answerIdIdentifier * 10 + i);
					if (answer != null &&correctAnswerId != i)
						setAnswerState(answer, RecoState.EMPTY);
				}
        } else if (RecFile.isRecognizable(question)) {
	        // A recognizable question toggles only the clicked answer.
	        RecoAnswerData answer = question.getAnswer(answerId);
	        if (answer.getCheckboxState() == RecoState.MARKED)
		        setAnswerState(answer, RecoState.EMPTY);
			else
		        setAnswerState(answer, RecoState.MARKED);
        } else {
        	Collection<Integer> answerIds;
        	// For freetext questions an answerId between 1 and the answer count is a 1-based
        	// position in the sorted ids; with ids {0,5,7}, answerId 2 selects id 5.
        	if (question.getType() == QuestionType.FREETEXT_QUESTION &&
        			answerId > 0 && answerId <= question.getAnswerIds().size()) {
	        	final List<Integer> modifiableAnswerIds = new ArrayList<>(question.getAnswerIds());
	        	Collections.sort(modifiableAnswerIds);
	        	answerIds = modifiableAnswerIds;
	        	answerId = modifiableAnswerIds.get(answerId - 1);
        	} else
        		answerIds = question.getAnswerIds();

        	// Single choice: the chosen answer is marked and every other answer is emptied.
        	for (int ai: answerIds) {
	        	RecoAnswerData answer = question.getAnswer(ai);
	        	if (ai == answerId)
	        		setAnswerState(answer, RecoState.MARKED);
	        	else
	        		setAnswerState(answer, RecoState.EMPTY);
	        }
        }
    }

    /**
     * Only states the answer actually has (non-null) are changed. In exam mode the text field
     * state is never changed here.
     */
    private static void setAnswerState(final RecoAnswerData answer, final RecoState state) {
	    if (answer.getCheckboxState() != null)
	        answer.setCheckboxState(state);
	    if (!Initializer.isExamMode() && answer.getTextFieldState() != null)
	    	answer.setTextFieldState(state);
    }

    @Override
    public String getFirstNeedsCorrectionQuestionId() {
        // Top-level questions in insertion order come first, then blocks in their order.
        for (String questionId :orderedQuestionIds) {
            final RecoQuestionData question = seekQuestion(questionId);
            if (question.needsCorrection())
                return questionId;
        }

        for (String questionBlockId : orderedQuestionBlockIds) {
	        final RecoQuestionBlockData questionBlock = seekQuestionBlock(questionBlockId);
	        final String returnQId = questionBlock.getFirstNeedsCorrectionQuestionId();
	        if (!Stuff.isNullOrEmpty(returnQId)) {
		        return returnQId;
	        }
        }
        return null;
    }

	@Override
	public String getFirstNeedsCorrectionQuestionBlockId() {
        for (String questionBlockId : orderedQuestionBlockIds) {
	        final RecoQuestionBlockData questionBlock = seekQuestionBlock(questionBlockId);
			// A block that needs correction by its own reasons is returned before any of its
			// nested blocks are searched.
			if (questionBlock.needsCorrection(false))
				return questionBlockId;
			final String returnQBId = questionBlock.getFirstNeedsCorrectionQuestionBlockId();
	        if (!Stuff.isNullOrEmpty(returnQBId)) {
		        return returnQBId;
	        }
        }
        return null;
	}

    public String markAllCorrected() {
		// A page-level problem is reported alone, and no question is touched.
		final NeedsCorrectionReason needsCorrectionReason = getPageNeedsCorrectionReason();
		if (needsCorrectionReason != null)
			return needsCorrectionReason.getReason();

        // A sorted set, so repeated reasons appear once and in alphabetical order.
        SortedSet<String> errors = new TreeSet<>();

        for (String questionId: collectAllQuestionIds()) {
            RecoQuestionData question = getQuestion(questionId);
			if (question != null && question.needsCorrection()) {
                // The three special selection ids only produce a fixed message and stay
                // uncorrected. All other questions report their non-ignorable reasons and are then
                // reset and confirmed by correct(questionId, null).
                if (questionId.equals("-4"))
                	errors.add(Messages.getString("reco.er.permutation.must.be.chosen"));
                else if (questionId.equals("-3"))
                	errors.add(Messages.getString("reco.er.teacher.must.be.chosen"));
                else if (questionId.equals("-2"))
                    errors.add(Messages.getString("reco.er.tutor.must.be.chosen"));
                else {
	                for (NeedsCorrectionReason reason: question.getNeedsCorrectionReasons()) {
		                if (!reason.isIgnorable())
		                    errors.add(reason.getReason());
	                }
	                correct(questionId, null);
                }
            }
        }
        if (errors.isEmpty())
            return null;
        else {
            StringBuilder message = new StringBuilder();
            // At most ten lines are shown. With 12 errors, the first 9 are listed and followed by
            // "und 3 weitere"; with exactly 10, all are listed.
            int limit = Math.min(errors.size(), 10);
            Iterator<String> errorIterator = errors.iterator();
            for (int i = 0; i < limit - 1; ++i) {
                message.append(HtmlUtils.escape(errorIterator.next()));
                message.append("<br/>");
            }
            if (errors.size() <= 10)
                message.append(HtmlUtils.escape(errorIterator.next()));
            else
                message.append(HtmlUtils.escape("und " + (errors.size() - 9) + " weitere"));

            return message.toString();
        }
    }

    /**
     * True when any digit, top-level or in a block, was classified by SVM or NN and not as EMPTY
     * and still needs a look. Missing-value ids and non-digit answers are skipped.
     */
    public boolean needsDigitVerification() {
		for (RecoQuestionData q : questions.values()) {
			if (!(q.isNumRecoQuestion() || q.isWildcardQuestion()))
				continue;
			for (int answerId : q.getAnswerIds()) {
				if (HiddenAnswers.isMissingValue(answerId))
					continue;
				RecoAnswerData answer = q.getAnswer(answerId);
				if (!answer.isNumReco())
					continue;
				VerifyDigitMarkValue markValue = answer.getDigitMarkValue();
				RecoDigitClass recoDigit = answer.getNumberRecoDigitClass();
				if ((markValue == VerifyDigitMarkValue.SVM_CLASSIFIED ||
						markValue == VerifyDigitMarkValue.NN_CLASSIFIED) &&
						!recoDigit.equals(RecoDigitClass.EMPTY))
					return true;
			}
		}
		for (RecoQuestionBlockData qb : questionBlocks.values())
			if (qb.needsDigitVerification())
				return true;
		return false;
	}

	/**
	 * Same check as needsDigitVerification, for wildcard characters only.
	 */
	public boolean needsCharVerification() {
		for (RecoQuestionData q : questions.values()) {
			if (!q.isWildcardQuestion())
				continue;
			for (int answerId : q.getAnswerIds()) {
				if (HiddenAnswers.isMissingValue(answerId))
					continue;
				RecoAnswerData answer = q.getAnswer(answerId);
				if (!answer.isCharReco())
					continue;
				VerifyDigitMarkValue markValue = answer.getDigitMarkValue();
				WildcardRecoClass recoChar = answer.getWildcardRecoCharClass();
				if ((markValue == VerifyDigitMarkValue.SVM_CLASSIFIED ||
						markValue == VerifyDigitMarkValue.NN_CLASSIFIED) &&
						!recoChar.equals(WildcardRecoClass.EMPTY))
					return true;
			}
		}
		for (RecoQuestionBlockData qb : questionBlocks.values())
			if (qb.needsCharVerification())
				return true;
		return false;
	}

	/**
	 * Top-level questions are all scanned, logging each visible answer, before the result is
	 * returned. Blocks return on the first hit.
	 */
	public boolean needsCrossesVerification() {
		boolean verificationNeeded = false;
		for (RecoQuestionData q : questions.values()) {
			for (int answerId : q.getAnswerIds()) {
				if (!q.getAnswer(answerId).shouldNotShowInCrossesView()) {
					logger.log(Level.FINE, q.getId() + "_" + answerId + ": " +
							q.getAnswer(answerId).shouldNotShowInCrossesView());
					verificationNeeded = true;
				}
			}
		}
		for (RecoQuestionBlockData qb : questionBlocks.values())
			if (qb.needsCrossesVerification())
				return true;
		return verificationNeeded;
	}

	/**
	 * Only acts while the question needs correction and has marked checkboxes. Each marked answer
	 * is recorded as hand-corrected before acceptNumQ validates the question.
	 */
	public void markAsManuallyCorrected(final RecoQuestionData questionData) {
		final List<Integer> markedAnswerIds = questionData.getMarkedCheckboxAnswerIds();
		if (!questionData.needsCorrection() || markedAnswerIds.isEmpty())
			return;
		for (int markedAnswerId : markedAnswerIds) {
			final RecoAnswerData answerData = questionData.getAnswer(markedAnswerId);
			answerData.setDigitMarkValue(VerifyDigitMarkValue.MANUALLY_CORRECTED);
		}
		acceptNumQ(questionData, false);
	}

	/* basic functionality */

	@Override
	public void ensureValuesNotNull() {
		// Creates any missing collection so the rest of the class can use them without null
		// checks; the public constructor runs it.
		super.ensureValuesNotNull();
		if (questions == null)
			questions = new HashMap<>();
		if (orderedQuestionIds == null)
			orderedQuestionIds = new LinkedList<>();
		if (orderedQuestionBlockIds == null)
			orderedQuestionBlockIds = new LinkedList<>();
		if (questionBlocks == null)
			questionBlocks = new HashMap<>();
	}

	@Override
	public void clear() {
		// Removes the top-level questions and their order. Question blocks and their order list
		// are kept.
		super.clear();
		questions.clear();
		orderedQuestionIds.clear();
	}

	/**
	 * Looks in the top-level map, then in every block, so nested questions are found too.
	 */
	private boolean containsQuestion(final RecoQuestionData questionData) {
		if (questions.containsValue(questionData))
			return true;
		for (final RecoQuestionBlockData questionBlockData: questionBlocks.values()) {
			if (questionBlockData.containsQuestion(questionData))
				return true;
		}
		return false;
	}

	private boolean containsQuestionBlock(final RecoQuestionBlockData questionBlockData) {
		if (questionBlocks.containsValue(questionBlockData))
			return true;
		for (final RecoQuestionBlockData qbd2 : questionBlocks.values())
			if (qbd2.containsQuestionBlock(questionBlockData))
				return true;
		return false;
	}

	/**
	 * Throws for a question from another page. Without a decider, nothing needs correction. A
	 * question that ignores its reasons still needs correction if any reason is non-null and not
	 * ignorable. A reason that is ignorable for wildcards also stops counting when the question is
	 * a wildcard question and wildcard handling in recognition is off.
	 */
	@Override
	public boolean needsCorrection(final RecoQuestionData questionData) {
		if (!containsQuestion(questionData))
			throw new IllegalArgumentException("Question is not on this page");
		if (needsCorrectionDecider != null) {
			Set<NeedsCorrectionReason> isMarkedMultipleReason = needsCorrectionDecider.getNeedsCorrectionReasons(questionData);
			if (isMarkedMultipleReason.isEmpty())
				return false;
			if (questionData.ignoresNeedsCorrectionReasons()) {
				final AbstractRecognizedPage page = questionData.getPage();
				boolean wildcardAllowed = page.isRecoPageData() && page.getRecoPageData().getWildcardHandlingInReco();
				for (NeedsCorrectionReason reason: isMarkedMultipleReason) {
					if (reason != null && !reason.isIgnorable() &&
							!(questionData.isWildcardQuestion() && !wildcardAllowed && reason.isIgnorableWildcardReason()))
						return true;
				}
				return false;
			} else
				return true;
		}
		return false;
	}

	/**
	 * A block first answers by its own reasons; non-ignorable ones count even when the block
	 * ignores reasons. deep also checks its direct questions and recurses into child blocks.
	 */
	@Override
	public boolean needsCorrection(RecoQuestionBlockData questionBlockData, boolean deep) {
		if (!containsQuestionBlock(questionBlockData))
			throw new IllegalArgumentException("Question block is not on this page");
		if (needsCorrectionDecider != null) {
			Set<NeedsCorrectionReason> isMarkedMultipleReason = needsCorrectionDecider.getNeedsCorrectionReasons(questionBlockData);
			if (!isMarkedMultipleReason.isEmpty()) {
				if (questionBlockData.ignoresNeedsCorrectionReasons()) {
					for (NeedsCorrectionReason reason : isMarkedMultipleReason)
						if (!reason.isIgnorable())
							return true;
				} else
					return true;
			}
		}
		if (deep) {
			Collection<String> questionIds = questionBlockData.getQuestionIds(false);
			for (String questionId : questionIds)
				if (questionBlockData.getQuestion(questionId).needsCorrection())
					return true;
			questionIds = questionBlockData.getChildBlockIds();
			for (String questionId : questionIds)
				if (needsCorrection(questionBlockData.getChildBlock(questionId), true))
					return true;
		}
		return false;
	}
	
	@Override
	public boolean needsCorrection() {
		// The page-level problems are checked first, then top-level questions, then every block in
		// depth.
		if (getPageNeedsCorrectionReason() != null)
			return true;
		for (RecoQuestionData q: questions.values())
			if (q.needsCorrection())
				return true;
		for (RecoQuestionBlockData qb: questionBlocks.values())
			if (qb.needsCorrection(true))
				return true;
		return false;
	}

	@Override
	public Set<NeedsCorrectionReason> getNeedsCorrectionReasons(final String questionId) {
		return needsCorrectionDecider.getNeedsCorrectionReasons(seekQuestion(questionId));
	}

	@Override
	public Set<NeedsCorrectionReason> getBlockNeedsCorrectionReasons(final String questionBlockId) {
		return needsCorrectionDecider.getNeedsCorrectionReasons(seekQuestionBlock(questionBlockId));
	}

	/**
	 * Checked in this order, and the first failure is returned. A page number below 1 is invalid,
	 * and one above totalPages only when a total is known (above 0); page 3 of 2 fails, page 3 of
	 * 0 passes.
	 */
	@Override
	public NeedsCorrectionReason getPageNeedsCorrectionReason() {
		if (!metaInformation.checkCornerPlausibility())
			return NeedsCorrectionDecider.NEEDS_CORRECTION_CORNER_MISSING;
		if (metaInformation.veranstaltungsId == INVALID_ID)
			return NeedsCorrectionDecider.NEEDS_CORRECTION_INVALID_ID;
		if (Messages.equalsCollated("Invalid barcode 128", metaInformation.barcode128))
			return NeedsCorrectionDecider.NEEDS_CORRECTION_INVALID_BC128;
		if (metaInformation.page < 1 || (metaInformation.totalPages > 0 && metaInformation.page > metaInformation.totalPages))
			return NeedsCorrectionDecider.NEEDS_CORRECTION_INVALID_ID_PAGENO;
		return null;
	}


	/* equality checks for unit tests */

	@Override
	public String checkEquals(final AbstractRecognizedPage rawPageData, final Properties exceptions) {
		String baseEClass = super.checkEquals(rawPageData, exceptions);
		if (baseEClass != null)
			return baseEClass;

		if (!rawPageData.isRecoPageData())
			return "Objekt ist nicht vom Typ RecognizedData";
		final RecoPageData pageData = rawPageData.getRecoPageData();

		// Comparing in both directions reports questions missing on either side, since each pass
		// only looks for the first map's keys in the second.
		String xyz = checkEquals(questions, pageData.questions, exceptions, "Expectation -> Test");
		if (xyz != null)
			return xyz;

		xyz = checkEquals(pageData.questions, questions, exceptions, "Test -> Expectation");
		if (xyz != null)
			return xyz;

		xyz = checkQuestionBlocksEqual(questionBlocks, pageData.questionBlocks, exceptions, "Expectation -> Test");
		if (xyz != null)
			return xyz;
		xyz = checkQuestionBlocksEqual(pageData.questionBlocks, questionBlocks, exceptions, "Test -> Expectation");
		return xyz;
	}

	/**
	 * Blocks whose id is a key in exceptions are skipped. Differences from all other blocks are
	 * collected, and null means none were found.
	 */
	@Nullable
	protected static String checkQuestionBlocksEqual(final HashMap<String, RecoQuestionBlockData> questionBlocks1,
			final HashMap<String, RecoQuestionBlockData> questionBlocks2, final Properties exceptions,
			final @NonNls String direction) {
		StringBuilder eClass = new StringBuilder();
		for (final Map.Entry<String, RecoQuestionBlockData> questionBlockData : questionBlocks1.entrySet()) {
			if (exceptions.getProperty(questionBlockData.getKey()) != null) {
				logger.log(Level.FINE, "not testing " + questionBlockData.getKey() + ", is excepted.");
				continue;
			}

			if (questionBlocks2.containsKey(questionBlockData.getKey())) {
				String xyz = questionBlockData.getValue().checkEquals(questionBlocks2.get(questionBlockData.getKey()), exceptions, direction);
				if (xyz != null)
					eClass.append(xyz);
			} else {
				eClass.append("Integrity check; ").append(direction).append("; missing questionblock: ")
						.append(questionBlockData.getKey()).append("\n");
			}
		}

		if (eClass.length() == 0)
			return null;
		else
			return eClass.toString();
	}

	/**
	 * This method returns a String describing differences between two question maps.
	 * Every question of the first map that is not excepted must exist in the second
	 * map, else an error message saying so is generated.
	 *
	 * @param     questions1 first map
	 * @param     qs           other map
	 * @return                     error message, or null if there are no differences
	 */
	@NonNls
	protected static String checkEquals (Map<String, RecoQuestionData> questions1, final Map<String, RecoQuestionData> qs,
			final Properties exceptions, final @NonNls String direction) {
		// Questions whose id is a key in exceptions are skipped. Each message carries direction,
		// so the two calls from checkEquals can be told apart.
		StringBuilder eClass = new StringBuilder();
		Iterator<Map.Entry<String, RecoQuestionData>> iteraQ = questions1.entrySet().iterator();
		while (iteraQ.hasNext()) {
			final Map.Entry<String, RecoQuestionData> questionEntry = iteraQ.next();
			if (exceptions.getProperty(questionEntry.getKey()) != null) {
				logger.log(Level.FINE, "not testing " + questionEntry.getKey() + ", is excepted.");
				continue;
			}

			if (qs.containsKey(questionEntry.getKey())) {
				String xyz = questionEntry.getValue().checkEquals(qs.get(questionEntry.getKey()), direction);
				if (xyz != null)
					eClass.append(xyz);
          	} else {
				eClass.append("Integrity check; ").append(direction).append("; missing question: ")
						.append(questionEntry.getKey()).append("\n");
          	}
		}

		if (eClass.length() == 0)
			return null;
		else
			return eClass.toString();
	}


	// ===================================================
	// === convenience methods, public query interface ===
	// ===================================================


	/**
	 * Returns, for each freetext question, whether its text field is marked.
	 */
	@Override
	public Map<String, Boolean> getFreeQWasMarked() {
		// Keys are the questions' getId values, and nested freetexts are included.
		Map<String, Boolean> res = new HashMap<>();
        Collection<String> questionIds = getQuestionIds(QuestionType.FREETEXT_QUESTION, true);
		
		for (String qId: questionIds) {
			RecoQuestionData q = getQuestion(qId);
			res.put(q.getId(), (q.getAnswer(0).getTextFieldState() == RecoState.MARKED));
		}
		return res;
	}

	@Override
	public RecoQuestionData getQuestion(final String questionId) {
		return seekQuestion(questionId);
	}

	/**
	 * Unlike getQuestionIds(true), the top-level part follows HashMap order, not insertion order.
	 */
	private List<String> collectAllQuestionIds() {
		List<String> result = new LinkedList<>(questions.keySet());
		for (RecoQuestionBlockData qbd : questionBlocks.values())
			result.addAll(qbd.getAllQuestionIds());

		return result;
	}

	/**
	 * Returns number of all freetext questions left to score
	 */
	@Override
	public int countUnscoredFreetext() {
		int result = 0;
        // Outside exam mode nothing counts as unscored, so the result is 0.
        if (Initializer.isExamMode()) {
	        for (String q : collectAllQuestionIds()) {
		        RecoQuestionData qd = getQuestion(q);
		        if (qd != null && qd.isFreetextQuestion()) {
			        // With a number format, the freetext is unscored when its digits, after
			        // removing the not-classified placeholders, read as empty. Without a format,
			        // it is unscored when no checkbox is marked.
			        if (qd.getNumberQuestionFormat() != null) {
				        String numstring = qd.getNumStringValue();
				        numstring = numstring.replace(RecoDigitClass.NOT_CLASSIFIED.getValue(), "");

				        if (Stuff.isNullOrEmpty(numstring))
					        ++result;
			        } else if (qd.getMarkedCheckboxAnswerIds().size() == 0)
				        ++result;
		        }
	        }
        }
        return result;
	}


	/**
	 * Finds the RecoQuestionData for a given question, searches question blocks
	 * as well.
	 *
	 * @param questionIdString - the question id string
	 * @return RecoQuestionData or null.
	 */
	public RecoQuestionData seekQuestion(final String questionIdString) {
		// The top level is searched first. Otherwise the first block whose search succeeds wins,
		// in HashMap order.
		if (questions.containsKey(questionIdString))
			return questions.get(questionIdString);
		else { //question may be in a question block
			for (RecoQuestionBlockData qbd: questionBlocks.values()) {
				RecoQuestionData qd = qbd.seekQuestion(questionIdString);
				if (qd != null)
					return qd;
			}
		}
		return null;
	}

	private RecoAnswerData seekAnswer(final String questionIdString, int answerId) {
		RecoQuestionData qd = seekQuestion(questionIdString);
		if (qd == null)
			return null;
		else
			return qd.getAnswer(answerId);
	}

	public RecoQuestionBlockData seekQuestionBlock(final String questionBlockIdString) {
		if (questionBlocks.containsKey(questionBlockIdString))
			return questionBlocks.get(questionBlockIdString);
		else {
			for (RecoQuestionBlockData qbd: questionBlocks.values()) {
				RecoQuestionBlockData aqbd = qbd.seekQuestionBlock(questionBlockIdString);
				if (aqbd != null)
					return aqbd;
			}
		}
		return null;
	}

	@Override
	public RecoQuestionData addQuestion(final @NonNls String questionId, QuestionType qType) {
		// An existing id returns the stored question unchanged, and qType is then ignored.
		RecoQuestionData qd;
		if (questions.containsKey(questionId)) {
			return questions.get(questionId);
		} else {
			// an id like "12+3" carries a piece number after the plus
			String qId = questionId;
			Integer qPiece = null;
			if (qId.contains("+")) {
				// For "12+3", the first replace yields the id "12" and the second yields the piece
				// 3. A non-numeric remainder makes parseInt throw. The map key stays "12+3".
				qId = questionId.replaceFirst("\\+\\d+", "");
				qPiece = Integer.parseInt(questionId.replaceFirst("\\d+\\+", ""));
			}

			qd = new RecoQuestionData(qId, qPiece, qType, this);
			questions.put(questionId, qd);
			orderedQuestionIds.add(questionId);
			return qd;
		}
	}

	@Override
	public RecoQuestionBlockData addQuestionBlock(String qbId) {
		// Adding an id that already exists replaces the map entry and appends the id to the order
		// list a second time.
		RecoQuestionBlockData qbd = new RecoQuestionBlockData(qbId, this);
		orderedQuestionBlockIds.add(qbId);
		questionBlocks.put(qbId, qbd);
		return qbd;
	}

	/**
	 * Adds a checkbox answer to a question.
	 */
	@Override
	public RecoAnswerData addCheckboxAnswer(final String questionIdString, final Integer answerId,
	                             final DoubleRectangle highlightArea) {
		// Nested questions are found as well. The exception lists all known ids to help spot a
		// mismatched id.
		RecoQuestionData question = getQuestion(questionIdString);
		if (question == null) {
			throw new IllegalStateException("keine Frage gefunden mit questionId=\"" + questionIdString +
				"\". Mögliche IDs wären gewesen: " + StringUtils.join(collectAllQuestionIds(), ", "));
		}
		return question.addCheckboxAnswer(answerId, highlightArea);
	}

	@Override
	public boolean hasQuestion(final String questionIdString) {
		// Only top-level questions are checked; a question inside a block reports false.
		return questions.containsKey(questionIdString);
	}

	@Override
	public boolean isRecoPageData() {
		return true;
	}

	@Override
	public RecoPageData getRecoPageData() {
		return this;
	}

	@Override
	public DoubleRectangle getCheckboxArea(final String questionIdString, int answerId) {
        RecoAnswerData answer = seekAnswer(questionIdString, answerId);
        if (answer == null)
            return null;
        else
            return answer.getCheckboxArea();
    }

	@Override
	public Rectangle getCheckboxCalcArea(final String questionIdString, int answerId) {
        RecoAnswerData answer = seekAnswer(questionIdString, answerId);
		if (answer == null)
            return null;
        else
            return answer.getCheckboxCalcArea();
	}

	@Override
	public Iterator<Integer> getCheckboxAreasIterator(final String questionIdString) {
		RecoQuestionData question = seekQuestion(questionIdString);
		if (question == null)
			return null;

		// A fresh list is built, so the iterator is not affected by later changes to the question.
		final List<Integer> answers = new LinkedList<>();
		for (int answerId :question.getAnswerIds())
			if (question.getAnswer(answerId).getCheckboxArea() != null)
				answers.add(answerId);

		return answers.iterator();
	}

	@Override
	public DoubleRectangle getTextFieldArea(final String questionId) {
		RecoQuestionData question  = seekQuestion(questionId);
		if (question == null)
			return null;
		// Only freetext and barcode questions have a question-level text field, held by answer 0.
		// Other types return null.
		if (question.getType() == QuestionType.FREETEXT_QUESTION ||
				question.getType() == QuestionType.BARCODE_QUESTION)
			return question.getAnswer(0).getTextFieldArea();
		return null;
	}

	@Override
	public DoubleRectangle getTextFieldArea(final String questionId, int answerId) {
		RecoAnswerData answer  = seekAnswer(questionId, answerId);
		if (answer == null)
			return null;
		return answer.getTextFieldArea();
	}


	@Override
	public RecoState getCheckboxState(final String questionIdString, int answerId) {
        RecoAnswerData answer = seekAnswer(questionIdString, answerId);
        if (answer == null)
            return null;
        else
            return answer.getCheckboxState();
	}

	@Override
	public RecoState getRecognizedCheckboxState(final String questionIdString, int answerId) {
        // Unlike the other getters, this one only looks at top-level questions.
        if (questions.get(questionIdString) == null ||
                questions.get(questionIdString).getAnswer(answerId) == null)
			return null;
		return questions.get(questionIdString).getAnswer(answerId).
				getRecognizedCheckboxState();
	}

	@Override
    public RecoState getTextFieldState(final String questionIdString, int answerId) {
        RecoAnswerData answer = seekAnswer(questionIdString, answerId);
        if (answer == null)
            return null;
        else
            return answer.getTextFieldState();
	}

	@Override
	public List<Integer> getMarkedAnswerIds(final String questionIdString) {
        RecoQuestionData q = seekQuestion(questionIdString);
        if (q == null)
            return null;
        else
            return q.getMarkedCheckboxAnswerIds();
	}

	@Override
	public Collection<String> getQuestionIds(boolean includeNestedQuestions) {
		// The false case returns the live internal list; the true case returns a new list with the
		// block questions appended.
		if (!includeNestedQuestions)
			return orderedQuestionIds;
		else {
			List<String> result = new LinkedList<>(orderedQuestionIds);
			for (RecoQuestionBlockData qbd: questionBlocks.values())
				result.addAll(qbd.getQuestionIds(true));
			return result;
		}
	}

	@Override
	public Collection<String> getQuestionIds(QuestionType qType, boolean includeNestedQuestions) {
		List<String> result = new LinkedList<>();
        Collection<String> ids = getQuestionIds(includeNestedQuestions);
        for (String questionIdString: ids) {
            if (seekQuestion(questionIdString).getType() == qType)
            	result.add(questionIdString);
        }
        return result;
	}

	@Override
	public int getQuestionCount(boolean includeNestedQuestions) {
		return getQuestionIds(includeNestedQuestions).size();
	}

	@Override
	public int getQuestionCount(QuestionType qType, boolean includeNestedQuestions) {
		return getQuestionIds(qType, includeNestedQuestions).size();
	}

	@Override
	public String getQuestionIdAt(int pos) {
		// Positions cover top-level questions in insertion order, then the block questions. Each
		// call builds a new array.
		return getQuestionIds(true).toArray(new String[0])[pos];
	}

	@Override
	public String getQuestionIdAt(int pos, QuestionType qType) {
        // The ids are already filtered by type, so pos is an index among matching questions. A pos
        // past the end gives null.
        Collection<String> ids = getQuestionIds(qType, true);
        for (String questionIdString: ids) {
            if (seekQuestion(questionIdString).getType() != qType)
                continue;
	        if (pos == 0)
	        	return questionIdString;
	        pos--;
        }
        return null;
	}

	@Override
	public int countCheckboxAnswers(final String questionIdString) {
		int count = 0;
		RecoQuestionData q = seekQuestion(questionIdString);
		for (int answerId: q.getAnswerIds())
			if (q.getAnswer(answerId).getCheckboxArea()!= null)
				count++;
		return count;
	}

	@Override
	public double getGrayRating(final String questionIdString, int answerId) {
        // -1 signals a missing question or answer.
        RecoAnswerData answer = seekAnswer(questionIdString, answerId);
		if (answer == null)
            return -1;
		else
			return answer.getGrayRating();
	}

	@Override
	public double getInnerWhiteValue(final String questionIdString, int answerId) {
        RecoAnswerData answer = seekAnswer(questionIdString, answerId);
		if (answer == null)
            return -1;
		else
			return answer.getInnerWhite();
	}

	/**
	 * Converts data of the old RecognizedData format.
	 */
	public static RecoPageData buildFromOldRecoData(final RecognizedData rawRecoData) {
		return RecoPageData$OldRecoConverter.convert(rawRecoData);
	}

	/**
	 * Counts each answer with an OType under its recognized checkbox state. The DONT_CARE slot
	 * collects the per-type total; three answers with two MARKED and one EMPTY give {MARKED=2,
	 * EMPTY=1, DONT_CARE=3}.
	 */
	public Map<OType, Map<RecoState, Integer>> getCrossStateCount() {
		Map<OType, Map<RecoState, Integer>> result = new HashMap<>();
		Collection<String> questionIds = getQuestionIds(true);
		for (String questionId : questionIds) {
			RecoQuestionData questionData = getQuestion(questionId);
			if (!questionData.hasCheckboxAnswer())
				continue;
			for (Integer answerId : questionData.getAnswerIds()) {
				RecoAnswerData answerData = questionData.getAnswer(answerId);
				OType oType = answerData.getOType();
				if (oType == null) {
					continue;
				}
				Map<RecoState, Integer> stateMap = result.computeIfAbsent(oType, type -> new HashMap<>());
				RecoState recognizedState = answerData.getRecognizedCheckboxState();
				Integer i = stateMap.get(recognizedState);
				if (i == null)
					i = 0;
				stateMap.put(recognizedState, i + 1);

				i = stateMap.get(RecoState.DONT_CARE);
				if (i == null)
					i = 0;
				stateMap.put(RecoState.DONT_CARE, i + 1);
			}

		}
		return result;
	}

	@Override
	public int getNotIgnoredNeedsCorrectionCount() {
		// Counts reasons, not questions. A page-level problem counts once. A question reason
		// counts unless it is ignorable and the question ignores its reasons.
		int res = 0;
		NeedsCorrectionReason needsCorrectionReason = getPageNeedsCorrectionReason();
		if (needsCorrectionReason != null)
			++res;
		Collection<String> allQuestionIds = getQuestionIds(true);
		for (String questionId : allQuestionIds) {
			Set<NeedsCorrectionReason> reasons = getNeedsCorrectionReasons(questionId);
			for (NeedsCorrectionReason r : reasons) {
				if (!r.isIgnorable() || !getQuestion(questionId).ignoresNeedsCorrectionReasons()) {
					++res;
				}
			}
		}
		return res;
	}

	public void removeQuestions(final Collection<String> questionIds) {
		// Ids are removed from the top-level map and order list, then each top-level block is
		// asked to remove them too.
		for (String qId: questionIds) {
			questions.remove(qId);
			orderedQuestionIds.remove(qId);
		}
		for (RecoQuestionBlockData qbd : questionBlocks.values())
			qbd.removeQuestions(questionIds);
	}

}
