/*
 * Holds the recognition result for one question on a scanned form: a map from answer id to answer
 * data (checkbox and text-field areas, states and recognized digit or character classes), plus
 * settings that only some question types use, such as number format, bounds, date bounds, ranking
 * counts and points. Answers are created through addCheckboxAnswer and addTextFieldAnswer, which
 * fix per answer whether digits or characters are recognized. The value getters later turn the
 * stored digit and character classes into number, date, matrix or wildcard strings, and a non-null
 * override value takes precedence over them. The page and question block are transient
 * back-references that must be set again after JSON reading, because correction checks delegate to
 * the page. The answer ids -99 and -98 are handled as refuse answers and are left out of value
 * building.
 */
package de.talvano.zensus.paper;

import SourceFile.Strings;
import SourceFile.ExamCourse;
import SourceFile.MissingValueCodes;
import SourceFile.WildcardRecoClass;
import SourceFile.DateUtils2;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.JsonSerializable;
import com.esotericsoftware.jsonbeans.JsonValue;

import de.talvano.common.Stuff;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.model.BarcodeType;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.model.RecoDigitClass;
import de.talvano.zensus.model.VerifyDigitMarkValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static SourceFile.InputMaskFormatter.composeDigitClasses;
import static SourceFile.InputMaskFormatter.isAnswerChecked;
import static SourceFile.InputMaskFormatter.reformat;
import static SourceFile.MissingValueCodes.isMissingValue;
import static de.talvano.common.pdf.QuestionType.FREETEXT_QUESTION;
import static de.talvano.common.pdf.QuestionType.K_PRIM;
import static de.talvano.common.pdf.QuestionType.MATRIKEL;
import static de.talvano.common.pdf.QuestionType.MULTI_SEL_QUESTION;
import static de.talvano.common.pdf.QuestionType.NUM_MATRIX_QUESTION;
import static de.talvano.common.pdf.QuestionType.NUM_RECO_QUESTION;
import static de.talvano.common.pdf.QuestionType.RANKING_QUESTION;
import static de.talvano.common.pdf.QuestionType.SINGLE_SEL_QUESTION;
import static de.talvano.common.pdf.QuestionType.WILDCARD_QUESTION;
import static de.talvano.zensus.paper.RecoState.MARKED;

/**
 * Implements JsonSerializable so that writing stores all non-transient fields, while reading
 * restores the fields one by one and rebuilds the answer map with integer keys.
 */
public class RecoQuestionData implements JsonSerializable {

    private static final Logger logger = Logger.getLogger(RecoQuestionData.class.getName());

    /**
     * Returned by getNumberQuestionValue whenever neither a matrix value nor a recognized number
     * can be derived.
     */
    @NonNls
    public static final String EMPTY_INVALID_NUMBER_STRING = "leer";
    /**
     * Raw question id without the person suffix; getQuestionId parses it with Integer.valueOf, so
     * that call needs a numeric id.
     */
    private String                        id;
    /**
     * wird in {@link #getId()} mit + an {@link #id} angehaengt.
     */
    private Integer                       personId;
    /**
     * Decides which value getters apply and, when a checkbox answer is created, whether that
     * answer gets digit or character recognition.
     */
    private QuestionType                  type;
    /**
     * Transient, so it is neither written nor read; it must be set with setPage before
     * needsCorrection or getNeedsCorrectionReasons, which both dereference it.
     */
    private transient AbstractRecognizedPage                    page;
    /**
     * Transient parent block; when null, getBlockLevel reports level 0.
     */
    private transient RecoQuestionBlockData                     questionBlock;
    /**
     * Keyed by answer id; keys can be negative refuse ids, and for matrix questions a key is row *
     * 10 + digit (id 17 is digit 7 in row 1).
     */
    private HashMap<Integer, RecoAnswerData>    answers;
    private String                        numberQuestionFormat;
    private Integer                       numberQuestionMinBound;
    private Integer                       numberQuestionMaxBound;
    /**
     * Bounds passed to DateUtils2 when the date format is built; both are kept as strings.
     */
    private String dateQuestionMinBound, dateQuestionMaxBound;
    /**
     * When non-null, returned by getNumStringValue, getDateStringValue and getWildcardStringValue
     * in place of the recognized value.
     */
    private String overrideValue;
    /**
     * Set to true as soon as an answer of that kind is added; nothing in this class sets them back
     * to false.
     */
    private boolean                       hasCheckboxAnswer, hasTextFieldAnswer;
    private BarcodeType barcodeType;
    private boolean                       ignoresNeedsCorrectionReasons;
    /**
     * Only stored while the type is RANKING_QUESTION, so the type must be set before these values.
     */
    private Integer                       minRankingAnswerCount, maxRankingAnswerCount;
    /**
     * Expected in the form "questionId:answerId"; it is split by getCategorizedQuestionId and
     * getCategorizedAnswerId.
     */
    private String                        categorizedQuestionAnswer;
    private boolean                       ibanDe;
    private boolean                       isGeoQuestion;
    private boolean numericPoints;
    /**
     * Zero means no interval, and getPointsInterval then returns null.
     */
    private int pointsInterval;
    private List<Integer> pointsRestriction;
    private int mcMaxAnswers;
    private String mcMultiSelectMode;


    /**
     * No-argument constructor for the JSON reader, which fills the fields in read.
     */
    @SuppressWarnings("unused")
    private RecoQuestionData() {
    }

    public RecoQuestionData(@NotNull String id, @Nullable Integer pid, QuestionType type, AbstractRecognizedPage page) {
        this.id = id;
        this.personId = pid;
        this.type = type;
        this.page = page;
        // The answer map always starts empty; answers are added only through the add methods.
        this.answers = new HashMap<>();
    }

    public void write(Json json) {
        // Writes every non-transient field; page and questionBlock are left out.
        json.writeFields(this);
    }

    /**
     * Reads each field by name, so a field that is not listed here would be lost when a JSON round
     * trip is made.
     */
    public void read(Json json, JsonValue jsonData) {
        json.readField(this, "id", jsonData);
        json.readField(this, "type", jsonData);
        // The map is rebuilt rather than read directly because JSON object keys come back as
        // strings.
        answers = new HashMap<>();

        // die Keys kommen hier nicht als Integer zurueck
        for(Entry<?, RecoAnswerData> p : ((HashMap<?, RecoAnswerData>) json.readValue("answers", HashMap.class, RecoAnswerData.class, jsonData)).entrySet()) {
            // A key such as "-99" becomes the integer -99; a non-numeric key throws
            // NumberFormatException.
            this.answers.put(Integer.parseInt(p.getKey().toString()), p.getValue());
        }

        json.readField(this, "numberQuestionFormat", jsonData);
        json.readField(this, "numberQuestionMinBound", jsonData);
        json.readField(this, "numberQuestionMaxBound", jsonData);
        json.readField(this, "dateQuestionMinBound", jsonData);
        json.readField(this, "dateQuestionMaxBound", jsonData);
        json.readField(this, "minRankingAnswerCount", jsonData);
        json.readField(this, "maxRankingAnswerCount", jsonData);
        json.readField(this, "overrideValue", jsonData);
        json.readField(this, "hasCheckboxAnswer", jsonData);
        json.readField(this, "hasTextFieldAnswer", jsonData);
        json.readField(this, "barcodeType", jsonData);
        json.readField(this, "ignoresNeedsCorrectionReasons", jsonData);
        json.readField(this, "personId", jsonData);
        json.readField(this, "ibanDe", jsonData);
        json.readField(this, "numericPoints", jsonData);
        json.readField(this, "pointsInterval", jsonData);
        json.readField(this, "pointsRestriction", jsonData);
        json.readField(this, "categorizedQuestionAnswer", jsonData);
        json.readField(this, "isGeoQuestion", jsonData);
        json.readField(this, "mcMaxAnswers", jsonData);
        json.readField(this, "mcMultiSelectMode", jsonData);
    }

    public Set<NeedsCorrectionReason> getNeedsCorrectionReasons() {
        // Looked up with the composed id, which includes the "+personId" suffix when a person id
        // is set.
        return page.getNeedsCorrectionReasons(this.getId());
    }

    public RecoAnswerData getAnswer(int answerId) {
        return answers.get(answerId);
    }

    /**
     * Keeps the map key and the answer's own id equal; if oldAnswerId is absent the removed value
     * is null and setId throws, and an existing entry under newAnswerId is overwritten.
     */
    protected void moveAnswer(int oldAnswerId, int newAnswerId) {
        RecoAnswerData removed = answers.remove(oldAnswerId);
        removed.setId(newAnswerId);
        answers.put(newAnswerId, removed);
    }

    /**
     * Compares the current checkbox state; the result follows HashMap iteration order, not
     * ascending id order.
     */
    public List<Integer> getAnswerIdsByCheckboxState(RecoState state) {
        List<Integer> answerIds = new LinkedList<Integer>();
        for(Entry<Integer, RecoAnswerData> e : this.answers.entrySet()) {
            if(e.getValue().getCheckboxState() == state) {
                answerIds.add(e.getKey());
            }
        }
        return answerIds;
    }

    /**
     * Same as getAnswerIdsByCheckboxState but checks the recognized state, so the two lists can
     * differ once a state has been changed after recognition.
     */
    public List<Integer> getAnswerIdsByRecognizedCheckboxState(RecoState state) {
        List<Integer> answerIds = new LinkedList<Integer>();
        for(Entry<Integer, RecoAnswerData> e : this.answers.entrySet()) {
            if(e.getValue().getRecognizedCheckboxState() == state) {
                answerIds.add(e.getKey());
            }
        }
        return answerIds;
    }

    public String getCategorizedQuestionId() {
        if(this.categorizedQuestionAnswer == null) {
            return null;
        }
        // Drops the first colon and everything after it: "12:3" gives "12", and a string without a
        // colon is returned whole.
        return this.categorizedQuestionAnswer.replaceFirst(":.*$", "");
    }

    public Integer getCategorizedAnswerId() {
        if(this.categorizedQuestionAnswer == null) {
            return null;
        }
        try {
            // Keeps only the digits after the last colon: "12:3" gives 3; when the pattern does
            // not match, the whole string is parsed, and a parse failure is logged and yields
            // null.
            return Integer.valueOf(this.categorizedQuestionAnswer.replaceFirst("^.*:(\\d+)$", "$1"));
        }
        catch(NumberFormatException e) {
            logger.log(Level.SEVERE, "", e);
            return null;
        }
    }

    public void setCategorizedQuestionAnswer(String categorizedQuestionAnswer) {
        this.categorizedQuestionAnswer = categorizedQuestionAnswer;
    }

    public Collection<Integer> getAnswerIds() {
        return this.answers.keySet();
    }

    public QuestionType getType() {
        return this.type;
    }

    public void setType(QuestionType type) {
        this.type = type;
    }

    public boolean ignoresNeedsCorrectionReasons() {
        return ignoresNeedsCorrectionReasons;
    }

    public void setIgnoresNeedsCorrectionReasons(boolean ignoresNeedsCorrectionReasons) {
        this.ignoresNeedsCorrectionReasons = ignoresNeedsCorrectionReasons;
    }

    public void setNumberQuestionFormat(String format) {
        this.numberQuestionFormat = format;
    }

    /**
     * The stored format is only exposed for number-recognition and wildcard questions and for
     * free-text questions with numeric points; every other type gets null even when a format was
     * set.
     */
    public String getNumberQuestionFormat() {
        if(this.type != NUM_RECO_QUESTION &&
           this.type != WILDCARD_QUESTION &&
           !(this.type == FREETEXT_QUESTION && this.numericPoints)) {
            return null;
        }
        return this.numberQuestionFormat;
    }

    /**
     * True only for number-recognition questions whose format DateUtils2 accepts as a date format.
     */
    public boolean isDateQuestion() {
        return this.getDateQuestionFormat() != null;
    }

    public String getDateQuestionFormat() {
        if(this.type == NUM_RECO_QUESTION && DateUtils2.isValidDateFormat(this.numberQuestionFormat)) {
            // The date format is resolved against the min and max dates, and the letters T, M and
            // J are replaced with '#', so that each date position uses the same digit-group token
            // that getDateRecoStringValue consumes.
            return DateUtils2.parseFormattedDate(Stuff.nonNull(getMinDate()), Stuff.nonNull(getMaxDate()), this.numberQuestionFormat).replaceAll("[TMJ]", "#");
        }
        return null;
    }

    /**
     * Counts the answers that carry a digit class, refuse answers included, regardless of whether
     * the answer is flagged for number recognition.
     */
    public int getNumberRecoFieldCount() {
        int fields = 0;
        for(RecoAnswerData ad : this.answers.values()) {
            if(ad.getNumberRecoDigitClass() != null) {
                fields++;
            }
        }
        return fields;
    }

    /**
     * Both values are boxed, so after this call isNumQMatrixWithoutMatrix can unbox them safely.
     */
    public void setNumQBounds(int minBound, int maxBound) {
        this.numberQuestionMinBound = minBound;
        this.numberQuestionMaxBound = maxBound;
    }

    public void setMinDate(String dateQuestionMinBound) {
        this.dateQuestionMinBound = dateQuestionMinBound;
    }

    public void setMaxDate(String dateQuestionMaxBound) {
        this.dateQuestionMaxBound = dateQuestionMaxBound;
    }

    public String getMinDate() {
        return this.dateQuestionMinBound;
    }

    public String getMaxDate() {
        return this.dateQuestionMaxBound;
    }

    public Integer getMinRankingAnswerCount() {
        return this.minRankingAnswerCount;
    }

    public void setMinRankingAnswerCount(int minRankingAnswerCount) {
        // The call is silently ignored for every other type.
        if(this.type == RANKING_QUESTION) {
            this.minRankingAnswerCount = minRankingAnswerCount;
        }
    }

    public Integer getMaxRankingAnswerCount() {
        return this.maxRankingAnswerCount;
    }

    public void setMaxRankingAnswerCount(int maxRankingAnswerCount) {
        if(this.type == RANKING_QUESTION) {
            this.maxRankingAnswerCount = maxRankingAnswerCount;
        }
    }

    /**
     * Reuses an existing answer, for example one that was created by addTextFieldAnswer, and only
     * updates its checkbox area; the recognition mode is chosen only when a new answer is created.
     */
    public RecoAnswerData addCheckboxAnswer(int answerId, DoubleRectangle area) {
        RecoAnswerData answerData;
        if(this.answers.containsKey(answerId)) {
            answerData = this.answers.get(answerId);
        }
        else {
            answerData = new RecoAnswerData(this.getId(), answerId);
            // Missing-value ids get neither digit nor character recognition, so they stay out of
            // the digit and character class maps.
            if(!isMissingValue(answerId)) {
                if(this.type == RANKING_QUESTION ||
                        this.type == NUM_RECO_QUESTION) {
                    answerData.setNumReco(true);
                }
                else if(this.numericPoints) {
                    answerData.setNumReco(true);
                }
                else if(this.type == WILDCARD_QUESTION) {
                    // For wildcards the format decides per answer position whether a digit or a
                    // character is expected.
                    if(isAnswerChecked(this.getNumberQuestionFormat(), answerId)) {
                        answerData.setNumReco(true);
                    }
                    else {
                        answerData.setCharReco(true);
                    }
                }
            }
            answers.put(answerId, answerData);
        }
        answerData.setCheckboxArea(area);
        hasCheckboxAnswer = true;
        return answerData;
    }

    public RecoAnswerData addTextFieldAnswer(int answerId, DoubleRectangle area, Integer additionalBlackPixels) {
        RecoAnswerData answerData;
        if(this.answers.containsKey(answerId)) {
            answerData = this.answers.get(answerId);
        }
        else {
            answerData = new RecoAnswerData(this.getId(), answerId);
            answers.put(answerId, answerData);
        }

        answerData.setTextFieldArea(area);
        // A null argument leaves any earlier pixel count on the answer unchanged.
        if(additionalBlackPixels != null) {
            answerData.setAdditionalBlackPixels(additionalBlackPixels);
        }
        hasTextFieldAnswer = true;
        return answerData;
    }

    public BarcodeType getBarcodeType() {
        return this.barcodeType;
    }

    public void setBarcodeType(BarcodeType barcodeType) {
        this.barcodeType = barcodeType;
    }

    public void setGeoQuestion(boolean isGeoQuestion) {
        this.isGeoQuestion = isGeoQuestion;
    }

    public boolean isGeoQuestion() {
        return this.isGeoQuestion;
    }

    public boolean needsCorrection() {
        // Delegates to the page, which holds the correction state; a null page throws here.
        return page.needsCorrection(this);
    }

    /**
     * Unlike getAnswerIdsByCheckboxState(MARKED), this uses each answer's own id; both give the
     * same result as long as the ids match their keys.
     */
    public List<Integer> getMarkedCheckboxAnswerIds() {
        List<Integer> answerIds = new LinkedList<Integer>();
        for(RecoAnswerData ad : this.answers.values()) {
            if(ad.getCheckboxState() == MARKED) {
                answerIds.add(ad.getId());
            }
        }
        return answerIds;
    }

    /**
     * Refuse answers are skipped; any other answer whose digit mark value needs correction makes
     * the result true.
     */
    public boolean hasInvalidMarkedDigitsOrChars() {
        for(Entry<Integer, RecoAnswerData> e : this.answers.entrySet()) {
            if(!isMissingValue(e.getKey())) {
                VerifyDigitMarkValue verifyDigitMarkValue = e.getValue().getDigitMarkValue();
                if(verifyDigitMarkValue != null && verifyDigitMarkValue.needsCorrection()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Top-level questions are at level 0, and each enclosing block adds one to its parent's level.
     */
    public int getBlockLevel() {
        if(this.questionBlock != null) {
            return this.questionBlock.getBlockLevel() + 1;
        }
        return 0;
    }

    public String getId() {
        // Examples: id "12" without a person gives "12", and with person 3 it gives "12+3".
        return String.format("%s%s", this.id, this.personId != null ? "+" + personId : "");
    }

    public Integer getQuestionId() {
        return Integer.valueOf(this.id);
    }

    public Integer getNumberQuestionMaxBound() {
        return this.numberQuestionMaxBound;
    }

    public Integer getNumberQuestionMinBound() {
        return this.numberQuestionMinBound;
    }

    public boolean isNumQMatrixWithoutMatrix() {
        // Both bounds must be set, since null values fail when unboxed; a range under 20, such as
        // min 1 and max 5, means the marked checkbox id is itself the value and no digit rows are
        // read.
        return this.type == NUM_MATRIX_QUESTION && (this.numberQuestionMaxBound - this.numberQuestionMinBound < 20);
    }

    public boolean hasCheckboxAnswer() {
        return this.hasCheckboxAnswer;
    }

    public boolean hasTextFieldAnswer() {
        return this.hasTextFieldAnswer;
    }

    public String getOverrideValue() {
        return this.overrideValue;
    }

    public void setOverrideValue(@Nullable String overrideValue) {
        this.overrideValue = overrideValue;
    }

    public boolean isMultiSelectionMcQuestion() {
        return this.type == MULTI_SEL_QUESTION;
    }

    public boolean isFreetextQuestion() {
        return this.type == FREETEXT_QUESTION;
    }

    public boolean isWildcardQuestion() {
        return this.type == WILDCARD_QUESTION;
    }

    public boolean isSingleSelectionMcQuestion() {
        // A single-selection question without answer 0 is treated as plain multiple choice; with
        // answer 0 it counts as scaled, see isScaledQuestion.
        return this.isSingleSelectionQuestion() && !this.answers.containsKey(0);
    }

    public boolean isSingleSelectionQuestion() {
        return this.type == SINGLE_SEL_QUESTION;
    }

    public boolean isKPrimQuestion() {
        return this.type == K_PRIM;
    }

    public boolean isScaledQuestion() {
        return this.isSingleSelectionQuestion() && this.answers.containsKey(0);
    }

    public boolean isRankingQuestion() {
        return this.type == RANKING_QUESTION;
    }

    public boolean isMatrixQuestion() {
        return this.type == NUM_MATRIX_QUESTION || this.type == MATRIKEL;
    }

    public boolean isNumRecoQuestion() {
        return this.type == NUM_RECO_QUESTION ||
               this.type == RANKING_QUESTION ||
               (this.type == FREETEXT_QUESTION && this.numericPoints);
    }

    public boolean isNumberQuestion() {
        return this.type == NUM_RECO_QUESTION || this.isMatrixQuestion();
    }

    public int getMatrixRowCount() {
        // Derived from the highest answer id: ids up to 39 give 39 / 10 + 1 = 4 rows; an empty
        // answer map throws NoSuchElementException.
        return Collections.max(new ArrayList<Integer>(getAnswerIds())) / 10 + 1;
    }

    /**
     * Matrix questions return null while correction is pending; otherwise a matrix value or a
     * number-recognition value is used, and "leer" is returned when neither is available.
     */
    public String getNumberQuestionValue(boolean inverse) {
        if(this.isDateQuestion() || this.isWildcardQuestion()) {
            // Dates and wildcards have their own string getters, so they are rejected here.
            throw new IllegalStateException("getNumberQuestionValue() called for date/wildcard question");
        }
        if(this.isMatrixQuestion()) {
            if(this.needsCorrection()) {
                return null;
            }
            String matrixValue = getNumberMatrixQuestionValue(getMatrixRowCount(), inverse);
            if(matrixValue != null) {
                return matrixValue;
            }
        }
        if(this.type == NUM_RECO_QUESTION) {
            Integer value = getNumRecoValue();
            if(value != null) {
                return value.toString();
            }
        }
        return EMPTY_INVALID_NUMBER_STRING;
    }

    /**
     * Returns null unless the question is a matrix with at least one mark and no marked refuse
     * answer; small ranges are read as a single marked id, and larger ones digit by digit per row.
     */
    public String getNumberMatrixQuestionValue(int matrixSize, boolean inverse) {
        if(!this.isMatrixQuestion()) {
            return null;
        }

        List<Integer> markedIds = this.getMarkedCheckboxAnswerIds();
        if(markedIds.isEmpty()) {
            return null;
        }

        if(this.isRefuseAnswerMarked()) {
            return null;
        }

        if(isNumQMatrixWithoutMatrix()) {
            // With several marks in a range without digit rows, the value is ambiguous, so null is
            // returned.
            if(markedIds.size() > 1) {
                return null;
            }
            return String.valueOf(markedIds.get(0));
        }

        boolean anyAnswerMarked = false;
        StringBuilder markedDecimalValueBuilder = new StringBuilder();
        long value = 0L;
        // Row i covers ids i*10 to i*10+9 and supplies the digit id - i*10 at place 10^i, so row 0
        // is the ones place.
        for(int i = 0; i < matrixSize; i++) {
            List<Integer> markedAnswerIds = new LinkedList<Integer>();
            for(int j = i * 10; j < (i + 1) * 10; j++) {
                if(markedIds.contains(j)) {
                    markedAnswerIds.add(j - i * 10);
                }
            }

            if(!markedAnswerIds.isEmpty()) {
                // A row with several marks contributes nothing and is only logged, so the other
                // rows still form a value.
                if(markedAnswerIds.size() > 1) {
                    logger.log(Level.FINE, "Nicht fertig korrigiert: " + this.getId() + "; Ziffer: " + (i+1));
                }
                else {
                    anyAnswerMarked = true;

                    markedDecimalValueBuilder.append(markedAnswerIds.get(0));
                    // The compound assignment casts the double product back to long. Example:
                    // digit 3 in row 0 and digit 7 in row 1 give 3 + 70 = 73.
                    value += markedAnswerIds.get(0) * Math.pow(10, i);
                }
            }
        }

        if(anyAnswerMarked) {
            if(inverse) {
                // The builder holds the digits with row 0 first, and reversing it puts the highest
                // row first while keeping zeros: digit 5 in row 0 and digit 0 in row 1 give "05"
                // here but "5" as a number.
                return markedDecimalValueBuilder.reverse().toString();
            }
            else {
                return String.valueOf(value);
            }
        }
        else {
            return null;
        }
    }

    /**
     * Only answers flagged for number recognition and not missing values are included, keyed by
     * answer id.
     */
    public Map<Integer, RecoDigitClass> getRecoDigitClassMap() {
        Map<Integer, RecoDigitClass> recoDigitClassMap = new HashMap<Integer, RecoDigitClass>();

        for(Entry<Integer, RecoAnswerData> e : this.answers.entrySet()) {
            Integer answerId = e.getKey();
            RecoAnswerData answerData = e.getValue();
            if(!MissingValueCodes.isMissingValue(answerId) && answerData.isNumReco()) {
                recoDigitClassMap.put(answerId, answerData.getNumberRecoDigitClass());
            }
        }

        return recoDigitClassMap;
    }

    /**
     * The character counterpart of getRecoDigitClassMap, with answers flagged for character
     * recognition.
     */
    public Map<Integer, WildcardRecoClass> getRecoCharClassMap() {
        Map<Integer, WildcardRecoClass> recoCharClassMap = new HashMap<Integer, WildcardRecoClass>();

        for(Entry<Integer, RecoAnswerData> e : this.answers.entrySet()) {
            Integer answerId = e.getKey();
            RecoAnswerData answerData = e.getValue();
            if(!MissingValueCodes.isMissingValue(answerId) && answerData.isCharReco()) {
                recoCharClassMap.put(answerId, answerData.getWildcardRecoCharClass());
            }
        }

        return recoCharClassMap;
    }

    public String getDateStringValue() {
        // An override value wins even when it is an empty string.
        if(overrideValue != null) {
            return overrideValue;
        }

        return getDateRecoStringValue();
    }

    String getDateRecoStringValue() {
        return getDateRecoStringValue(getRecoDigitClassMap(), getDateQuestionFormat());
    }

    /**
     * Tokens of the format that do not start with '#' are unescaped and copied; each '#' token
     * uses as many keys, in ascending order, as it has characters, so the format must not have
     * more '#' positions than there are keys.
     */
    static String getDateRecoStringValue(Map<Integer, RecoDigitClass> digitClassMap, String dateFormat) {
        StringBuilder sb = new StringBuilder();

        // collect keys
        List<Integer> keys = new ArrayList<Integer>(digitClassMap.keySet());
        // Only -99 is removed here, so a -98 entry would be sorted first and take the first '#'
        // position.
        keys.remove(Integer.valueOf(-99));
        Collections.sort(keys);

        int classIndex = 0;
        boolean any = false;
        for(String entry : Strings.tokenize(dateFormat)) {
            if(!entry.startsWith("#")) {
                sb.append(Strings.unescape(entry));
                continue;
            }
            int groupLength = entry.length();
            for(int ei = 0; ei < groupLength; ei++) {
                int key = keys.get(classIndex++);
                RecoDigitClass digitClass = digitClassMap.get(key);
                // An empty field gives a space, while an invalid or blank field gives '?'; only
                // non-empty fields mark the value as present. Example: "##.##" with 1, 2, empty,
                // empty gives "12.  ".
                if(digitClass == RecoDigitClass.EMPTY) {
                    sb.append(" ");
                }
                else if(digitClass == RecoDigitClass.INVALID || Stuff.isBlank(digitClass.getValue())) {
                    any = true;
                    sb.append("?");
                }
                else {
                    any = true;
                    sb.append(digitClass.getValue());
                }
            }
        }

        // If every field was empty, the result is "" and not a string of spaces and literals.
        if(!any) {
            return "";
        }
        return sb.toString();
    }

    /**
     * An empty string gives null; otherwise the value is parsed with the raw stored format, which
     * is not filtered by type as it is in getNumberQuestionFormat.
     */
    public Integer getNumRecoValue() {
        String stringValue = this.getNumStringValue();
        if(stringValue.isEmpty()) {
            return null;
        }

        return Frage.parseValue(stringValue, this.numberQuestionFormat);
    }

    public String getNumStringValue() {
        if(overrideValue != null) {
            return overrideValue;
        }
        return getNumRecoStringValue();
    }

    public String getNumRecoStringValue() {
        return getNumRecoStringValue(getRecoDigitClassMap(), getNumberQuestionFormat());
    }

    /**
     * With a format, digit groups are filled in ascending key order and literals are copied;
     * without one, the non-empty values are concatenated and trimmed. Both refuse ids are removed
     * first.
     */
    public static String getNumRecoStringValue(Map<Integer, RecoDigitClass> digitClassMap, String numberQuestionFormat) {
        StringBuilder sb = new StringBuilder();

        // collect keys
        List<Integer> keys = new ArrayList<Integer>(digitClassMap.keySet());
        keys.remove(Integer.valueOf(-99));
        keys.remove(Integer.valueOf(-98));
        Collections.sort(keys);

        if(numberQuestionFormat != null) {
            int classIndex = 0;
            boolean afterLiteral = false;
            // if true, empty fields after a literal are kept as a space
            boolean leadingSpace = Strings.isStandalonePattern(numberQuestionFormat);
            // we need at least one recognized digit, otherwise return empty string
            boolean any = false;
            for(String entry : Strings.tokenize(numberQuestionFormat)) {
                if(!entry.startsWith("#")) {
                    sb.append(Strings.unescape(entry));
                    if(leadingSpace) {
                        afterLiteral = true;
                    }
                    continue;
                }
                int groupLength = entry.length();
                boolean digitInGroup = false;
                boolean pendingSpace = false;
                // Invalid fields are skipped entirely; empty fields only produce one pending
                // space, and only after a digit in the group or after a literal, so leading and
                // trailing empties vanish. Example: "####" with 1, empty, empty, 5 gives "1 5",
                // and with empty, 1, 2, empty gives "12".
                for(int ei = 0; ei < groupLength; ei++) {
                    RecoDigitClass digitClass = digitClassMap.get(keys.get(classIndex++));
                    if(digitClass == RecoDigitClass.INVALID) {
                        continue;
                    }
                    if(digitClass == RecoDigitClass.EMPTY) {
                        if(digitInGroup || afterLiteral) {
                            pendingSpace = true;
                        }
                    }
                    else {
                        if(pendingSpace) {
                            // empty fields before a digit become one space
                            sb.append(" ");
                            pendingSpace = false;
                        }
                        sb.append(digitClass.getValue());
                        digitInGroup = true;
                        any = true;
                    }
                }
            }

            // If no digit was recognized, the literals are not returned either.
            if(!any) {
                return "";
            }
            return sb.toString();
        }
        else {
            for(Integer key : keys) {
                RecoDigitClass digitClass = digitClassMap.get(key);
                if(digitClass != null && !digitClass.getValue().isEmpty()) {
                    sb.append(digitClass.getValue());
                }
            }
        }

        // Trimming only affects the format-free branch, since the format branch has already
        // returned.
        return sb.toString().trim();
    }

    public String getWildcardStringValue() {
        if(overrideValue != null) {
            return overrideValue;
        }
        return getWildcardRecoStringValue();
    }

    /**
     * The override or recognized wildcard value is reformatted with the type-filtered number
     * format and the given locale string.
     */
    public String getWildcardStringValue(String localeString) {
        return reformat(getWildcardStringValue(), getNumberQuestionFormat(), localeString);
    }

    public String getWildcardRecoStringValue() {
        // Digit and character classes are combined according to the wildcard format.
        return composeDigitClasses(getRecoDigitClassMap(), getRecoCharClassMap(),  getNumberQuestionFormat());
    }

    /**
     * Per key, a non-empty digit value takes precedence over a character value; the result is true
     * when the joined values contain anything other than whitespace.
     */
    public boolean hasRecoDigitOrCharInput() {
        StringBuilder sb = new StringBuilder();

        Map<Integer, RecoDigitClass> recoDigitClassMap = getRecoDigitClassMap();
        Map<Integer, WildcardRecoClass> recoCharClassMap = getRecoCharClassMap();

        // collect keys and sort them in ascending order
        List<Integer> keys = new ArrayList<Integer>(recoDigitClassMap.keySet());
        keys.addAll(recoCharClassMap.keySet());
        keys.remove(Integer.valueOf(-99));
        keys.remove(Integer.valueOf(-98));
        Collections.sort(keys);

        for(Integer key : keys) {
            RecoDigitClass recoDigitClass = recoDigitClassMap.get(key);
            WildcardRecoClass recoCharClass = recoCharClassMap.get(key);
            if(recoDigitClass != null && !recoDigitClass.getValue().isEmpty()) {
                sb.append(recoDigitClass.getValue());
            }
            else if(recoCharClass != null && !recoCharClass.getValue().isEmpty()){
                sb.append(recoCharClass.getValue());
            }
        }

        return !sb.toString().trim().isEmpty();
    }

    public boolean hasOtherAnswer() {
        return this.getNumOtherAnswers() > 0;
    }

    /**
     * Other answers are answers with a text field, and they are only counted for single- and
     * multiple-selection questions; every other type reports 0.
     */
    public int getNumOtherAnswers() {
        if(this.type == SINGLE_SEL_QUESTION || this.type == MULTI_SEL_QUESTION) {
            int numOtherAnswers = 0;
            for(RecoAnswerData answerData : this.answers.values()) {
                if(answerData.getTextFieldArea() != null) {
                    numOtherAnswers++;
                }
            }
            return numOtherAnswers;
        }
        return 0;
    }

    public boolean isOtherAnswerId(int answerId) {
        return this.answers.get(answerId).getTextFieldArea() != null;
    }

    public boolean isFirstOtherAnswerId(int answerId) {
        // This relies on other answers being numbered right after the normal ones: with 5 normal
        // answers the first other id is 6 and the second is 7.
        return answerId == this.getNumNormalAnswers() + 1;
    }

    public boolean isSecondOtherAnswerId(int answerId) {
        return answerId == this.getNumNormalAnswers() + 2;
    }

    public boolean isRefuseAnswerId(int answerId) {
        return isMissingValue(answerId);
    }

    public boolean isSecondaryRefuseAnswerId(int answerId) {
        return answerId == -98;
    }

    public int getNumNormalAnswers() {
        // At most one is subtracted for refuse answers. Example: 7 answers, of which 2 are others
        // and one is a refuse answer, give 4 normal answers.
        return answers.size() - getNumOtherAnswers() - (hasRefuseAnswer() ? 1 : 0);
    }

    public boolean isNormalAnswerId(int answerId) {
        // Normal ids run from 1 to getNumNormalAnswers, so 0 and negative ids never count as
        // normal.
        return answerId > 0 && answerId <= getNumNormalAnswers();
    }

    public int getNumCheckboxAnswers() {
        int count = 0;
        for(RecoAnswerData ad : this.answers.values()) {
            if(ad.getCheckboxArea() != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Offset 0 selects the first answer with a text field in ascending id order, offset 1 the
     * second, and 0 is returned when there are fewer; other question types throw.
     */
    public int getOtherAnswerId(int otherAnswerOffset) {
        if(this.type == SINGLE_SEL_QUESTION || this.type == MULTI_SEL_QUESTION) {
            List<Integer> answerIds = new ArrayList<Integer>(this.answers.keySet());
            Collections.sort(answerIds);
            for(Integer answerId : answerIds) {
                if(this.answers.get(answerId).getTextFieldArea() != null) {
                    if(otherAnswerOffset-- == 0) {
                        return answerId;
                    }
                }
            }
        }
        else {
            throw new IllegalStateException("getOtherAnswerId called for non-McQuestion");
        }
        return 0;
    }

    public boolean hasRefuseAnswer() {
        // The secondary refuse id -98 alone is also enough to count as having a refuse answer.
        return getAnswer(-99) != null || hasSecondaryRefuseAnswer();
    }

    public boolean hasSecondaryRefuseAnswer() {
        return getAnswer(-98) != null;
    }

    public boolean isRefuseAnswerMarked() {
        return isPrimaryRefuseAnswerMarked() || isSecondaryRefuseAnswerMarked();
    }

    public boolean isPrimaryRefuseAnswerMarked() {
        return getAnswer(-99) != null && getAnswer(-99).getCheckboxState() == MARKED;
    }

    public boolean isSecondaryRefuseAnswerMarked() {
        return hasSecondaryRefuseAnswer() && getAnswer(-98).getCheckboxState() == MARKED;
    }

    public void setPage(AbstractRecognizedPage page) {
        this.page = page;
    }

    public AbstractRecognizedPage getPage() {
        return this.page;
    }

    public Integer getPersonId() {
        return personId;
    }

    public RecoQuestionBlockData getQuestionBlock() {
        return questionBlock;
    }

    public void setQuestionBlock(RecoQuestionBlockData parentBlock) {
        this.questionBlock = parentBlock;
    }

    public int getMcMaxAnswers() {
        return mcMaxAnswers;
    }

    public void setMcMaxAnswers(int mcMaxAnswers) {
        this.mcMaxAnswers = mcMaxAnswers;
    }

    public String getMcMultiSelectMode() {
        return mcMultiSelectMode;
    }

    public void setMcMultiSelectMode(String mcMultiSelectMode) {
        this.mcMultiSelectMode = mcMultiSelectMode;
    }

    /**
     * A free-text question has point fields when it has more than one answer, or a single answer
     * with a non-null OType; a null question or another type gives false.
     */
    public static boolean isFreetextQuestionWithPointFields(RecoQuestionData q) {
        if(q == null || q.getType() != FREETEXT_QUESTION) {
            return false;
        }
        Collection<Integer> answerIds = q.getAnswerIds();
        switch(answerIds.size()) {
            case 0:
                return false;
            case 1:
                RecoAnswerData answerData = q.getAnswer(answerIds.iterator().next());
                return answerData.getOType() != null;
            default:
                return true;
        }
    }

    /**
     * Treats this question as the expected one and the other as the one found; a field is only
     * compared when it is set here, and each mismatch adds one line. Returns null when nothing
     * differs.
     */
    public String checkEquals(RecoQuestionData otherQuestion, String errorContext) {
        StringBuilder sb = new StringBuilder();
        if(this.type != otherQuestion.type) {
            sb.append(String.format("Mismatching question types; %s; questionId: %s, expected: %s, found: %s\n", errorContext, this.getId(), this.type, otherQuestion.type));
        }
        if(this.numberQuestionFormat != null && !this.numberQuestionFormat.equals(otherQuestion.numberQuestionFormat)) {
            sb.append(String.format("Mismatching number question formats; %s; questionId: %s, expected: %s, found: %s\n", errorContext, this.getId(), this.numberQuestionFormat, otherQuestion.numberQuestionFormat));
        }
        if(this.numberQuestionMaxBound != null && !this.numberQuestionMaxBound.equals(otherQuestion.numberQuestionMaxBound)) {
            sb.append(String.format("Mismatching number question max bound; %s; questionId: %s, expected: %d, found: %d\n", errorContext, this.getId(), this.numberQuestionMaxBound, otherQuestion.numberQuestionMaxBound));
        }
        if(this.numberQuestionMinBound != null && !this.numberQuestionMinBound.equals(otherQuestion.numberQuestionMinBound)) {
            sb.append(String.format("Mismatching number question min bound; %s; questionId: %s, expected: %d, found: %d\n", errorContext, this.getId(), this.numberQuestionMinBound, otherQuestion.numberQuestionMinBound));
        }
        // The found side is passed through Stuff.normalize before comparing, while the expected
        // side is used as stored.
        if(this.overrideValue != null && !this.overrideValue.equals(Stuff.normalize(otherQuestion.overrideValue))) {
            sb.append(String.format("Mismatching question override values; %s; questionId: %s, expected: %s, found: %s\n", errorContext, this.getId(), this.overrideValue, otherQuestion.overrideValue));
        }
        if(this.dateQuestionMinBound != null && !this.dateQuestionMinBound.equals(Stuff.normalize(otherQuestion.dateQuestionMinBound))) {
            sb.append(String.format("Mismatching date question minbound; %s; questionId: %s, expected: %s, found: %s\n", errorContext, this.getId(), this.dateQuestionMinBound, otherQuestion.dateQuestionMinBound));
        }
        if(this.dateQuestionMaxBound != null && !this.dateQuestionMaxBound.equals(Stuff.normalize(otherQuestion.dateQuestionMaxBound))) {
            sb.append(String.format("Mismatching date question maxbound; %s; questionId: %s, expected: %s, found: %s\n", errorContext, this.getId(), this.dateQuestionMaxBound, otherQuestion.dateQuestionMaxBound));
        }

        // The ids -2 and -3 are reported whenever the found question contains them, whatever this
        // question holds.
        if(otherQuestion.getAnswerIds().contains(-2)) {
            sb.append(String.format("Question integrity check; %s; deprecated refuse answerId: -2, questionId: %s\n", errorContext, this.getId()));
        }
        if(otherQuestion.getAnswerIds().contains(-3)) {
            sb.append(String.format("Question integrity check; %s; deprecated other answerId: -3, questionId: %s\n", errorContext, this.getId()));
        }

        // Only answers present here are checked, so extra answers in the found question are not
        // reported except for -2 and -3.
        for(Entry<Integer, RecoAnswerData> e : this.answers.entrySet()) {
            if(otherQuestion.getAnswerIds().contains(e.getKey())) {
                String answerError = e.getValue().checkEquals(otherQuestion.getAnswer(e.getKey()), errorContext);
                if(answerError != null) {
                    sb.append(String.format("questionId: %s; %s", this.getId(), answerError));
                }
            }
            else {
                sb.append(String.format("Question integrity check; %s; missing answerId: %d, questionId: %s\n", errorContext, e.getKey(), this.getId()));
            }
        }

        if(sb.length() == 0) {
            return null;
        }
        return sb.toString();
    }

    /**
     * Clears the ignore flag and the crosses-view visit of every answer; only for
     * number-recognition and wildcard questions are the digit mark values and classes of
     * non-refuse answers reset. Checkbox states are left untouched.
     */
    public void reset() {
        setIgnoresNeedsCorrectionReasons(false);
        boolean resetValue = isNumRecoQuestion() ||
                             this.isWildcardQuestion();
        for(RecoAnswerData answerData : this.answers.values()) {
            if(resetValue) {
                if(!isMissingValue(answerData.getId())) {
                    // reset digit class mark values
                    answerData.setDigitMarkValue(null);
                    answerData.setNumberRecoDigitClass(RecoDigitClass.NOT_CLASSIFIED);
                    answerData.setWildcardRecoCharClass(WildcardRecoClass.NOT_CLASSIFIED);
                }
            }
            answerData.setVisitedInCrossesView(false);
        }
    }

    /**
     * Resets states according to the type; types that are not listed are left unchanged because
     * the switch has no default.
     */
    public void setEmptyState() {
        switch(this.type) {
            case NUM_RECO_QUESTION:
            case MATRIKEL:
            case NUM_MATRIX_QUESTION:
            case WILDCARD_QUESTION:
                for(Integer answerId : this.getAnswerIds()) {
                    RecoAnswerData answerData = this.getAnswer(answerId);

                    // Only answers with a checkbox area get their checkbox cleared, and classes
                    // are only reset where a mark value existed.
                    if(answerData.getCheckboxArea() != null) {
                        answerData.setCheckboxState(RecoState.EMPTY);
                    }

                    if(answerData.getDigitMarkValue() != null) {
                        answerData.setDigitMarkValue(null);
                        answerData.setNumberRecoDigitClass(RecoDigitClass.NOT_CLASSIFIED);
                        answerData.setWildcardRecoCharClass(WildcardRecoClass.NOT_CLASSIFIED);
                    }
                }
                break;
            case SINGLE_SEL_QUESTION:
            case MULTI_SEL_QUESTION:
            case PERMUTATION_QUESTION:
            case RANKING_QUESTION:
            case K_PRIM:
            case PERSON_SELECTION_QUESTION:
                // Every answer's checkbox is cleared, and the text-field state is cleared only for
                // answers that have a text field.
                for(Integer answerId : this.getAnswerIds()) {
                    if(this.getAnswer(answerId).getTextFieldArea() != null) {
                        this.getAnswer(answerId).setTextFieldState(RecoState.EMPTY);
                    }
                    this.getAnswer(answerId).setCheckboxState(RecoState.EMPTY);
                }
                break;
            case BARCODE_QUESTION:
            case FREETEXT_QUESTION:
                // Both states are cleared for every answer, with no area check.
                for(Integer answerId : this.getAnswerIds()) {
                    this.getAnswer(answerId).setTextFieldState(RecoState.EMPTY);
                    this.getAnswer(answerId).setCheckboxState(RecoState.EMPTY);
                }
                break;
        }
    }

    public boolean isIbanDe() {
        return this.ibanDe;
    }

    public void setIbanDe(boolean ibanDe) {
        this.ibanDe = ibanDe;
    }

    public void setNumericPoints(boolean numericPoints) {
        this.numericPoints = numericPoints;
    }

    public void setPointsInterval(Integer pointsInterval) {
        // Null is stored as 0, which getPointsInterval reports as no interval.
        this.pointsInterval = pointsInterval == null ? 0 : pointsInterval;
    }

    @Nullable
    public ExamCourse getPointsInterval() {
        // Any non-zero value is converted with ExamCourse.fromThousandths; zero gives null.
        if(this.pointsInterval == 0) {
            return null;
        }
        else {
            return ExamCourse.fromThousandths(this.pointsInterval);
        }
    }

    public void setPointsRestriction(List<Integer> pointsRestriction) {
        this.pointsRestriction = pointsRestriction;
    }

    @NotNull
    public List<Integer> getPointsRestriction() {
        // Never returns null: an unset restriction gives an empty immutable list.
        return this.pointsRestriction == null ? List.of() : this.pointsRestriction;
    }
}
