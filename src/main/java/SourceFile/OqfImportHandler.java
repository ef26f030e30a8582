/*
 * Turns an OQF questionnaire XML stream, fed through SAX, into a catalog with nested blocks,
 * questions, image questions, filters, indicators and permutation groups. The base class sends
 * each element's start and end to the start and end hooks here, and these hooks share mutable
 * state. That state covers the question being built, the current block and its stack of enclosing
 * blocks, the list of imported questions, and pending image or answer text that decides where an
 * EXTERNALID meta goes. startQuestionnaire must run first because blocks and scaled questions use
 * the catalog it creates, and endQuestionnaire applies the collected settings and saves. Filters
 * are collected per block level and are resolved at block end against positions in the question
 * list.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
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

import org.jetbrains.annotations.NonNls;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OqfImportHandler extends AbstractImportJob {


    public OqfImportHandler(QuestionnaireImportTask importContext) {
        // Only the task is stored; everything else starts at its field default, and
        // startQuestionnaire later resets just the settings, permutation groups and current block.
        this.importContext = importContext;
    }


    @Override
    public Integer getProgressLimit() {
        // Before startQuestionnaire there is no catalog, so no limit is reported; after it, the
        // limit is the catalog's record id.
        if (survey != null) {
            return survey.getRecordId();
        }
        else {
            return null;
        }
    }

    /**
     * Created in startQuestionnaire, then completed and saved in endQuestionnaire.
     */
    FragenkatalogQuestionCatalog survey;
    /**
     * Assigned by each question, heading or explanation start hook; answer, meta and end hooks
     * then change this same object.
     */
    Frage question;
    /**
     * Text of the last multiple-choice answer started; a following EXTERNALID meta turns it into
     * that answer's pair and clears it.
     */
    private String pendingText;
    /**
     * Spec held from startImage until endImage; while it is set, an EXTERNALID meta is kept in
     * externalId for the image.
     */
    private QuestionSpec pendingImage;
    /**
     * Zero-based place of the current image, i.e. PLACE minus one.
     */
    private int imageIndex;
    protected File imageFile;
    /**
     * Set only between startImageData and endImageData; while it is set, characters() writes the
     * element text into the image file.
     */
    private ByteStreamWriter imageWriter;

    /**
     * answerIds and answerNumbers are parallel lists for the current permutation: entry i of each
     * belongs to the same question reference.
     */
    private ArrayList<String> answerIds = new ArrayList<String>();
    private ArrayList<String> answerNumbers = new ArrayList<String>();
    private String blockName;

    private List<PairSpec> groups = new ArrayList<PairSpec>();
    /**
     * Question ID to answer indices, filled in this code only by MatrixOqfImportHandler; it is
     * cleared for each permutation and copied into each PairSpec.
     */
    HashMap<String, List<Integer>> choiceMap = new HashMap<String, List<Integer>>();
    /**
     * Holds the enclosing blocks of currentBlock; currentBlock is null outside any block.
     */
    Deque<QuestionBlock3> blockStack = new ArrayDeque<QuestionBlock3>();
    QuestionBlock3 currentBlock;
    private String externalId;
    /**
     * Next automatic number for question references without NO; it restarts at 1 for each
     * permutation.
     */
    private int numberCounter = 1;
    private int elementCount;
    /**
     * Labels for the scaled question being read, keyed by scale position; each startScaledQuestion
     * replaces the map.
     */
    private Map<ScaleAnswer, String> scaleLabels = new HashMap<ScaleAnswer, String>();
    /**
     * Imported questions in the order they are added; filter QUESTION and indicator
     * QUESTIONINDICES values index into this list.
     */
    Vector<Frage> questions = new Vector<Frage>();
    QuestionnaireImportTask importContext;
    /**
     * Set by a kdk-version meta; while null, scaleWeight passes weights through unchanged.
     */
    private ExamVersionHandler versionHandler;
    /**
     * Stays null unless an EXTERNALID_IN_RAWDATA meta appears, and only then is it written as a
     * setting.
     */
    private Boolean externalIdInRawData;
    /**
     * Catalog settings taken from meta keys, applied to the catalog in endQuestionnaire.
     */
    private HashMap<CatalogSetting, String> surveyProperties = new HashMap<CatalogSetting, String>();
    private ChoiceGroup currentFilter;
    /**
     * One list of filters for each open block, pushed in startQuestionBlock and popped in
     * endQuestionBlock.
     */
    private Deque<List<ChoiceGroup>> filterStack = new ArrayDeque<List<ChoiceGroup>>();


    /**
     * A missing attribute and a non-numeric one both give 0, so callers cannot tell "0" from
     * absent; for example "abc" yields 0.
     */
    public static int readIntAttribute(Attributes attributes, @NonNls final String name) {
        if (attributes.getValue(name) != null) {
            try {
                return Integer.parseInt(attributes.getValue(name));
            } catch (NumberFormatException ignored) {
                return 0;
            }
        } else {
            return 0;
        }
    }


    @Override
    public void characters(char ch[], int start, int length) throws SAXException {

        // While image data is being read, the text goes to the file instead of the base handler.
        if (imageWriter != null) {
            for (int i = start; i < start + length; i++) {
                byte ich = (byte) ch[i];

                try {
                    imageWriter.write(ich);
                } catch (IOException e) {
                    // A failed write is recorded and the loop goes on with the next character.
                    setError(e);
                }
            }
        } else
            super.characters(ch, start, length);

    }

    @Override
    protected void endPermutation() {
        // Copies are needed because startPermutation clears these shared collections for the next
        // group, which would otherwise empty the spec already stored.
        ArrayList<String> anIds = new ArrayList<String>(answerIds);
        ArrayList<String> anNums = new ArrayList<String>(answerNumbers);
        HashMap<String, List<Integer>> choiceMap1 = new HashMap<String, List<Integer>>(choiceMap);
        // Groups are only collected here; endQuestionnaire decides whether they reach the catalog.
        groups.add(new PairSpec(blockName, anIds, anNums, choiceMap1, "legacy"));

    }

    @Override
    protected void endImage(){
        // Uses the temp file filled during the image data and the spec stored by startImage, so
        // both must have run first.
        question = Frage.createImage(imageFile, pendingImage);
        question.setExternalId(externalId);
        // The place ends up as imageIndex + 1 for every position, e.g. PLACE 3 gives index 2 and
        // place 3.
        question.setPlace(imageIndex + 1);
        question.save();
        questions.add(question);
        // Clearing both sends later EXTERNALID metas back to answers or questions instead of this
        // image.
        pendingImage = null;
        externalId = null;
    }

    @Override
    protected void endScaledQuestion(){
        // Runs only when labels were collected, either answer labels from startAnswer or a refuse
        // label from startScaledQuestion, and then rebuilds the whole scale.
        if (question != null)
            if (!scaleLabels.isEmpty()) {
                // Ensure that there are at least two labels:
                AnswerRange oldEntry = question.getScale();
                // Positions 0 and steps-1 are overwritten with the old scale's min and max texts;
                // with STEPS 5, an answer labelled PLACE 1 or PLACE 5 loses to MINTEXT or MAXTEXT.
                scaleLabels.put(ScaleAnswer.fromScaleIndex(0), oldEntry.getMinText(Language.CANONICAL_LANGUAGE));
                int lastLabelIndex = oldEntry.getSteps() - 1;
                scaleLabels.put(ScaleAnswer.fromScaleIndex(lastLabelIndex), oldEntry.getMaxText(Language.CANONICAL_LANGUAGE));

                // Steps, refuse widths and optimum are copied from the old range, so only the
                // labels differ from it.
                AnswerRange scaleAnswers = createEntry(survey.getRecordId(), AnswerRangeType.SCALED, Language.getDefaultLanguage(),
                        null, null, null, oldEntry.getSteps(), oldEntry.getRefuseWidthPaper(),
                        oldEntry.getRefuseWidthOnline(), oldEntry.getOptimum(), scaleLabels);
                question.setScale(scaleAnswers);
                question.save();

                // Remove the old scale if it is locked
                if (oldEntry.isLocked()) {
                    removeEntry(oldEntry);
                }
            }

    }

    // Finishes a multiple choice question:
    @Override
    protected void endMcQuestion() {
        if (question != null) {
            // Clearing the answer text makes an EXTERNALID meta after this point target the
            // question rather than its last answer.
            pendingText = null;

            if (question.isPolarityProfile()) {
                // Replace every answer by a "+" and a "-" variant, scored
                // by whether the original answer had a positive score:

                // Make a copy so that ConcurrentModificationException is evaded:
                List<String> xKeys = new ArrayList<>(question.getValues(Language.CANONICAL_LANGUAGE));

                List<String> newIds = new ArrayList<String>();
                List<String> exportIds = new ArrayList<>();
                List<Integer> scoreValues = new ArrayList<Integer>();

                for (String keyPlus : xKeys) {
                    String labelPlus = question.getAnswerPair(keyPlus);
                    boolean polSet = question.getScore(keyPlus) > 0;

                    newIds.add("+" + keyPlus);
                    // A null placeholder keeps exportIds aligned with newIds by index for the
                    // pairing loop below.
                    if (labelPlus != null)
                        exportIds.add("+" + labelPlus);
                    else
                        exportIds.add(null);

                    scoreValues.add(polSet ? 1 : 0);

                    newIds.add("-" + keyPlus);
                    if (labelPlus != null)
                        exportIds.add("-" + labelPlus);
                    else
                        exportIds.add(null);
                    scoreValues.add(polSet ? 0 : 1);
                }

                // Replaces the original answers with the doubled list; pairs are set afterwards so
                // they attach to the new keys.
                question.setAnswers(newIds, null, scoreValues);
                for (int i=0;i<newIds.size();i++) {
                    String saveKey = newIds.get(i);
                    String labelPlus = exportIds.get(i);
                    if (labelPlus != null)
                        question.setAnswerPair(saveKey, labelPlus);
                }
            }
            // Multiple-choice questions enter the question list only here, at their end, while
            // scaled, free-text and number questions enter at their start.
            questions.add(question);
            question.save();
        }

    }

    @Override
    protected void endImageData() {
        try {
            imageWriter.close();
        } catch (IOException e) {
            setError(e);
        }
        // Nulling the writer ends the routing of characters into the file.
        imageWriter = null;
    }

    @Override
    protected void startQuestionnaire(Attributes attributes){
        // Clears settings and permutation groups left from an earlier questionnaire; the question
        // list and choiceMap are not cleared here.
        surveyProperties.clear();
        groups.clear();
        survey = FragenkatalogQuestionCatalog.create(
                (attributes.getValue("NAME")),
                Language.getLanguage("de"), importContext.getQuestionnaire(),
                (attributes.getValue("DESCRIPTION")),
                (attributes.getValue("ABOUT")),
                0,
                false);

        // With no current block, the first block created has no parent block.
        currentBlock = null;
    }

    @Override
    protected void endQuestionnaire(){
        for (Map.Entry<CatalogSetting, String> propEntry: surveyProperties.entrySet()) {
            survey.setSetting(propEntry.getKey(), propEntry.getValue());
        }
        // Written only when the meta was seen, as the string "true" or "false".
        if (externalIdInRawData != null) {
            survey.setSetting(CatalogSetting.USE_EXTID_IN_RAWDATA,
                    String.valueOf(externalIdInRawData));
        }

        // Permutation groups are attached only when there are two or more; a single group is not
        // added.
        if (groups.size() > 1)
            for (PairSpec groupSpec:groups) {
                survey.addPairSpec(groupSpec);
            }
        // Block order is updated before complete() and save().
        survey.getRootBlock().updateOrder();
        survey.complete();
        survey.save();

    }

    @Override
    protected void startFilterQuestion(Attributes attributes){
        // QUESTION is 1-based and is stored 0-based as the group's title, e.g. QUESTION 3 becomes
        // "2"; endQuestionBlock parses it back.
        Integer questionIndex = readIntAttribute(attributes, "QUESTION") - 1;
        int filterType = readIntAttribute(attributes, "FILTERTYPE");
        int relation = readIntAttribute(attributes,"RELATION2NEXT");
        int place = readIntAttribute(attributes,"PLACE");
        currentFilter = new ChoiceGroup(place, String.valueOf(questionIndex), filterType, relation);
    }

    @Override
    protected void endFilterQuestion(){
        // Needs an open block: filterStack gets a list only in startQuestionBlock.
        filterStack.peekFirst().add(currentFilter);
        // Cleared so that the next filter question starts a new group.
        currentFilter = null;
    }

    @Override
    protected void startFilterAnswer(Attributes attributes){
        String text = attributes.getValue("TEXT");
        // Relies on currentFilter, so filter answers must appear inside a filter question.
        currentFilter.addChoice(text);
    }

    @Override
    protected void startQuestionBlock(Attributes attributes){
        String blockName = attributes.getValue("NAME");
        // A missing or non-"true" RANDOMIZED value gives false.
        Boolean randomize = Boolean.valueOf(attributes.getValue("RANDOMIZED"));
        int place = readPlace(attributes);

        // The enclosing block is saved before it is replaced so endQuestionBlock can restore it.
        if (currentBlock != null)
            blockStack.push(currentBlock);

        // currentBlock is still the enclosing block when the descriptor is built, so it becomes
        // the new block's parent.
        currentBlock = QuestionBlock3.createFromData(new QuestionBlockDescriptor(blockName, currentBlock,
                place, randomize, false, RepeatScope.VERANSTALTUNG, survey));

        // One filter list per nesting level; endQuestionBlock pops it, so blocks and stack stay paired.
        filterStack.push(new ArrayList<ChoiceGroup>());
    }

    @Override
    protected void endQuestionBlock() {
        // Evaluate the choicegroup elements:
        List<ChoiceGroup> groupsCurrentDepth = filterStack.pop();
        // Filters are handled in the order ChoiceGroup sorts them, not in document order.
        Collections.sort(groupsCurrentDepth);
        for (ChoiceGroup choiceGroup: groupsCurrentDepth) {
            int questionIndex = Integer.parseInt(choiceGroup.getTitle());
            // The index refers to the question list as it stands when the block ends, so a filter
            // can only target a question already added by then.
            if (questionIndex >= questions.size()) {
                // Skip filters on questions that do not exist
                continue;
            }
            Frage question = questions.get(questionIndex);
            // Aborts the import when a filter points at a question that is not multiple choice.
            if (!question.isMcChoice()) {
                throw new IllegalArgumentException("Question " + question + " is no multiple choice question.");
            }

            // The allowed choices combine the regular, other and refuse values of the target
            // question.
            Set<String> choiceSet = new HashSet<>(question.getValues(Language.CANONICAL_LANGUAGE));
            if (question.hasOther())
                choiceSet.addAll(question.getOtherValues(Language.CANONICAL_LANGUAGE));
            if (question.hasRefuse())
                choiceSet.add(question.getRefuseValue(Language.CANONICAL_LANGUAGE));
            List<String> conditionChoices = choiceGroup.getChoices();
            // Keeps only the choices the question really offers; for example, filter choices [yes,
            // maybe] against answers [yes, no] leave [yes], and an empty result adds no filter.
            conditionChoices.retainAll(choiceSet);
            if (!conditionChoices.isEmpty())
                currentBlock.addFilter(new FilterCondition(
                        question, FilterType.fromValue(choiceGroup.getMinScore()),
                        FilterConjunction.fromValue(choiceGroup.getMaxScore()), conditionChoices, null));
        }
        currentBlock.save();

        // Restores the enclosing block, or null when the outermost block has ended.
        if (!blockStack.isEmpty())
            currentBlock = blockStack.pop();
        else
            currentBlock = null;
    }

    @Override
    protected void startHeading(Attributes attributes){
        String text = attributes.getValue("NAME");
        int place = readPlace(attributes);

        // A sub-heading takes NAME as its text and has no flags, range or note; it joins the
        // question list in endHeading.
        question = Frage.createWithAnswers(new QuestionSpec(null, null, text, QuestionType3.SUB_HEADING, currentBlock, place, false, false, null, null, null, null, null, false), null);
        question.setPlace( place);
    }

    @Override
    protected void endHeading(){
        questions.add(question);
    }

    @Override
    protected void startExplanation(Attributes attributes){
        String text = attributes.getValue("NAME");
        Boolean tutorFlag1 = parseBooleanAttribute(attributes, "TUTOR");
        int place1 = readPlace(attributes);

        // Only TUTOR and PLACE are read besides NAME; endExplanation adds and saves the question.
        question = Frage.createWithAnswers(new QuestionSpec(null, null, text, QuestionType3.EXPLANATION, currentBlock, place1, tutorFlag1, false, null, null, null, null, null, false), null);
        question.setPlace( place1);
    }

    @Override
    protected void endExplanation() {
        if (question != null) {
            questions.add(question);
            question.save();
        }
    }

    @Override
    protected void startScaledQuestion(Attributes attributes){
        // A fresh map per scaled question keeps labels from the previous question out of this one.
        scaleLabels = new HashMap<ScaleAnswer, String>();
        String text = attributes.getValue("TEXT");
        Boolean publicFlag = parseBooleanAttribute(attributes, "PUBLIC");
        Boolean zwangFlag = parseBooleanAttribute(attributes, "ZWANG");
        Boolean tutorFlag = parseBooleanAttribute(attributes, "TUTOR");
        String minText = attributes.getValue("MINTEXT");
        String maxText = attributes.getValue("MAXTEXT");
        // A missing or invalid OPTIMUM is looked up as id 0.
        AnswerRangeOptimum optimum = AnswerRangeOptimum.fromId(readIntAttribute(attributes, "OPTIMUM"));
        Integer steps = readIntAttribute(attributes, "STEPS");
        // WEIGHT is used as read, without scaleWeight, unlike multiple-choice weights.
        Integer weight = readIntAttribute(attributes, "WEIGHT");
        String refuseAnswerText = attributes.getValue("REFUSEANSWER");
        String noteLabel = attributes.getValue("NOTELABEL");
        String note = attributes.getValue("NOTE");
        int place = readPlace(attributes);

        Map<ScaleAnswer, String> qScaleLabels = new HashMap<ScaleAnswer, String>(1);
        // The refuse label goes into both maps: qScaleLabels for the initial scale and scaleLabels
        // so that endScaledQuestion keeps it and runs its rebuild.
        if (refuseAnswerText != null && !refuseAnswerText.isEmpty()) {
            scaleLabels.put(ScaleAnswer.REFUSE, refuseAnswerText);
            qScaleLabels.put(ScaleAnswer.REFUSE, refuseAnswerText);
        }

        AnswerRange scale = createEntry(survey.getRecordId(), AnswerRangeType.SCALED, Language.getDefaultLanguage(),
                minText, maxText, null, steps, 0, 0, optimum, qScaleLabels);
        question = Frage.createWithAnswers(new QuestionSpec(weight, scale, text, QuestionType3.SCALED, currentBlock,
                place, tutorFlag, zwangFlag, null, null, publicFlag, noteLabel, note, !Stuff.isEmpty(note)), null);
        question.setPlace(place);
        questions.add(question);
    }

    @Override
    protected void startFreeQuestion(Attributes attributes) {
        String text = attributes.getValue("TEXT");
        Boolean publicFlag = parseBooleanAttribute(attributes, "PUBLIC");
        Boolean zwangFlag = parseBooleanAttribute(attributes, "ZWANG");
        Boolean tutorFlag = parseBooleanAttribute(attributes, "TUTOR");
        Long rows = (long) readIntAttribute(attributes, "ROWS");
        String noteLabel = attributes.getValue("NOTELABEL");
        String note = attributes.getValue("NOTE");

        // Both a ROWS of 0 and a missing or invalid ROWS end up as null rows.
        if (rows == 0)
            rows = null;

        int place = readPlace(attributes);
        question = Frage.createWithAnswers(new QuestionSpec(null, null, text, QuestionType3.FREETEXT, currentBlock,
                place, tutorFlag, zwangFlag, null, rows, publicFlag, noteLabel, note, !Stuff.isEmpty(note)), null);
        question.setPlace(place);
        questions.add(question);

    }

    @Override
    protected void startNumberQuestion(Attributes attributes) {
        String text = attributes.getValue("TEXT");
        Boolean publicFlag = parseBooleanAttribute(attributes, "PUBLIC");
        Boolean zwangFlag = parseBooleanAttribute(attributes, "ZWANG");
        Boolean tutorFlag = parseBooleanAttribute(attributes, "TUTOR");
        // A missing MIN or MAX becomes 0, widened to long.
        Long min = (long) readIntAttribute(attributes, "MIN");
        Long max = (long) readIntAttribute(attributes, "MAX");
        String noteLabel = attributes.getValue("NOTELABEL");
        String note = attributes.getValue("NOTE");

        int place = readPlace(attributes);
        question = Frage.createWithAnswers(new QuestionSpec(0, null, text, QuestionType3.NUMBER, currentBlock, place,
                tutorFlag, zwangFlag, min, max, publicFlag, noteLabel, note, !Stuff.isEmpty(note)), null);
        question.setPlace(place);
        questions.add(question);
    }


    @Override
    protected void startMcQuestion(Attributes attributes) {
        String text = attributes.getValue("TEXT");
        Boolean publicFlag = parseBooleanAttribute(attributes, "PUBLIC");
        Boolean zwangFlag = parseBooleanAttribute(attributes, "ZWANG");
        Boolean tutorFlag = parseBooleanAttribute(attributes, "TUTOR");
        // The weight goes through the version handler, if one was set by an earlier kdk-version
        // meta.
        int weight = scaleWeight(readIntAttribute(attributes, "WEIGHT"));
        String refuseText = attributes.getValue("REFUSEANSWER");
        String otherText = attributes.getValue("OTHERANSWER");
        String noteLabel = attributes.getValue("NOTELABEL");
        String note = attributes.getValue("NOTE");

        int place = readPlace(attributes);
        question = Frage.createWithAnswers(new QuestionSpec(weight, null, text, QuestionType3.MCHOICE, currentBlock,
                place, tutorFlag, zwangFlag, 0L, null, publicFlag, noteLabel, note, !Stuff.isEmpty(note)), null);

        // Refuse and other answers are stored only in the canonical language.
        if (refuseText != null) {
            HashMap<Language, String> refuseMap = new HashMap<Language, String>(2);
            refuseMap.put(Language.CANONICAL_LANGUAGE, refuseText);
            question.setRefuseMap(refuseMap);
        }

        if (otherText != null) {
            question.setOtherValues(Collections.singletonList(otherText), new HashMap<Language, List<String>>(2));
        }

        question.setPlace(place);
    }

    /**
     * Returns the scale weight for a question.
     * Used to provide additional scaling based on exam version
     * @param weight score or weight property from oqf
     * @return scale weight
     */
    private int scaleWeight(int weight) {

        if (versionHandler == null) {
            return weight;
        } else {
            return versionHandler.scale(weight);
        }

    }

    @Override
    protected void startAnswer(Attributes attributes) {
        String answerText = attributes.getValue("TEXT");
        int weight = readIntAttribute(attributes, "WEIGHT");
        // Remembered so that an EXTERNALID meta right after this answer becomes its answer pair.
        pendingText = answerText;

        if (question.isMcChoice()) {
            Map<Language, String> answerCoding = new HashMap<Language, String>(2);
            answerCoding.put(Language.CANONICAL_LANGUAGE, answerText);
            question.addAnswer(answerCoding, weight, Frage.DEFAULT_TYPE);
        } else {
            // Scale label:
            int place = readIntAttribute(attributes, "PLACE");
            // PLACE is 1-based; PLACE 3 labels scale index 2.
            scaleLabels.put(ScaleAnswer.fromScaleIndex(place - 1), answerText);
        }

    }

    @Override
    protected void startMeta(Attributes attributes) {
        String keyValue = attributes.getValue("KEY");
        String val = attributes.getValue("VALUE");
        // IS_MULTISELECT and KPRIM only switch a flag on; a false value leaves the question
        // unchanged.
        if (keyValue.equals("IS_MULTISELECT")) {
            if (parseBooleanAttribute(attributes, "VALUE")) {
                question.setMinValueFlag(true);
                question.save();
            }
        } else if (keyValue.equals("KPRIM")) {
            if (parseBooleanAttribute(attributes, "VALUE")) {
                question.setKPrim(true);
                question.save();
            }
        } else if (keyValue.equals("EXTERNALID_IN_RAWDATA")) {
            externalIdInRawData = Boolean.valueOf(val);
        } else if ("kdk-version".equals(keyValue)) {
            // Versions are matched as exact strings, so "3.0" sets no handler.
            if (val.equals("3")) {
                versionHandler = new PercentExamSettingsApplier();

            } else if (val.equals("3.2")) {
                versionHandler = new ExamSettingsApplier();
            }
            // Any other version keeps the current handler
        } else if (keyValue.startsWith("exam_")) {
            versionHandler.applySetting(keyValue, val, importContext.getQuestionnaire());
        } else if (keyValue.equals("EXTERNALID")) {
            // Determine which entity we handle by checking pendingImage and pendingText:
            String exId = val;
            if (pendingImage != null) {
                externalId = exId;
            } else if (pendingText != null) {
                question.setAnswerPair(pendingText, exId);
                pendingText = null;
            } else {
                question.setExternalId(exId);
                question.save();
            }
        } else if (keyValue.equals("FREETEXTWEIGHT")) {
            // Parsed with Integer.parseInt, so a non-numeric value throws here, unlike the
            // attributes read through readIntAttribute.
            int weight = scaleWeight(Integer.parseInt(val));
            question.setWeight(weight);
            question.save();
        } else if (keyValue.equals("METAKEY_OTHER_ANSWER_CODEPLAN")) {
            // The code plan applies to the first other value of the current question.
            question.setAnswerPair(question.getOtherValues(Language.CANONICAL_LANGUAGE).get(0), val);
        } else if (keyValue.equals("METAKEY_REFUSE_ANSWER_CODEPLAN")) {
            question.setAnswerPair(question.getRefuseValue(Language.CANONICAL_LANGUAGE), val);
        } else if (keyValue.equals("PARTICIPANTS")) {
            importContext.getQuestionnaire().setParticipants(val);

        } else if (keyValue.equals("METAKEY_FORMAT_STRING")) {
            question.setFormatString(Language.CANONICAL_LANGUAGE, val);
            question.save();

        } else {
            // Handle other keys as question attributes, if a question is loaded
            boolean valid = false;

            if (question != null) {
                // Keys are compared with Messages.equalsCollated, and the first matching question
                // meta key wins.
                for (QuestionMetaKey attr: QuestionMetaKey.values()) {
                    if (Messages.equalsCollated(keyValue, attr.getMetaKey())) {
                        question.setAttr(attr, val);
                        question.save();
                        valid = true;
                        break;
                    }
                }
            }


            // Otherwise remember the key as a catalog setting
            if (!valid) {
                // A key that matches neither a question attribute nor a catalog setting is dropped
                // without notice.
                for (CatalogSetting setting: CatalogSetting.listWithMetaKey()) {
                    if (Messages.equalsCollated(keyValue, setting.getMetaKey())) {
                        surveyProperties.put(setting, val);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void startImage(Attributes attributes){
        String fileName = attributes.getValue("NAME");
        // WIDTH and HEIGHT come through readIntAttribute, so absent values are 0.
        long width = readIntAttribute(attributes, "WIDTH");
        long height = readIntAttribute(attributes, "HEIGHT");
        int place = readPlace(attributes);

        imageIndex = place - 1;
        // The spec only waits here; the image question is created in endImage after its data has
        // been written.
        pendingImage = new QuestionSpec(null, null, fileName, QuestionType3.IMAGE, currentBlock, place, false, false, width, height, null, null, null, false);
    }

    protected int readPlace(Attributes attributes) {
        // Subclasses can override where a place comes from; by default it is PLACE, or 0 when
        // missing.
        return readIntAttribute(attributes, "PLACE");
    }


    @Override
    protected void startImageData(Attributes attributes) {
        try {
            // The file extension comes from the MIMETYPE attribute, so the temp file keeps the
            // image format.
            imageFile = TempFiles.createTempFile("qimage", "." + MimeTypes.getExtensionForMimeType(attributes.getValue("MIMETYPE")));

            FileOutputStream os = new FileOutputStream(imageFile);
            // The ByteStreamWriter writes the element's characters into the image file:
            imageWriter = new ByteStreamWriter(os, 0);
        } catch (IOException e) {
            // On failure the error is recorded and imageWriter is not set, so the text goes to the
            // base handler instead.
            setError(e);
        }
    }

    @Override
    protected void startPermutation(Attributes attributes) {
        // Stocke Blockname:
        numberCounter = 1;
        // Resets the per-group lists before the group's question references are read;
        // endPermutation copies them before the next reset.
        answerIds.clear();
        answerNumbers.clear();
        choiceMap.clear();

        blockName = attributes.getValue("NAME");
    }

    @Override
    protected void startQuestRef(Attributes attributes){
        answerIds.add(attributes.getValue("ID"));
        String no = attributes.getValue("NO");
        if (no == null) {
            // References without NO are numbered "1.", "2." and so on; a reference with its own NO
            // does not use up a number.
            no = numberCounter + ".";
            numberCounter++;
        }
        answerNumbers.add(no);


    }

    /**
     * Counts every element and reports the import progress.
     */
    @Override
    public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException {
        elementCount++;
        // The double cast avoids integer division; for example, 50 elements against a
        // getFileVersion() of 200 report 25.
        int progressVal = (int) ((double) elementCount / importContext.getFileVersion() * 100);
        importContext.fireProgress(progressVal,
                Messages.getString("catalogimport.pr.title"),
                Messages.getString("catalogimport.pr.progress"));

        // Progress is reported before the base class sends the element to its hook.
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    protected void startIndicator(Attributes attributes){
        String evalName = attributes.getValue("NAME");
        String touchIndicatorId = attributes.getValue("USERID");
        String touchIndicatorClass = attributes.getValue("TYPE");
        int importanceScore = readIntAttribute(attributes, "IMPORTANCE");
        int code = readIntAttribute(attributes, "PLACE");

        String questionIndeces = attributes.getValue("QUESTIONINDICES");
        // IMPORTANCE picks the report type and PLACE is passed as the record's code.
        Indicator indi = Indicator.evaluationRecordToIndicator(
                new EvaluationRecord(evalName, Language.getDefaultLanguage(),
                        touchIndicatorId, IndicatorType.findByCode(touchIndicatorClass), ReportType2.findByImportance(importanceScore),
                        code, null, null, null, null));
        // QUESTIONINDICES is a comma-separated list of 1-based positions in the question list;
        // "1,3" links the first and third question, and a position past the end throws.
        StringTokenizer st = new StringTokenizer(questionIndeces, ",");

        while (st.hasMoreTokens()) {
            int number = Integer.parseInt(st.nextToken());
            Frage frage = questions.get(number - 1); // 1.-basiert -> 0.-basiert
            indi.addQuestion(frage);

        }
        indi.save();
    }

}
