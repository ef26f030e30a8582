/*
 * Builds a question catalog from an OQF XML stream by overriding the base handler's start and end
 * hooks for each element kind. startQuestionnaire creates the catalog. Each question hook builds a
 * Frage in currentQuestion. Later answer and meta hooks change that question, and it is appended
 * to questions, whose order is what filter and indicator elements index. Blocks nest through
 * blockStack, with a parallel placementStack that collects filter definitions until
 * endQuestionBlock resolves them against questions. Permutation references are gathered into
 * reusable collections and copied into blocks. endQuestionnaire then writes the collected settings
 * and permutations and finishes the catalog.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles the conversion from oqf files.
 */
public final class OqfImportHandler2 extends AbstractCatalogXmlHandler {

	/**
	 * Created in startQuestionnaire; its record id is the progress limit and the owner of every
	 * scale entry created here.
	 */
	private FragenkatalogQuestionCatalog survey;

	/**
	 * Question being built; set to null when a ranking question is skipped or a polarity-profile
	 * meta removes it, which the answer and end hooks check.
	 */
	private Frage currentQuestion;

	/**
	 * Text of the last read answer, waiting for a following EXTERNALID meta
	 * entry.
	 */
	private String pendingAnswerText;

	/**
	 * Image spec held from startImage until endImage, so an EXTERNALID meta arriving in between is
	 * stored in externalId instead of being applied to a question.
	 */
	private QuestionSpec pendingQuestionSpec;

	/**
	 * Set by the kdk-produkt meta and passed into every PairSpec built afterwards.
	 */
	private String productName;
	/**
	 * Used for permutations.
	 */
	private ArrayList<String> answerIds = new ArrayList<>();
	/**
	 * Used for permutations.
	 */
	private ArrayList<String> answerNumbers = new ArrayList<>();

	/**
	 * NAME of the permutation being read, stored with its PairSpec in endPermutation.
	 */
	private String blockName;

	/**
	 * Used for permutations.
	 */
	private List<PairSpec> blocks = new ArrayList<>();

	/**
	 * Used for permutations.
	 */
	private HashMap<String, List<Integer>> answerIndexMap = new HashMap<>();

	/**
	 * The image data is stored in this file.
	 */
	protected File imageFile;

	/**
	 * Used for filling the <code>imageFile</code>
	 */
	private ByteStreamWriter imageWriter;

	/**
	 * In to this the current question block is pushed when another question
	 * block is opened.
	 */
	private Deque<QuestionBlock3> blockStack = new ArrayDeque<>();

	/**
	 * Innermost open block, or null outside all blocks; new questions, filters and block metas
	 * attach to it.
	 */
	private QuestionBlock3 currentBlock;

	/**
	 * EXTERNALID for the pending image, applied and cleared in endImage.
	 */
	private String externalId;

	/**
	 * Counter used for automatic numbering if no number is available in the
	 * file.
	 */
	private int noCounter = 1;

	/**
	 * Labels by scale position for the current scaled question: filled from over-long end labels,
	 * the refuse answer and answer elements, then used in endScaledQuestion.
	 */
	private Map<ScaleAnswer, String> scaleLabels = new HashMap<>();

	/**
	 * Imported questions in the order they were added, which is the order that filter QUESTION and
	 * indicator QUESTIONINDICES values count in (1-based in the file). Scaled and free-text
	 * questions are added in their start hook, the others in their end hook.
	 */
	private Vector<Frage> questions = new Vector<>();

	/**
	 * Chosen by the kdk-version meta and used for every exam_ meta.
	 */
	private ExamVersionHandler kdkHandler;
	/**
	 * Null until an EXTERNALID_IN_RAWDATA meta is read; while null, endQuestionnaire leaves that
	 * setting untouched.
	 */
	private Boolean externalIdInRawData;
	/**
	 * Catalog settings read from the meta entries.
	 */
	private HashMap<CatalogSetting, String> scoringOptions = new HashMap<>();

	/**
	 * Current question filter that is read.
	 */
	private ChoiceGroup currentPlacement;

	/**
	 * List of {@link ChoiceGroup} is pushed when a new QuestionBlock starts.
	 * It's used to keep track of filters used in this block.
	 */
	private Deque<List<ChoiceGroup>> placementStack = new ArrayDeque<>();

	public OqfImportHandler2(QuestionnaireImportTask task) {
		super(task);
	}

	@Override
	public Integer getProgressLimit() {
		// Null before startQuestionnaire has created the catalog.
		return (survey != null ? survey.getRecordId() : null);
	}

	@Override
	protected void endPermutation() {
		// Copies are needed because startPermutation clears these collections in place; without
		// them every PairSpec would share one set of lists and show only the last permutation's
		// data.
		ArrayList<String> ids = new ArrayList<>(answerIds);
		ArrayList<String> numbers = new ArrayList<>(answerNumbers);
		HashMap<String, List<Integer>> indexMap = new HashMap<>(answerIndexMap);
		blocks.add(new PairSpec(blockName, ids, numbers, indexMap, productName));
	}

	@Override
	protected final void startImageData(Attributes atts) {
		try {
			// The temp file's extension comes from MIMETYPE; bytes reach it through characters
			// while imageWriter is non-null.
			String mimeType = atts.getValue("MIMETYPE");
			imageFile = TempFiles.createTempFile("qimage",
					"." + MimeTypes.getExtensionForMimeType(mimeType));
			FileOutputStream output = new FileOutputStream(imageFile);
			imageWriter = new ByteStreamWriter(output, 0);
		} catch (IOException e) {
			// On failure no new writer is opened and the error is recorded with setError.
			setError(e);
		}
	}

	@Override
	protected final void endImageData() {
		try {
			imageWriter.close();
		} catch (IOException e) {
			setError(e);
		}
		// Clearing the writer sends later character data back to the handler or the superclass.
		imageWriter = null;
	}

	@Override
	protected void endImage() {
		// Combines the file filled between startImageData and endImageData with the spec stored in
		// startImage.
		currentQuestion = Frage.createImage(imageFile, pendingQuestionSpec);
		currentQuestion.setExternalId(externalId);
		currentQuestion.save();
		questions.add(currentQuestion);
		// Both pending values are cleared so a later EXTERNALID meta goes to answers or questions
		// again.
		pendingQuestionSpec = null;
		externalId = null;
	}

	@Override
	protected void endScaledQuestion() {
		// Cleared so an EXTERNALID meta after the question is not paired with its last answer.
		pendingAnswerText = null;
		if (currentQuestion == null) {
			return;
		}
		boolean hasPolarityProfile = currentQuestion.hasPolarityProfile();
		// Without a polarity profile and with no collected labels, the scale made in
		// startScaledQuestion is kept.
		if(!hasPolarityProfile && scaleLabels.isEmpty()) {
			return;
		}
		
		AnswerRange range = currentQuestion.getScale();
		int steps = range.getSteps();
		String shortName = range.getTitle(Language.CANONICAL_LANGUAGE);
		// When position 0 has no label, the end labels are filled from the range's min and max
		// texts. Without a polarity profile this only happens if steps is not 2 and position 1 has
		// a label. Example: steps 5 with answers at PLACE 2..4 gives labels at 1..3, so min and
		// max texts go to 0 and 4. With steps 2, or no label at 1, the old scale is kept.
		if (hasPolarityProfile || scaleLabels.get(ScaleAnswer.fromScaleIndex(0)) == null) {
			if(hasPolarityProfile || (steps != 2 && scaleLabels.get(ScaleAnswer.fromScaleIndex(1)) != null)) {
				scaleLabels.put(ScaleAnswer.fromScaleIndex(0), range.getMinText(Language.CANONICAL_LANGUAGE));
				// Overwrites any label an answer element put at the last position.
				scaleLabels.put(ScaleAnswer.fromScaleIndex(steps - 1), range.getMaxText(Language.CANONICAL_LANGUAGE));
			} else {
				return;
			}
		}
		Language defaultLanguage = Language.getDefaultLanguage();
		// The new range is POLARITY only when the question has a polarity profile; otherwise it
		// stays SCALED.
		AnswerRangeType answerRangeType = currentQuestion.hasPolarityProfile() ? AnswerRangeType.POLARITY : AnswerRangeType.SCALED;
		AnswerRangeOptimum optimum = range.getOptimum();
		// In Unizensus mode the new range gets no short name.
		if(Initializer.isUnizensusMode()) {
			shortName = null;
		}
		
		AnswerRange newRange = createEntry(survey.getRecordId(),
				answerRangeType, defaultLanguage, null,
				null, shortName, steps, 0, 0,
				optimum, scaleLabels);
		currentQuestion.setScale(newRange);
		currentQuestion.save();
		// The replaced range is removed only if it is locked.
		if (range.isLocked()) {
			removeEntry(range);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void endMcQuestion() {
		if (currentQuestion != null) {
			pendingAnswerText = null;
			
			// K-prim turns each answer into a "+" and a "-" answer with opposite values. An answer
			// whose index is above 0 gives +x=1 and -x=0; otherwise +x=0 and -x=1. Example:
			// answers a (index 1) and b (index 0) become +a:1, -a:0, +b:0, -b:1.
			if (currentQuestion.isKPrim()) {
				// Set the answer pairs to minus and plus for all answers
				List<String> kPrimExternalIds = new ArrayList<>(currentQuestion.getValues(Language.CANONICAL_LANGUAGE));
				List<String> kPrimAnswers = new ArrayList<>();
				List<Integer> kPrimValues = new ArrayList<>();
				List<String> kPrimExternalAnswerIds = new ArrayList<>();
				for (String externalAnswerId : kPrimExternalIds) {
					// The attribute stored under the answer is its external id; it gets the same
					// sign prefix, and answers without one keep no pair.
					String answerText = currentQuestion.getAttribute(externalAnswerId);
					boolean right = currentQuestion.getAnswerIndex(externalAnswerId).intValue() > 0;
					kPrimAnswers.add("+" + externalAnswerId);
					if (answerText != null) {
						kPrimExternalAnswerIds.add("+" + answerText);
					} else {
						kPrimExternalAnswerIds.add(null);
					}
					kPrimValues.add(Integer.valueOf(right ? 1 : 0));
					kPrimAnswers.add("-" + externalAnswerId);
					if (answerText != null) {
						kPrimExternalAnswerIds.add("-" + answerText);
					} else {
						kPrimExternalAnswerIds.add(null);
					}
					kPrimValues.add(Integer.valueOf(right ? 0 : 1));
				}
				currentQuestion.setAnswers(kPrimAnswers, null, kPrimValues);
				for (int i = 0; i < kPrimAnswers.size(); i++) {
					String answerId = kPrimExternalAnswerIds.get(i);
					if (answerId != null) {
						currentQuestion.setAnswerPair(kPrimAnswers.get(i), answerId);
					}
				}
			}
			
			// Runs for every multiple-choice question, K-prim or not, before it is stored and
			// saved.
			fillMissingAnswers(currentQuestion);
			
			questions.add(currentQuestion);
			currentQuestion.save();
		}
	}
	
	@Override
	protected void startQuestionnaire(Attributes atts) {
		// Settings and permutations from an earlier questionnaire are cleared before the new one
		// starts.
		scoringOptions.clear();
		blocks.clear();
		
		survey = FragenkatalogQuestionCatalog.create(atts.getValue("NAME"), Language.getLanguage("de"), progressMonitor.getProject(), atts
				.getValue("DESCRIPTION"), atts.getValue("ABOUT"), 0, false);
		// Saved right away, before any question, block or scale refers to it.
		survey.save();
		currentBlock = null;
	}

	@Override
	protected void endQuestionnaire() {
		for (Map.Entry<CatalogSetting, String> entry : scoringOptions.entrySet()) {
			survey.setSetting(entry.getKey(), entry.getValue());
		}
		if (externalIdInRawData != null) {
			survey.setSetting(CatalogSetting.USE_EXTID_IN_RAWDATA, String.valueOf(externalIdInRawData));
		}
		// A single permutation is not added; they are only added when there are at least two.
		if (blocks.size() > 1) {
			for (PairSpec block : blocks) {
				survey.addPermutation(block);
			}
		}
		// Block order is updated before finish and the final save.
		survey.getRootBlock().updateOrder();
		survey.finish();
		survey.save();
	}

	@Override
	protected void startFilterQuestion(Attributes atts) {
		// QUESTION is 1-based in the file, so QUESTION=3 becomes index 2 into questions.
		int code = getIntAttribute(atts, "QUESTION") - 1;
		int minScore = getIntAttribute(atts, "FILTERTYPE");
		int maxScore = getIntAttribute(atts, "RELATION2NEXT");
		int place = getIntAttribute(atts, "PLACE");

		// FILTERTYPE and RELATION2NEXT are held in the min and max score slots and read back in
		// endQuestionBlock as FilterType and FilterConjunction.
		currentPlacement = new ChoiceGroup(place, code, Integer.valueOf(minScore), Integer.valueOf(maxScore));
	}

	@Override
	protected void endFilterQuestion() {
		// Goes into the list of the innermost open block, which resolves it when that block ends.
		placementStack.peekFirst().add(currentPlacement);
		currentPlacement = null;
	}

	@Override
	protected void startFilterAnswer(Attributes atts) {
		String externalId = atts.getValue("TEXT");
		// TEXT is an answer external id of the filter question, checked against that question's
		// values when the block ends.
		currentPlacement.addChoice(externalId);
	}

	@Override
	protected void startQuestionBlock(Attributes atts) {
		String name = atts.getValue("NAME");
		if (Stuff.isEmpty(name)) {
			name = null;
		}
		// Boolean.valueOf yields false for a missing or non-"true" value.
		Boolean randomized = Boolean.valueOf(atts.getValue("RANDOMIZED"));
		int place = getPlace(atts);
		
		if (currentBlock != null) {
			// The outer block is pushed and, because currentBlock still holds it here, is also
			// passed as the parent of the new block.
			blockStack.push(currentBlock);
		}
		
		Integer repeatCode = getIntegerAttribute(atts, "TARGETLAYER");

		currentBlock = QuestionBlock3.createFromData(new QuestionBlockDescriptor(name, currentBlock, place, randomized.booleanValue(),
				false, RepeatScope.fromCode(repeatCode), survey));

		// Soll die Überschrift des Blocks angezeigt werden?
		Boolean showBlockTitle = Boolean.valueOf(atts.getValue("SHOWHEADING"));
		if (showBlockTitle.booleanValue() == true) {
			// The subheading is saved but not added to questions, so it does not shift the filter
			// and indicator indices.
			Frage.createSubHeading(currentBlock.getName(), currentBlock, Integer.valueOf(1), Boolean.FALSE).save();
		}
		
		// Each block gets its own filter list; endQuestionBlock pops it.
		placementStack.push(new ArrayList<>());
	}

	@Override
	protected void endQuestionBlock() {
		List<ChoiceGroup> placements = placementStack.pop();
		// Filters are added in the order set by ChoiceGroup's natural ordering.
		Collections.sort(placements);
		for (ChoiceGroup placement : placements) {
			int questionNum = placement.getCode();
			if(questionNum >= questions.size()) {
				continue; // No filter to create, we have no such question at all
			}
			Frage question = questions.get(questionNum);
			if (!question.isMcChoice()) {
				// A filter on a question that is not multiple choice aborts the import.
				throw new IllegalArgumentException("Question " + question + " is no multiple choice question.");
			}
			
			// Regular, other and refuse values are all valid filter choices.
			Set<String> externalIds = new HashSet<>(question.getValues(Language.CANONICAL_LANGUAGE));
			if (question.hasOther()) {
				externalIds.addAll(question.getOtherValues(Language.CANONICAL_LANGUAGE));
			}
			if (question.hasRefuse()) {
				externalIds.add(question.getRefuseValue(Language.CANONICAL_LANGUAGE));
			}
			
			List<String> choices = placement.getChoices();
			choices.retainAll(externalIds); // Keep only valid external ids in filter...
			// A filter with no valid choice left is dropped.
			if(choices.isEmpty()) {
				continue;
			}
			
			currentBlock.addFilter(new FilterCondition(question, 
					FilterType.fromValue(placement.getMinScore()), 
					FilterConjunction.fromValue(placement.getMaxScore()), 
					choices, null));
		}
		currentBlock.save();
		// Restores the enclosing block, or null after the outermost one.
		if (!blockStack.isEmpty()) {
			// pop previous block, so we can proceed in that one
			currentBlock = blockStack.pop();
		} else {
			currentBlock = null;
		}
	}

	@Override
	protected void startHeading(Attributes atts) {
		String questionText = atts.getValue("NAME");
		// The question is built but not saved or listed until endHeading, so an EXTERNALID meta
		// can still change it.
		int place = getPlace(atts);
		// Do not save these values yet, may be followed by a MetaKey 'EXTERNALID'
		currentQuestion = Frage.createWithAnswers(new QuestionSpec(null, null, questionText, QuestionType3.SUB_HEADING, currentBlock, place,
				Boolean.FALSE, Boolean.FALSE, null, null, null, null, null, false), null);
		currentQuestion.setOrder(place);
	}

	@Override
	protected void endHeading() {
		// Appended for index counting only; this hook does not save it.
		questions.add(currentQuestion);
	}

	@Override
	protected void startExplanation(Attributes atts) {
		String questionText = atts.getValue("NAME");
		Boolean showTutor = parseBooleanAttribute(atts, "TUTOR");
		int place = getPlace(atts);

		// After this, a Meta (Key) may follow (EXTERNALID + Value)
		currentQuestion = Frage.createWithAnswers(new QuestionSpec(null, null, questionText, QuestionType3.EXPLANATION, currentBlock, place,
				showTutor, Boolean.FALSE, null, null, null, null, null, false), null);
		currentQuestion.setOrder(place);
	}

	@Override
	protected void endExplanation() {
		// May be null if a polarity-profile meta removed the question.
		if (currentQuestion != null) {
			questions.add(currentQuestion);
			currentQuestion.save();
		}
	}

	@Override
	protected void startScaledQuestion(Attributes atts) {
		// A fresh map per question keeps labels from leaking into the next scaled question.
		scaleLabels = new HashMap<>();
		String questionText = atts.getValue("TEXT");
		Boolean showResults = parseBooleanAttribute(atts, "PUBLIC");
		Boolean compulsory = parseBooleanAttribute(atts, "ZWANG");
		Boolean showTutor = parseBooleanAttribute(atts, "TUTOR");
		AnswerRangeOptimum optimum = AnswerRangeOptimum.fromId(getIntAttribute(atts, "OPTIMUM"));
		int steps = getIntAttribute(atts, "STEPS");

		String lowEndLabel = atts.getValue("MINTEXT");
		String highEndLabel = atts.getValue("MAXTEXT");
		String scaleTitle = atts.getValue("SCALETITLE"); // Überschrift der Skala

		// Zu lange Beschriftungen werden gekürzt, der volle Text bleibt als
		// Beschriftung der Skalenenden erhalten.
		if (lowEndLabel.length() > 35 || highEndLabel.length() > 35) {
			// When either end label is over 35 characters, both full texts become labels of the
			// scale ends and both are cut to 35 for the range itself. Example: steps 5 and a
			// 40-character MINTEXT store the full texts at 0 and 4.
			scaleLabels.put(ScaleAnswer.fromScaleIndex(0), lowEndLabel);
			scaleLabels.put(ScaleAnswer.fromScaleIndex(steps-1), highEndLabel);
			lowEndLabel = Stuff.limitLength(lowEndLabel, 35);
			highEndLabel = Stuff.limitLength(highEndLabel, 35);
		}

		Integer score = getIntAttribute(atts, "WEIGHT");

		String refuseAnswer = atts.getValue("REFUSEANSWER");
		String copyrightNote = atts.getValue("NOTELABEL");
		String longCopyrightNote = atts.getValue("NOTE");
		int place = getPlace(atts);
		
		Map<ScaleAnswer, String> refuseMap = new HashMap<>(1);
		if (!Stuff.isEmpty(refuseAnswer)) {
			// The refuse answer goes into the labels and into the map given to the new range.
			scaleLabels.put(ScaleAnswer.REFUSE, refuseAnswer);
			refuseMap.put(ScaleAnswer.REFUSE, refuseAnswer);
		}
		
		Language defaultLanguage = Language.getDefaultLanguage();
		AnswerRangeType answerRangeType = AnswerRangeType.SCALED;
		
		// Der Skalentyp wird immer auf SCALED gesetzt, d.h. 2 verknüpfte Skalen
		// werden hier als 2 hintereinander gestellte Skalen importiert.
		AnswerRange scale = createEntry(survey.getRecordId(),
				answerRangeType, defaultLanguage, lowEndLabel,
				highEndLabel, scaleTitle, steps, 0, 0,
				optimum, refuseMap);

		currentQuestion = Frage.createWithAnswers(new QuestionSpec(score, scale, questionText, QuestionType3.SCALED, currentBlock, place, showTutor,
				compulsory, null, null, showResults, copyrightNote, longCopyrightNote, !Stuff.isEmpty(longCopyrightNote)), null);
		currentQuestion.setOrder(place);
		// Listed before its answer elements arrive, unlike multiple-choice questions.
		questions.add(currentQuestion);
	}

	@Override
	protected void startPolarityQuestion(Attributes attributes) {
		// Wird nicht ausgewertet.
	}

	@Override
	protected void endPolarityQuestion() {

	}

	@Override
	protected void startFreeQuestion(Attributes atts) {
		String questionText = atts.getValue("TEXT");
		Boolean showResults = parseBooleanAttribute(atts, "PUBLIC");
		Boolean compulsory = parseBooleanAttribute(atts, "ZWANG");
		Boolean showTutor = parseBooleanAttribute(atts, "TUTOR");
		String copyrightNote = atts.getValue("NOTELABEL");
		String longCopyrightNote = atts.getValue("NOTE");
		
		Long lines = null;
		String linesString = atts.getValue("ROWS");
		// A missing or non-numeric ROWS leaves lines null.
		if (linesString != null) {
			try {
				lines = Long.parseLong(linesString);
				if(Initializer.isKlaus()) {
					// In Klaus mode, 0 rows is replaced by the line count of AnswerSpace.NONE.
					if(lines.longValue() == 0) {
						lines = AnswerSpace.NONE.getLines();
					}
				}
			} catch (NumberFormatException e) {
				lines = null;
			}
		}
		
		int place = getPlace(atts);

		currentQuestion = Frage.createWithAnswers(new QuestionSpec(null, null, questionText, QuestionType3.FREETEXT, currentBlock, place, showTutor,
				compulsory, null, lines, showResults, copyrightNote, longCopyrightNote, !Stuff.isEmpty(longCopyrightNote)), null);
		currentQuestion.setOrder(place);
		questions.add(currentQuestion);
	}

	@Override
	protected void endFreeQuestion() {
		// Barcode attributes set by meta entries are removed from questions that are not barcodes.
		if (!currentQuestion.isBarcode()) {
			currentQuestion.clearAttr(QuestionMetaKey.BARCODE_WIDTH);
			currentQuestion.clearAttr(QuestionMetaKey.BARCODE_HEIGHT);
			currentQuestion.clearAttr(QuestionMetaKey.BARCODE_VALIDATION);
			currentQuestion.clearAttr(QuestionMetaKey.BARCODE_FIELD_TEXT);
			currentQuestion.save();
		}
	}

	@Override
	protected void startRankingQuestion(Attributes atts) {

		// Outside QuestorPro the question is not imported; with currentQuestion null, its answers
		// and end hook do nothing.
		if (!Initializer.isQuestorPro()) {
			addErrorMessage(OqfImportMessage.RANKING_QUESTION_NOT_IMPORTED.format());
			currentQuestion = null;
			return;
		}

		String questionText = atts.getValue("TEXT");
		Boolean compulsory = parseBooleanAttribute(atts, "ZWANG");
		Boolean tutor = parseBooleanAttribute(atts, "TUTOR");
		String copyrightNote = atts.getValue("NOTELABEL");
		String longCopyrightNote = atts.getValue("NOTE");
		String refuseAnswer = atts.getValue("REFUSEANSWER");

		final Integer LONG_WEIGHT = 0;
		final Long WEIGHT_IRRELEVANT = 0L;
		int place = getPlace(atts);

		currentQuestion = Frage.createWithAnswers(new QuestionSpec(LONG_WEIGHT, null, questionText, QuestionType3.RANKING, currentBlock, place, tutor,
				compulsory, WEIGHT_IRRELEVANT, null, null, copyrightNote, longCopyrightNote, !Stuff.isEmpty(longCopyrightNote)),
				null);
		// An empty or missing refuse answer sets no refuse map.
		if (!Stuff.isEmpty(refuseAnswer)) {
			HashMap<Language, String> refuseMap = new HashMap<>(2);
			refuseMap.put(Language.CANONICAL_LANGUAGE, refuseAnswer);
			currentQuestion.setRefuseMap(refuseMap);
		}

		currentQuestion.setOrder(place);
	}

	@Override
	protected void endRankingQuestion() {
		pendingAnswerText = null;
		
		if (currentQuestion != null) {
			questions.add(currentQuestion);
			currentQuestion.save();
		}
	}

	@Override
	protected void startNumberQuestion(Attributes atts) {
		String question = atts.getValue("TEXT");
		Boolean showResults = parseBooleanAttribute(atts, "PUBLIC");
		Boolean compulsory = parseBooleanAttribute(atts, "ZWANG");
		Boolean showTutor = parseBooleanAttribute(atts, "TUTOR");
		long min = getLongAttribute(atts, "MIN");
		long max = getLongAttribute(atts, "MAX");
		String copyrightNote = atts.getValue("NOTELABEL");
		String longCopyrightNote = atts.getValue("NOTE");
		String refuseAnswer = atts.getValue("REFUSEANSWER");

		int place = getPlace(atts);

		currentQuestion = Frage.createWithAnswers(new QuestionSpec(Integer.valueOf(0), null, question, QuestionType3.NUMBER, currentBlock, place,
				showTutor, compulsory, Long.valueOf(min), Long.valueOf(max), showResults, copyrightNote, longCopyrightNote,
				!Stuff.isEmpty(longCopyrightNote)), null);

		if (!Stuff.isEmpty(refuseAnswer)) {
			HashMap<Language, String> refuseMap = new HashMap<>(2);
			refuseMap.put(Language.CANONICAL_LANGUAGE, refuseAnswer);
			currentQuestion.setRefuseMap(refuseMap);
		}

		currentQuestion.setOrder(place);
	}

	@Override
	protected void endNumberQuestion() {
		questions.add(currentQuestion);
		currentQuestion.save();
	}

	@Override
	protected void startDateQuestion(Attributes atts) {
		// This hook always aborts the import.
		throw new IllegalStateException("Date question found in Oqf-Version 13 - this is not possible.");
	}

	@Override
	protected void startMcQuestion(Attributes atts) {
		String questionText = atts.getValue("TEXT");
		Boolean showResults = parseBooleanAttribute(atts, "PUBLIC");
		Boolean compulsory = parseBooleanAttribute(atts, "ZWANG");
		Boolean showTutor = parseBooleanAttribute(atts, "TUTOR");
		Integer score = getIntAttribute(atts, "WEIGHT");

		String refuseAnswer = atts.getValue("REFUSEANSWER");
		String otherAnswer = atts.getValue("OTHERANSWER");
		String copyrightNote = atts.getValue("NOTELABEL");
		String longCopyrightNote = atts.getValue("NOTE");
		int place = getPlace(atts);

		// Start with an empty answer list, answers are added by the answer elements
		final Vector<String> answerList = new Vector<>();

		currentQuestion = Frage.createWithAnswers(new QuestionSpec(score, null, questionText, QuestionType3.MCHOICE, currentBlock, place, showTutor,
				compulsory, Long.valueOf(0), null, showResults, copyrightNote, longCopyrightNote, !Stuff.isEmpty(longCopyrightNote)),
				answerList);

		// Any non-null REFUSEANSWER, even an empty one, is set here.
		if (refuseAnswer != null) {
			HashMap<Language, String> refuseMap = new HashMap<>(2);
			refuseMap.put(Language.CANONICAL_LANGUAGE, refuseAnswer);
			currentQuestion.setRefuseMap(refuseMap);
		}
		if (otherAnswer != null) {
			// The other answer is stored under the given values with an empty language map.
			HashMap<Language, List<String>> otherMap = new HashMap<>(2);
			currentQuestion.setOtherValues(Collections.singletonList(otherAnswer), otherMap);
		}
		currentQuestion.setOrder(place);
	}

	@Override
	protected void startAnswer(Attributes atts) {
		if (currentQuestion == null) {
			return;
		}

		String answer = atts.getValue("TEXT");
		int score = getIntAttribute(atts, "WEIGHT");
		// Kept so that a directly following EXTERNALID meta is paired with this answer.
		pendingAnswerText = answer;
		if (currentQuestion.isMcChoice()) {
			Map<Language, String> answersMap = new HashMap<>(2);
			answersMap.put(Language.CANONICAL_LANGUAGE, answer);
			currentQuestion.addAnswer(answersMap, Integer.valueOf(score), Frage.DEFAULT_TYPE);
		} else if (currentQuestion.isRanking()) {
			// A ranking question takes at most 20 answers; each further answer reports an error
			// instead.
			if (currentQuestion.getValues(Language.CANONICAL_LANGUAGE).size() < 20) {
				Map<Language, String> answersMap = new HashMap<>(2);
				answersMap.put(Language.CANONICAL_LANGUAGE, answer);
				currentQuestion.addAnswer(answersMap, Integer.valueOf(score), Frage.DEFAULT_TYPE);
			} else {
				setError(new Exception("Es können keine Rangordnungsfragen mit mehr als 20 Antworten eingelesen werden"));
			}
		} else {
			// For scaled questions PLACE is 1-based, so PLACE 3 labels scale index 2.
			int place = getIntAttribute(atts, "PLACE");
			scaleLabels.put(ScaleAnswer.fromScaleIndex(place-1), answer);
		}
	}

	@Override
	protected void startMeta(Attributes atts) {
		String key = atts.getValue("KEY");
		String value = atts.getValue("VALUE");

		// Keys are tested in order and only the first matching branch runs. Many catalog-wide keys
		// are ignored while skipping.
		if (key.equals("METAKEY_POLARITY_PROFILE") && !Initializer.isQuestorPro()) {
			// Outside QuestorPro a polarity profile removes the question it belongs to, from the
			// list and from storage.
			if (currentQuestion != null) {
				questions.remove(currentQuestion);
				currentQuestion.delete();
				currentQuestion = null;
			}
			addErrorMessage(OqfImportMessage.POLARITY_PROFILE_NOT_IMPORTED.format());
		} else if (key.equals("METAKEY_DUAL_ANSWERRANGE_MARKER") && ! Initializer.isQuestorPro()) {
			addErrorMessage(OqfImportMessage.DUAL_SCALE_IMPORTED_AS_TWO_SCALED_QUESTIONS.format());
		} else if (key.equals("IS_MULTISELECT")) {
			Boolean minValueFlag = parseBooleanAttribute(atts, "VALUE");
			if (minValueFlag.booleanValue()) {
				currentQuestion.setMinValueFlag(true);
				currentQuestion.save();
			}
		} else if (key.equals("KPRIM")) {
			Boolean kprimFlag = parseBooleanAttribute(atts, "VALUE");
			if (kprimFlag.booleanValue()) {
				currentQuestion.setKPrim(true);
				currentQuestion.save();
			}
		} else if (key.equals("EXTERNALID_IN_RAWDATA")) {
			if(!skipping) {
				this.externalIdInRawData = Boolean.valueOf(value);
			}
		} else if ("kdk-version".equals(key)) {
			// Only "3" and "3.2" pick a handler; other values keep the previous one.
			if (value.equals("3")) {
				kdkHandler = new PercentExamSettingsApplier();
			} else if (value.equals("3.2")) {
				kdkHandler = new ExamSettingsApplier();
			}
		} else if (key.startsWith("exam_")) {
			if(!skipping) {
				kdkHandler.applySetting(key, value, progressMonitor.getProject());
			}
		} else if (key.equals("EXTERNALID")) {
			if (!useExternalId) {
				return;
			}
			String externalId = value;
			// An EXTERNALID goes to the pending image first, then to the last read answer, and
			// otherwise to the current question.
			if (pendingQuestionSpec != null) {
				this.externalId = externalId;
			} else if (pendingAnswerText != null) {
				currentQuestion.setAnswerPair(pendingAnswerText, externalId);
				pendingAnswerText = null;
			} else {
				currentQuestion.setExternalId(externalId);
				currentQuestion.save();
			}
		} else if (key.equals("FREETEXTWEIGHT")) {
			// The value must be an integer, or Integer.valueOf throws.
			Integer weight = Integer.valueOf(value);
			currentQuestion.setWeight(weight);
			currentQuestion.save();

		} else if (key.equals("METAKEY_OTHER_ANSWER_CODEPLAN")) {
			// Pairs the first other value with the codeplan value.
			currentQuestion.setAnswerPair(currentQuestion.getOtherValues(Language.CANONICAL_LANGUAGE).get(0), value);
		} else if (key.equals("METAKEY_REFUSE_ANSWER_CODEPLAN")) {
			currentQuestion.setAnswerPair(currentQuestion.getRefuseValue(Language.CANONICAL_LANGUAGE), value);

		} else if (key.equals("kdk-produkt")) {
			if(!skipping) {
				this.productName = value;
			}
		}
		// Logos werden als Meta-Einträge übergeben.
		else if (key.startsWith("logo_")) {
			if(!skipping) {
				// Stored as "key;value" strings.
				getLogoEntries().add(key + ";" + value);
			}
		} else if (key.equals("PARTICIPANTS")) {
			if(!skipping) {
				progressMonitor.getProject().setParticipants(value);
			}
		} else if (key.equals("SCORING_SCHEME_SC")) {
			if(!skipping) {
				scoringOptions.put(CatalogSetting.SINGLE_SELECTION_SCORING_ALGORITHM, value);
			}
		} else if (key.equals("SCORING_SCHEME_MC")) {
			if(!skipping) {
				scoringOptions.put(CatalogSetting.MULTI_SELECTION_SCORING_ALGORITHM, value);
			}
		} else if (key.equals("METAKEY_FORMAT_STRING")) {
			currentQuestion.setFormatString(Language.CANONICAL_LANGUAGE, value);
			currentQuestion.save();
		} else if (key.equals("METAKEY_QBLOCK_VALIDATION_RULE")) {
			if (Initializer.isQuestorPro()) {
				currentBlock.setValidationRule(Language.CANONICAL_LANGUAGE, value);
				currentBlock.save();
			} else if (!Stuff.isEmpty(value)) {
				addErrorMessage(OqfImportMessage.BLOCK_VALIDATION_NOT_IMPORTED.format());
			}
		} else if (key.equals("METAKEY_UNARY_NUMBER_TITLE")) {
			addErrorMessage(OqfImportMessage.UNARY_NUMBER_IGNORED.format());
		} else if (Messages.equalsCollated(key, "METAKEY_NUMBER_QUESTION_LAYOUT")) {
			if ("unary".equals(value)) {
				addErrorMessage(OqfImportMessage.UNARY_NUMBER_IGNORED.format());
			} else {
				currentQuestion.setAttr(QuestionMetaKey.NUMBER_QUESTION_LAYOUT, value);
			}
			currentQuestion.save();
		} else {
			// Unknown keys are tried as question meta keys, then as catalog settings (not while
			// skipping), then as block attributes; the first match wins. All comparisons use
			// collated equality.
			boolean matched = false;
			if (currentQuestion != null) {
				for (QuestionMetaKey metaKey : QuestionMetaKey.values()) {
					if(Messages.equalsCollated(key, metaKey.getKey())) {
						currentQuestion.setAttr(metaKey, value);
						currentQuestion.save();
						matched = true;
						break;
					}
				}
			}
			if(!matched && !skipping) {
				for(CatalogSetting setting : CatalogSetting.listWithMetaKey()) {
					if(Messages.equalsCollated(key, setting.getMetaKey())) {
						scoringOptions.put(setting, value);
						matched = true;
						break;
					}
				}
			}
			if (!matched) {
				if(currentBlock != null) {
					for(QuestionBlockAttribute attr : QuestionBlockAttribute.values()) {
						if(Messages.equalsCollated(key, attr.getKey())) {
							currentBlock.setAttribute(attr, value);
							currentBlock.save();
							break;
						}
					}
				}
			}
		}
	}

	@Override
	protected void startImage(Attributes atts) {
		String questionText = atts.getValue("NAME");
		Boolean showTutor = parseBooleanAttribute(atts, "TUTOR");
		long width = getLongAttribute(atts, "WIDTH");
		long height = getLongAttribute(atts, "HEIGHT");
		int place = getPlace(atts);
		// Only the spec is kept; the question is created in endImage after the image data. WIDTH
		// and HEIGHT fill the two Long slots.
		pendingQuestionSpec = new QuestionSpec(null, null, questionText, QuestionType3.IMAGE, currentBlock, place, showTutor, Boolean.FALSE,
				Long.valueOf(width), Long.valueOf(height), null, null, null, false);
	}

	/**
	 * Starts a new permutation
	 */
	@Override
	protected void startPermutation(Attributes atts) {

		// Cleared in place; endPermutation has copied the previous permutation's data.
		noCounter = 1;
		answerIds.clear();
		answerNumbers.clear();
		answerIndexMap.clear();

		blockName = atts.getValue("NAME");
	}


	/**
	 * Reads an answer reference of a permutation.
	 * <br>
	 * If no number is given, a consecutive number with a trailing dot is used.
	 */
	@Override
	protected void startExternalIdRef(Attributes atts) {

		String id = atts.getValue("ID");
		answerIds.add(id);

		String no = atts.getValue("NO");

		if (no == null) {
			// The counter advances only for references without NO. Example: no NO, then NO="A",
			// then no NO gives "1.", "A", "2.".
			no = noCounter + ".";
			noCounter++;
		}
		answerNumbers.add(no);

		List<Integer> answers = parseIntList2(atts.getValue("ANSWERS"));

		// A repeated ID replaces the earlier map entry, while the lists keep both entries.
		answerIndexMap.put(id, answers);
	}



	@Override
	protected void startIndicator(Attributes atts) {

		String name = atts.getValue("NAME");
		String userId = atts.getValue("USERID");

		String typeCode = atts.getValue("TYPE");
		String importanceCode = atts.getValue("IMPORTANCE");
		int place = getIntAttribute(atts, "PLACE");

		String questionIndices = atts.getValue("QUESTIONINDICES");

		EvaluationRecord info = new EvaluationRecord(name, Language.getDefaultLanguage(), userId, IndicatorType.findByCode(typeCode), ReportType2.parse(importanceCode), place, null, null, null, null);
		Indicator indicator = Indicator.fromData(info);

		// QUESTIONINDICES lists 1-based indices; "1,3" adds questions.get(0) and questions.get(2).
		// Each token is parsed with Integer.parseInt, so it must be a plain integer.
		StringTokenizer tok = new StringTokenizer(questionIndices, ",");
		while (tok.hasMoreTokens()) {
			int questionIndex = Integer.parseInt(tok.nextToken());
			indicator.addQuestion(questions.get(questionIndex - 1));
		}

		indicator.save();
	}

	/**
	 * A handler takes priority. Otherwise, while image data is open, each char is cut to its low
	 * byte and written to the file.
	 */
	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		if(handler != null) {
			handler.characters(ch, start, length);
		} else if(imageWriter != null) {
			for (int i=start; i<start+length; i++) {
				// Example: a char U+0141 is written as byte 0x41.
				byte b = (byte)ch[i];
				try {
					imageWriter.write(b);
				} catch(IOException e) {
					// A write error is recorded and the loop goes on with the next byte.
					setError(e);
				}
			}
		} else {
			super.characters(ch, start, length);
		}
	}

}
