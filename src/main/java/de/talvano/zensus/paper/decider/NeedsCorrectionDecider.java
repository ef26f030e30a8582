/*
 * Decides which correction reasons apply to one recognized question, or to a question block, of a
 * scanned page, and returns them as a set. The public per-question getNeedsCorrectionReasons
 * switches on the question type and calls one private checker. Each checker starts from the set
 * made by checkNoUndecidedState, adds its own reasons, and may call the subclass hooks for
 * checkbox, free-text and numeric extras. getNewInstance picks the subclass from the database's
 * missing-answers handling. Reasons are either shared anonymous singletons or small classes that
 * build their message text when constructed. The only per-instance state is firstError, which
 * limits the popup for an unhandled question type.
 */
package de.talvano.zensus.paper.decider;

import SourceFile.AnswerDao;
import SourceFile.Application;
import SourceFile.Course;
import SourceFile.DateUtils2;
import SourceFile.ErrorPopupTask;
import SourceFile.EvaluationOption;
import SourceFile.IdentityOrderMapper;
import SourceFile.InputMaskFormatter;
import SourceFile.KlausApplication;
import SourceFile.MissingAnswersHandling;
import SourceFile.Messages;
import SourceFile.OrderMapper;
import SourceFile.Strings;
import SourceFile.ExamCourse;
import SourceFile.QuestionBlock3;
import SourceFile.QuestionRule;
import SourceFile.QuestionnaireModel;
import SourceFile.ScanResolution;
import SourceFile.SwingHelpers;
import SourceFile.TextStore;
import SourceFile.ValidityRuleValidator;
import SourceFile.WildcardRecoClass;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.model.RecoDigitClass;
import de.talvano.zensus.model.VerifyDigitMarkValue;
import de.talvano.zensus.model.ZensusOgnlContext;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.NeedsCorrectionReason;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoQuestionBlockData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoState;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import ognl.OgnlException;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NonNls;

/**
 * Diese Klasse nimmt die Bestimmung vor, ab wann ein Fragebogen eine Korrektur braucht.
 * Der Berichtigungsgrund wird gleich mitbestimmt.
 */
public abstract class NeedsCorrectionDecider {
    private static final Logger logger = Logger.getLogger(NeedsCorrectionDecider.class.getName());

    /**
     * Starts true and becomes false once getNeedsCorrectionReasons has queued an error popup for
     * an unhandled question type. Later unhandled types on the same decider are then only logged.
     */
    private boolean firstError = true;

    /**
     * Picks the concrete decider. When a database is open, its missing-answers handling decides:
     * ALL gives EmptyZwangNeedsCorrection(false) and MANDATORY gives
     * EmptyZwangNeedsCorrection(true). Any other handling, or no database at all, falls through to
     * StandardNeedsCorrection.
     */
    public static NeedsCorrectionDecider getNewInstance() {
        if (Application.hasDatabase()) {
            MissingAnswersHandling missingAnswersHandling =
                    ScanResolution.missingAnswersHandling.getHandlingFor(
                            (TextStore) Application.getDatabase());
            if (missingAnswersHandling == MissingAnswersHandling.ALL) {
                return new EmptyZwangNeedsCorrection(false);
            }
            else if (missingAnswersHandling == MissingAnswersHandling.MANDATORY) {
                return new EmptyZwangNeedsCorrection(true);
            }
        }
        return new StandardNeedsCorrection();
    }

    public abstract NeedsCorrectionDecider copy();

    /**
     * Free-text check: the undecided-checkbox reason, plus whatever the subclass hook
     * freeQNeedsCorrection reports. A null from the hook means no extra reason.
     */
    private Set<NeedsCorrectionReason> getFreeTextNeedsCorrectionReasons(final RecoQuestionData questionData) {
        final Set<NeedsCorrectionReason> needsCorrectionReasons = checkNoUndecidedState(questionData);
        NeedsCorrectionReason needsCorrectionReason = freeQNeedsCorrection(questionData);
        if (needsCorrectionReason != null) {
            needsCorrectionReasons.add(needsCorrectionReason);
        }
        return needsCorrectionReasons;
    }

    /**
     * Barcode questions take exactly the same path as free text, so the freeQNeedsCorrection hook
     * also decides for barcodes.
     */
    private Set<NeedsCorrectionReason> getBarcodeNeedsCorrectionReasons(final RecoQuestionData questionData) {
        final Set<NeedsCorrectionReason> needsCorrectionReasons = checkNoUndecidedState(questionData);
        NeedsCorrectionReason needsCorrectionReason = freeQNeedsCorrection(questionData);
        if (needsCorrectionReason != null) {
            needsCorrectionReasons.add(needsCorrectionReason);
        }
        return needsCorrectionReasons;
    }

    /**
     * Single selection: the undecided reason plus the subclass's checkbox reasons. The
     * multi-selection checker below has the same body, and any difference between the two comes
     * only from the subclass.
     */
    private Set<NeedsCorrectionReason> getSingleSelNeedsCorrectionReasons(final RecoQuestionData questionData) {
        final Set<NeedsCorrectionReason> needsCorrectionReasons = checkNoUndecidedState(questionData);
        needsCorrectionReasons.addAll(getCheckboxNeedsCorrectionReasons(questionData));
        return needsCorrectionReasons;
    }

    private Set<NeedsCorrectionReason> getMultiSelNeedsCorrectionReasons(final RecoQuestionData questionData) {
        final Set<NeedsCorrectionReason> needsCorrectionReasons = checkNoUndecidedState(questionData);
        needsCorrectionReasons.addAll(getCheckboxNeedsCorrectionReasons(questionData));
        return needsCorrectionReasons;
    }

    /**
     * Prüft eine Rangfolgefrage: [X] zusammen mit gültigen Ziffern, unsichere Ziffern, doppelte Werte,
     * zu viele oder zu wenige Werte sowie Werte außerhalb von 1..Maximum -> needsCorrection
     */
    private Set<NeedsCorrectionReason> getRankingNeedsCorrectionReasons(final RecoQuestionData questionData) {
        // Ranking check. Every value cell holds one or two digit answers, and the composed values
        // must be distinct, lie in 1..count, and number between minAnswers and count.
        final Set<NeedsCorrectionReason> needsCorrectionReasons = checkNoUndecidedState(questionData);

        // With the refuse mark set, only NUM_AND_REFUSE can be added, and the method returns
        // early. That skips the duplicate, count and bounds checks and the numRecoQNeedsCorrection
        // hook. Answer id -99 is excluded from the scan. Any other cell whose class is neither
        // EMPTY nor INVALID, a null class included, makes the refusal conflict with entered
        // digits.
        if (questionData.isRefuseAnswerMarked()) {
            boolean canBeIgnored = true;
            for (int answerId : questionData.getAnswerIds()) {
                RecoAnswerData answer = questionData.getAnswer(answerId);
                RecoDigitClass digitClass = answer.getNumberRecoDigitClass();
                if (answerId != -99 && digitClass != RecoDigitClass.EMPTY &&
                    digitClass != RecoDigitClass.INVALID) {
                    canBeIgnored = false;
                    break;
                }
            }
            if (!canBeIgnored) {
                needsCorrectionReasons.add(NUM_AND_REFUSE);
            }
            return needsCorrectionReasons;
        }

        Map<Integer, Integer> answerValues = new HashMap<>();
        // answerCount is the number of digit answers, not counting the refuse answer. Example: 6
        // answer ids including a refuse answer and no max bound gives answerCount 5, count 5, and
        // minAnswers 5 when no min bound is set.
        int answerCount = questionData.getAnswerIds().size() - (questionData.hasRefuseAnswer() ? 1 : 0);
        int count = questionData.getMaxRankingAnswerCount() != null ? questionData.getMaxRankingAnswerCount() : answerCount;
        int minAnswers = questionData.getMinRankingAnswerCount() != null ? questionData.getMinRankingAnswerCount() : count;

        // ab 10 möglichen Werten besteht jeder Wert aus 2 Ziffern
        int zweiZiffrig = (count >= 10) ? 2 : 1;
        // nAnz is the number of value cells. Answers are numbered from 1, so digit d of cell k is
        // answer k * zweiZiffrig + d. Example: count 12 with 24 digit answers gives zweiZiffrig 2
        // and nAnz 12, and cell 3 reads answers 7 and 8.
        int nAnz = answerCount / zweiZiffrig;
        for (int nAntwortzelle = 0; nAntwortzelle < nAnz; nAntwortzelle++) {
            // Digits are composed in decimal from left to right. Digits 1 then 2 give 12. An
            // EMPTY, INVALID or NOT_CLASSIFIED digit is skipped without shifting, so an empty
            // first digit followed by 5 gives 5.
            int answerValue = 0;
            for (int ziffer = 1; ziffer <= zweiZiffrig; ziffer++) {
                RecoAnswerData answer = questionData.getAnswer(nAntwortzelle * zweiZiffrig + ziffer);
                RecoDigitClass digitClass = answer.getNumberRecoDigitClass();
                VerifyDigitMarkValue digitMarkValue = answer.getDigitMarkValue();
                // A missing mark value, a mark or digit class that needs correction, or a null
                // class adds NUM_DIGIT_WRONG_OR_UNSURE. That digit then adds nothing to the value,
                // and the loop goes on with the next digit.
                if (digitMarkValue == null || digitMarkValue.needsCorrection() ||
                    digitClass == null || digitClass.needsCorrection()) {
                    // ein [X] oder mindestens eine unsichere Zahlzelle -> needsCorrection
                    needsCorrectionReasons.add(NUM_DIGIT_WRONG_OR_UNSURE);
                }
                else if (digitClass != RecoDigitClass.INVALID && digitClass != RecoDigitClass.NOT_CLASSIFIED && digitClass != RecoDigitClass.EMPTY) {
                    int nZiffer = Integer.parseInt(digitClass.getValue());
                    answerValue = answerValue * 10 + nZiffer;
                }
            }
            // A composed value of 0, from empty cells or from zero digits, is not stored. Such a
            // cell counts as unfilled and is never tested against the 1..count range.
            if (answerValue != 0) {
                answerValues.put(nAntwortzelle, answerValue);
            }
        }

        // wenn zwei Punkte den gleichen Wert besitzen -> needsCorrection
        for (Map.Entry<Integer, Integer> entry1 : answerValues.entrySet()) {
            for (Map.Entry<Integer, Integer> entry2 : answerValues.entrySet()) {
                if (!entry1.getKey().equals(entry2.getKey())) {
                    Integer wert1 = entry1.getValue();
                    Integer wert2 = entry2.getValue();
                    if (wert1 > 0 && wert1.equals(wert2)) {
                        needsCorrectionReasons.add(new DoubleValueInRankingQuestion(wert1));
                    }
                }
            }
        }

        // Anzahl der ausgefüllten Werte prüfen
        if (answerValues.size() > count) {
            // More filled cells than count is reported even when the count comes from an explicit
            // max bound that is smaller than nAnz.
            needsCorrectionReasons.add(new TooManyRankingAnswers(nAnz, minAnswers, count));
        }
        else if (answerValues.size() < minAnswers) {
            // ohne Datenbank oder beim Handling 'All' auch dann, wenn gar kein Wert ausgefüllt ist
            boolean required = !Application.hasDatabase() || ScanResolution.missingAnswersHandling.getHandlingFor(
                    (TextStore) Application.getDatabase()) == MissingAnswersHandling.ALL;
            // Too few values is reported when at least one value is filled in. An entirely empty
            // ranking question is also reported when there is no database or the handling is ALL.
            // Under any other handling an empty question passes this check.
            if (answerValues.size() > 0 || required) {
                needsCorrectionReasons.add(new TooFewRankingAnswers(nAnz, minAnswers, count));
            }
        }
        // Wenn mindestens eine Zelle einen Wert hat, der nicht zwischen [1] und [count] liegt -> needsCorrection
        for (int nWert : answerValues.values()) {
            // Values outside 1..count each create an OutOfNumQBoundsReason. Those reasons compare
            // by message text, so several out-of-range values collapse into one set entry.
            // Example: count 5 with values 7 and 9 gives one entry for the range 1..5.
            if (nWert < 1 || nWert > count) {
                // Zahl muss zwischen 1..count liegen
                needsCorrectionReasons.add(new OutOfNumQBoundsReason(1, count));
            }
        }
        // The subclass hook runs last, after all ranking-specific checks, and may add one further
        // reason.
        NeedsCorrectionReason numRecoQReason = numRecoQNeedsCorrection(questionData);
        if (numRecoQReason != null) {
            needsCorrectionReasons.add(numRecoQReason);
        }
        return needsCorrectionReasons;
    }

    /**
     * Wenn für eine Aussage beide oder keine der beiden Antworten angekreuzt wurden -> needsCorrection
     */
    private Set<NeedsCorrectionReason> getKPrimNeedsCorrectionReasons(final RecoQuestionData questionData) {
        // K-prim check. Each statement owns a pair of checkboxes, and the statement order may be
        // permuted per course or per page.
        final Set<NeedsCorrectionReason> needsCorrectionReasons = checkNoUndecidedState(questionData);

        needsCorrectionReasons.addAll(getCheckboxNeedsCorrectionReasons(questionData));

        List<String> nichtAngekreuzt = new LinkedList<>();
        List<String> doppeltAngekreuzt = new LinkedList<>();
        List<String> korrektAngekreuzt = new LinkedList<>();
        List<String> falschAngekreuzt = new LinkedList<>();

        // Loads the page's answer record by page id to reach its course, so the page id must parse
        // as an integer. A course attribute with a permutation number takes precedence over any
        // permutation question on the page.
        Course course = AnswerDao.loadFromDB2(Integer.valueOf(questionData.getPage().getId())).getCourse();
        String permutationNr = null;
        if (course != null) {
            permutationNr = course.getExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM);
        }
        OrderMapper indirekt;
        // A non-empty attribute is parsed with Integer.parseInt. A non-numeric value throws
        // NumberFormatException out of this method.
        if (!Stuff.isNullOrEmpty(permutationNr)) {
            int nPermNum = Integer.parseInt(permutationNr);
            indirekt = new OrderMapper(nPermNum);
        }
        else {
            // Without a course attribute, a page with exactly one permutation question takes its
            // single marked answer id as the permutation number. Zero or several marks add
            // PERMUTATION_NOT_SET and return at once, skipping all statement checks. A page with
            // no permutation question, or more than one, uses the identity mapping.
            boolean hasPermutationQuestion = questionData.getPage().getQuestionCount(QuestionType.PERMUTATION_QUESTION) == 1;
            if (hasPermutationQuestion) {
                RecoQuestionData permutationQuestion =
                        questionData.getPage().getQuestion(questionData.getPage().getQuestionIdAt(0, QuestionType.PERMUTATION_QUESTION));
                int markedAnswerCount = permutationQuestion.getMarkedCheckboxAnswerIds().size();
                if (markedAnswerCount != 1) {
                    needsCorrectionReasons.add(PERMUTATION_NOT_SET);
                    return needsCorrectionReasons;
                }
                Integer permutationNum = permutationQuestion.getMarkedCheckboxAnswerIds().get(0);
                indirekt = new OrderMapper(permutationNum);
            }
            else {
                indirekt = new IdentityOrderMapper();
            }
        }

        // The truth values and the statement texts of the question are both indexed by the mapped
        // offset. Their lists must therefore cover every offset that mapIndex can return for the
        // answer indexes.
        Frage kPrimQuestion = Frage.loadFromDB2(questionData.getQuestionId());
        List<Integer> wahrheitslage = kPrimQuestion.getIntValues();
        List<String> aussagen = kPrimQuestion.getValues(Language.getDefaultLanguage());
        // Loops over 0-based answer indexes, while answers are fetched 1-based. For even i the
        // pair is answers i+1 and i+2: i=0 reads answers 1 and 2, and i=2 reads answers 3 and 4. A
        // leading "+" or "-" is stripped from the text before it is listed.
        for (int i = 0; i < questionData.getAnswerIds().size(); i++) {
            int offset = indirekt.mapIndex(i, kPrimQuestion);
            String aussage = aussagen.get(offset);
            if (aussage.startsWith("+") || aussage.startsWith("-")) {
                aussage = aussage.substring(1);
            }
            // Only even indexes look at a checkbox pair. Both marked puts the statement into
            // doppeltAngekreuzt, and neither marked puts it into nichtAngekreuzt.
            if (i % 2 == 0) {
                boolean cross = (questionData.getAnswer(i + 1).getCheckboxState() == RecoState.MARKED);
                boolean cross2 = (questionData.getAnswer(i + 2).getCheckboxState() == RecoState.MARKED);
                if (cross && cross2) { // wenn +- -> needsCorrection
                    doppeltAngekreuzt.add(aussage);
                }
                if (!cross && !cross2) { // wenn keine der beiden Antworten angekreuzt wurde -> needsCorrection
                    nichtAngekreuzt.add(aussage);
                }
            }
            // Runs for every index, odd ones included. The truth value is read at the mapped
            // offset, while the leading sign deciding between the correct and wrong lists is read
            // from aussagen at the unmapped index i.
            int correctAnswer = wahrheitslage.get(offset);
            if (correctAnswer > 0) { // wenn Antwort stimmt
                if (aussagen.get(i).startsWith("+")) { // muss + gekreuzt sein
                    korrektAngekreuzt.add(aussage);
                }
                else { // muss - gekreuzt sein
                    falschAngekreuzt.add(aussage);
                }
            }
        }
        // A KPrimProblem is added only when some statement was left unmarked or marked twice. The
        // correct and wrong lists feed its message only.
        if (!nichtAngekreuzt.isEmpty() || !doppeltAngekreuzt.isEmpty()) {
            needsCorrectionReasons.add(new KPrimProblem(korrektAngekreuzt, falschAngekreuzt, nichtAngekreuzt, doppeltAngekreuzt));
        }
        return needsCorrectionReasons;
    }

    /**
     * Prüft eine Datumsfrage: [X] zusammen mit gültigen Ziffern, ungültiges Datum, Datum außerhalb der Grenzen
     * oder unsichere Ziffern -> needsCorrection
     */
    private Set<NeedsCorrectionReason> getNumFormatNeedsCorrectionReasons(final RecoQuestionData questionData) {
        // Date check for numeric questions whose format is a date format.
        final Set<NeedsCorrectionReason> needsCorrectionReasons = checkNoUndecidedState(questionData);

        // wenn [X] und eine Ziffer vorliegt, die nicht ungültig oder leer ist -> needsCorrection
        boolean refuseAnswerMarked = questionData.isRefuseAnswerMarked();
        // The refusal conflicts with the entry when any answer other than -99 has a class that is
        // neither INVALID nor EMPTY, a null class included. In that case the method returns at
        // once with NUM_AND_REFUSE and skips the date and digit checks.
        if (refuseAnswerMarked) {
            boolean canBeIgnored = true;
            for (int answerId : questionData.getAnswerIds()) {
                if (answerId == -99) {
                    continue;
                }
                RecoAnswerData answer = questionData.getAnswer(answerId);
                RecoDigitClass digitClass = answer.getNumberRecoDigitClass();
                if (digitClass != RecoDigitClass.INVALID && digitClass != RecoDigitClass.EMPTY) {
                    canBeIgnored = false;
                    break;
                }
            }
            if (!canBeIgnored) {
                needsCorrectionReasons.add(NUM_AND_REFUSE);
                return needsCorrectionReasons;
            }
        }
        // The date is parsed only without a refuse mark and only for a non-empty string.
        // parseFormattedDate also gets the format and the minimum date. The validity and bounds
        // reasons are checked independently, so both can be added.
        String dateStringValue = questionData.getDateStringValue();
        if (!refuseAnswerMarked && dateStringValue != null && !dateStringValue.isEmpty()) {
            String date = DateUtils2.parseFormattedDate(dateStringValue, questionData.getNumberQuestionFormat(), questionData.getMinDate());
            NeedsCorrectionReason reason = getNotValidDateReason(date);
            if (reason != null) {
                needsCorrectionReasons.add(reason);
            }
            reason = getNotInDateBoundsReason(questionData, date);
            if (reason != null) {
                needsCorrectionReasons.add(reason);
            }
        }

        // Digit checks run for every answer id, the refuse answer included. The refuse flag is
        // passed on so that invalid digits are not reported when the refuse mark is set.
        for (int answerId : questionData.getAnswerIds()) {
            needsCorrectionReasons.addAll(checkNumQRecoDigitNeedCorrection(questionData, questionData.getAnswer(answerId), refuseAnswerMarked));
        }

        // The subclass hook adds at most one reason after the date and digit checks.
        NeedsCorrectionReason numRecoQReason = numRecoQNeedsCorrection(questionData);
        if (numRecoQReason != null) {
            needsCorrectionReasons.add(numRecoQReason);
        }
        return needsCorrectionReasons;
    }

    /**
     * Number-matrix check. Any undecided or checkbox reason returns immediately, so the value,
     * bounds and refuse checks run only for a cleanly marked matrix.
     */
    private Set<NeedsCorrectionReason> getNumMatrixNeedsCorrectionReasons(final RecoQuestionData questionData) {
        final Set<NeedsCorrectionReason> needsCorrectionReasons = checkNoUndecidedState(questionData);
        needsCorrectionReasons.addAll(getCheckboxNeedsCorrectionReasons(questionData));
        if (!needsCorrectionReasons.isEmpty()) {
            return needsCorrectionReasons;
        }
        // A null matrix value skips the bounds and refuse-with-value checks. Bounds are tested
        // only when a min bound exists and the application is not in Klaus mode, so a max bound
        // alone is not checked here. A value that does not parse as an int skips the bounds test
        // silently.
        String matrixDigits = questionData.getNumberMatrixQuestionValue(questionData.getMatrixRowCount(), false);
        if (matrixDigits != null) {
            // check bounds for number matrix questions
            if (questionData.getNumberQuestionMinBound() != null && !Initializer.isKlaus()) {
                try {
                    int matrixNumber = Integer.parseInt(matrixDigits);
                    NeedsCorrectionReason reason = getNotInBoundsReason(questionData, matrixNumber);
                    if (reason != null) {
                        needsCorrectionReasons.add(reason);
                    }
                }
                catch (NumberFormatException ignored) {
                }
            }

            // A refuse mark together with a matrix value gives NUM_AND_REFUSE.
            if (questionData.isRefuseAnswerMarked()) {
                needsCorrectionReasons.add(NUM_AND_REFUSE);
            }
        }
        // Both refuse marks set gives DOUBLE_REFUSE, and this is checked whether or not a matrix
        // value exists.
        if (questionData.isPrimaryRefuseAnswerMarked() && questionData.isSecondaryRefuseAnswerMarked()) {
            needsCorrectionReasons.add(DOUBLE_REFUSE);
        }
        return needsCorrectionReasons;
    }

    /**
     * Prüft eine Zahlenwertfrage: doppelte Verweigerung, [X] zusammen mit gültigen Ziffern, falsches Format,
     * Wert außerhalb der Grenzen, Kategorisierung ohne Text oder unsichere Ziffern -> needsCorrection
     */
    private Set<NeedsCorrectionReason> getNumRecoNeedsCorrectionReasons(final RecoQuestionData questionData) {
        final Set<NeedsCorrectionReason> needsCorrectionReasons = checkNoUndecidedState(questionData);

        // DOUBLE_REFUSE is added first and does not stop the method, so it survives the early
        // return that follows.
        if (questionData.isPrimaryRefuseAnswerMarked() && questionData.isSecondaryRefuseAnswerMarked()) {
            needsCorrectionReasons.add(DOUBLE_REFUSE);
        }

        // wenn [X] und eine Ziffer vorliegt, die nicht ungültig oder leer ist -> needsCorrection
        boolean refuseAnswerMarked = questionData.isRefuseAnswerMarked();
        // Same refusal test as the other numeric checkers, except that answer ids are skipped
        // through Strings.isMissingValue rather than by comparing with -99.
        if (refuseAnswerMarked) {
            boolean canBeIgnored = true;
            for (int answerId : questionData.getAnswerIds()) {
                if (Strings.isMissingValue(answerId)) {
                    continue;
                }
                RecoAnswerData answer = questionData.getAnswer(answerId);
                RecoDigitClass digitClass = answer.getNumberRecoDigitClass();
                if (digitClass != RecoDigitClass.INVALID && digitClass != RecoDigitClass.EMPTY) {
                    canBeIgnored = false;
                    break;
                }
            }
            if (!canBeIgnored) {
                needsCorrectionReasons.add(NUM_AND_REFUSE);
                return needsCorrectionReasons;
            }
        }
        // Runs only without a refuse mark and only when some digit or character was recognized. A
        // format mismatch adds NotInFormatReason and skips the bounds and categorization checks.
        if (!refuseAnswerMarked && questionData.hasRecoDigitOrCharInput()) {
            String numValue = questionData.getNumStringValue();
            String numberQFormat = questionData.getNumberQuestionFormat();
            if (numberQFormat != null && !Strings.matchesPattern(numValue, numberQFormat)) {
                NeedsCorrectionReason reason = new NotInFormatReason("reco.er.numquestion.format", numberQFormat);
                needsCorrectionReasons.add(reason);
            }
            else {
                // The value is parsed through the question format when one exists, otherwise as a
                // plain integer. An empty string or a null parse result leaves expectedNumber
                // null, and then no bounds or categorization check runs.
                Integer expectedNumber = null;
                if (!numValue.isEmpty()) {
                    if (numberQFormat != null) {
                        expectedNumber = Strings.parseValue(numValue, numberQFormat);
                    }
                    else {
                        expectedNumber = Stuff.parseInteger(numValue);
                    }
                }
                if (expectedNumber != null) {
                    NeedsCorrectionReason reason = getNotInBoundsReason(questionData, expectedNumber);
                    if (reason != null) {
                        needsCorrectionReasons.add(reason);
                    }

                    // For a categorized number, the text behind the category must not be empty.
                    // For a free-text category question, answer 0 is checked. Otherwise the answer
                    // chosen by getCategorizedAnswerId is checked. A missing category question or
                    // answer is only logged at SEVERE and adds no reason.
                    String categorizedQuestionId = questionData.getCategorizedQuestionId();
                    if (categorizedQuestionId != null) {// is a cat question
                        RecoQuestionData categorizedQuestion = questionData.getPage().getQuestion(categorizedQuestionId);
                        if (categorizedQuestion != null) {
                            if (categorizedQuestion.isFreetextQuestion()) {
                                if (categorizedQuestion.getAnswer(0).getTextFieldState() == RecoState.EMPTY) {
                                    needsCorrectionReasons.add(CAT_NUMBER_NO_TEXT);
                                }
                            }
                            else {
                                Integer selectedAnswerId = questionData.getCategorizedAnswerId();
                                if (selectedAnswerId != null) {
                                    RecoAnswerData answer = categorizedQuestion.getAnswer(selectedAnswerId);
                                    if (answer != null) {
                                        if (answer.getTextFieldState() == RecoState.EMPTY) {
                                            needsCorrectionReasons.add(CAT_NUMBER_NO_TEXT);
                                        }
                                    }
                                    else {
                                        logger.log(Level.SEVERE, "Categorized answer id invalid for " + questionData.getId());
                                    }
                                }
                                else {
                                    logger.log(Level.SEVERE, "Categorized answer id invalid for " + questionData.getId());
                                }
                            }
                        }
                        else {
                            logger.log(Level.SEVERE, "Categorized question not found: " + categorizedQuestionId);
                        }
                    }
                }
            }
        }

        // Digit checks run even after format or bounds reasons were added, so one question can
        // collect several kinds of reason.
        for (int answerId : questionData.getAnswerIds()) {
            needsCorrectionReasons.addAll(checkNumQRecoDigitNeedCorrection(questionData, questionData.getAnswer(answerId), refuseAnswerMarked));
        }

        NeedsCorrectionReason numRecoQReason = numRecoQNeedsCorrection(questionData);
        if (numRecoQReason != null) {
            needsCorrectionReasons.add(numRecoQReason);
        }
        return needsCorrectionReasons;
    }

    /**
     * Prüft eine Wildcardfrage wie eine Zahlenwertfrage, zusätzlich die Buchstabenzellen und das Format
     * (bzw. die deutsche IBAN).
     */
    private Set<NeedsCorrectionReason> getWildcardNeedsCorrectionReasons(final RecoQuestionData questionData) {
        // Wildcard check. Digit cells and character cells are validated by kind, and the question
        // may be marked to ignore its reasons.
        final Set<NeedsCorrectionReason> needsCorrectionReasons = checkNoUndecidedState(questionData);

        // wenn [X] und eine Ziffer oder ein Zeichen vorliegt, die nicht ungültig oder leer sind -> needsCorrection
        boolean refuseAnswerMarked = questionData.isRefuseAnswerMarked();
        // The refusal test looks at digit cells through their digit class and at character cells
        // through their wildcard class. Any cell that is neither INVALID nor EMPTY returns at once
        // with NUM_AND_REFUSE.
        if (refuseAnswerMarked) {
            boolean canBeIgnored = true;
            for (int answerId : questionData.getAnswerIds()) {
                if (answerId == -99) {
                    continue;
                }
                RecoAnswerData answer = questionData.getAnswer(answerId);
                if (answer.isNumReco()) {
                    RecoDigitClass digitClass = answer.getNumberRecoDigitClass();
                    if (digitClass != RecoDigitClass.INVALID && digitClass != RecoDigitClass.EMPTY) {
                        canBeIgnored = false;
                        break;
                    }
                }
                else if (answer.isCharReco()) {
                    WildcardRecoClass recoClass = answer.getWildcardRecoCharClass();
                    if (recoClass != WildcardRecoClass.INVALID && recoClass != WildcardRecoClass.EMPTY) {
                        canBeIgnored = false;
                        break;
                    }
                }
            }
            if (!canBeIgnored) {
                needsCorrectionReasons.add(NUM_AND_REFUSE);
                return needsCorrectionReasons;
            }
        }
        // At this point the set can hold only UNDECIDED, because NUM_AND_REFUSE would already have
        // returned. So ignoreQuestion starts true exactly when no checkbox is undecided.
        boolean ignoreQuestion = needsCorrectionReasons.isEmpty();
        if (!refuseAnswerMarked && questionData.hasRecoDigitOrCharInput()) {
            String wildcardValue = questionData.getWildcardStringValue();
            String numberQuestionFormat = questionData.getNumberQuestionFormat();
            // German IBAN questions check a non-empty value with isGermanIban, and a failure also
            // sets ignoreQuestion. Other questions match the value against the question format,
            // and a mismatch there leaves ignoreQuestion unchanged.
            if (questionData.isIbanDe()) {
                if (!Stuff.isNullOrEmpty(wildcardValue) && !InputMaskFormatter.isGermanIban(wildcardValue)) {
                    NeedsCorrectionReason reason = new NotInFormatReason("reco.er.wildcard.question.format.iban");
                    needsCorrectionReasons.add(reason);
                    ignoreQuestion = true;
                }
            }
            else if (!InputMaskFormatter.matchesFormat(wildcardValue, numberQuestionFormat)) {
                NeedsCorrectionReason reason = new NotInFormatReason("reco.er.wildcard.question.format", numberQuestionFormat);
                needsCorrectionReasons.add(reason);
            }
        }
        // Per-cell checks skip answer id -99. Digit cells report NUM_DIGIT_* reasons and character
        // cells report CHAR_* reasons.
        for (int answerId : questionData.getAnswerIds()) {
            if (answerId == -99) {
                continue;
            }
            RecoAnswerData answer = questionData.getAnswer(answerId);
            if (answer.isNumReco()) {
                needsCorrectionReasons.addAll(checkNumQRecoDigitNeedCorrection(questionData, answer, refuseAnswerMarked));
            }
            else if (answer.isCharReco()) {
                needsCorrectionReasons.addAll(getWildcardCharNeedsCorrectionReasons(questionData, answer, refuseAnswerMarked));
            }
        }
        // A reason from the subclass hook clears ignoreQuestion, so it always keeps the question
        // from being marked as ignoring.
        NeedsCorrectionReason numRecoQReason = numRecoQNeedsCorrection(questionData);
        if (numRecoQReason != null) {
            needsCorrectionReasons.add(numRecoQReason);
            ignoreQuestion = false;
        }
        // Writes to questionData as a side effect when ignoreQuestion is still true and the page's
        // reco data disables wildcard handling. The collected reasons are still returned
        // unchanged.
        if (ignoreQuestion) {
            // if the page's WildcardHandlingInReco is deactivated, the reasons of this question are ignored
            AbstractRecognizedPage page = questionData.getPage();
            if (page.isRecoPageData() && !page.getRecoPageData().getWildcardHandlingInReco()) {
                questionData.setIgnoresNeedsCorrectionReasons(true);
            }
        }
        return needsCorrectionReasons;
    }

    /**
     * Bei keiner oder mehr als einer angekreuzten Antwort -> needsCorrection
     */
    private Set<NeedsCorrectionReason> getPermutationNeedsCorrectionReasons(final RecoQuestionData questionData) {
        // Exactly one marked answer is required: zero gives NOT_MARKED_PERMUTATION and more than
        // one gives TOO_MANY_MARKED_PERMUTATION.
        final Set<NeedsCorrectionReason> needsCorrectionReasons = checkNoUndecidedState(questionData);

        int nMarked = questionData.getAnswerIdsByCheckboxState(RecoState.MARKED).size();
        if (nMarked == 0) {
            needsCorrectionReasons.add(NOT_MARKED_PERMUTATION);
        }
        else if (nMarked > 1) {
            needsCorrectionReasons.add(TOO_MANY_MARKED_PERMUTATION);
        }

        return needsCorrectionReasons;
    }

    /**
     * Wenn nichts ausgefüllt ist, ist das eben ein Tutor/Dozent, der halt nicht markiert ist
     */
    private Set<NeedsCorrectionReason> getPersonSelNeedsCorrectionReasons(final RecoQuestionData questionData) {
        // No mark on the question with id "-2" gives the ignorable UNMARKED_PERSON_TUTOR. Any
        // other person question with no mark gives the non-ignorable UNMARKED_PERSON_DOZENT. More
        // than one mark gives TOO_MANY_MARKED_PERSON.
        final Set<NeedsCorrectionReason> needsCorrectionReasons = checkNoUndecidedState(questionData);

        int nMarked = questionData.getAnswerIdsByCheckboxState(RecoState.MARKED).size();
        if (nMarked == 0) {
            if (questionData.getId().equals("-2")) {
                needsCorrectionReasons.add(UNMARKED_PERSON_TUTOR);
            }
            else {
                needsCorrectionReasons.add(UNMARKED_PERSON_DOZENT);
            }
        }
        else if (nMarked > 1) {
            needsCorrectionReasons.add(TOO_MANY_MARKED_PERSON);
        }

        return needsCorrectionReasons;
    }

    /**
     * Matrikel check. It merges in the number-matrix reasons. UNDECIDED is a single shared object,
     * so the merge keeps it only once.
     */
    private Set<NeedsCorrectionReason> getMatrikelNeedsCorrectionReasons(final RecoQuestionData questionData) {
        final Set<NeedsCorrectionReason> needsCorrectionReasons = checkNoUndecidedState(questionData);

        needsCorrectionReasons.addAll(getNumMatrixNeedsCorrectionReasons(questionData));

        List<Integer> markedAnswers = questionData.getMarkedCheckboxAnswerIds();

        // No marked answer at all gives EMPTY_MATRIKEL. This case is also excluded from the
        // not-enough check at the end.
        boolean empty = markedAnswers.isEmpty();
        if (empty) {
            needsCorrectionReasons.add(EMPTY_MATRIKEL);
        }

        // One flag per digit group, sized by the max bound. A marked id falls into group id / 10,
        // so ids 0-9 are group 0 and 10-19 are group 1. Every marked id must be below 10 times the
        // max bound, and the max bound must be non-null.
        boolean[] digitGroupsWithAnyMarked = new boolean[questionData.getNumberQuestionMaxBound()];
        for (int answer : markedAnswers) {
            digitGroupsWithAnyMarked[answer / 10] = true;
        }

        // mehr als ein Wechsel zwischen markierten und leeren Stellen nach der ersten markierten -> fehlerhaft
        boolean leadingZero = false;
        // The empty loop body leaves firstNonZero at the first group with a mark, or at the array
        // length when none is marked.
        int firstNonZero;
        for (firstNonZero = 0; firstNonZero < digitGroupsWithAnyMarked.length && !digitGroupsWithAnyMarked[firstNonZero]; firstNonZero++) {
        }
        // Counts changes between marked and unmarked groups from the first marked group onward,
        // and the second change adds WRONG_MATRIKEL_MALFORMED. Example: groups F,T,T,F,F change
        // once and pass. Groups F,T,F,T change twice and are malformed.
        for (int i = firstNonZero; i < digitGroupsWithAnyMarked.length - 1; i++) {
            if (digitGroupsWithAnyMarked[i] != digitGroupsWithAnyMarked[i + 1]) {
                if (leadingZero) {
                    needsCorrectionReasons.add(WRONG_MATRIKEL_MALFORMED);
                    break;
                }
                leadingZero = true;
            }
        }

        // nicht genügend Zellen ausgefüllt, wenn nichts gemacht wurde, wird es die leere Feldlösung geben
        if (markedAnswers.size() < questionData.getNumberQuestionMinBound() && !empty) {
            // Compares the number of marked answers, not of groups, with the min bound. This runs
            // only when something is marked.
            needsCorrectionReasons.add(WRONG_MATRIKEL_NOT_ENOUGH);
        }

        return needsCorrectionReasons;
    }

    /**
     * Creates the set every checker builds on. It is a LinkedHashSet, so reasons keep the order in
     * which they were added, and it starts with UNDECIDED when any checkbox is undecided.
     */
    protected static Set<NeedsCorrectionReason> checkNoUndecidedState(final RecoQuestionData questionData) {
        final Set<NeedsCorrectionReason> needsCorrectionReasons = new LinkedHashSet<>();
        if (!questionData.getAnswerIdsByCheckboxState(RecoState.UNDECIDED).isEmpty()) {
            needsCorrectionReasons.add(UNDECIDED);
        }
        return needsCorrectionReasons;
    }

    /**
     * Unsichere oder falsch klassifizierte Ziffern sowie (ohne [X]) ungültige, nicht manuell korrigierte Ziffern
     * -> needsCorrection
     */
    protected List<NeedsCorrectionReason> checkNumQRecoDigitNeedCorrection(final RecoQuestionData questionData,
                                                                           final RecoAnswerData recoAnswer, final boolean refuseAnswerMarked) {
        // Returns a list, so a caller's set decides on duplicates. A question with an override
        // value gets no digit reasons at all. NOT_SURE and WRONGLY_CLASSIFIED always give
        // NUM_DIGIT_WRONG_OR_UNSURE. INVALID gives NUM_DIGIT_INVALID only without a refuse mark
        // and when the digit was not manually corrected.
        final List<NeedsCorrectionReason> needsCorrectionReasons = new LinkedList<>();

        if (questionData.getOverrideValue() != null) { // Nothing can be incorrect if we have an override value
            return needsCorrectionReasons;
        }

        RecoDigitClass digitClass = recoAnswer.getNumberRecoDigitClass();
        if (digitClass == RecoDigitClass.NOT_SURE || digitClass == RecoDigitClass.INVALID || digitClass == RecoDigitClass.WRONGLY_CLASSIFIED) {
            if (!refuseAnswerMarked &&
                questionData.getOverrideValue() == null && digitClass == RecoDigitClass.INVALID &&
                recoAnswer.getDigitMarkValue() != VerifyDigitMarkValue.MANUALLY_CORRECTED) {
                needsCorrectionReasons.add(NUM_DIGIT_INVALID);
            }
            if (digitClass == RecoDigitClass.NOT_SURE || digitClass == RecoDigitClass.WRONGLY_CLASSIFIED) {
                needsCorrectionReasons.add(NUM_DIGIT_WRONG_OR_UNSURE);
            }
        }
        return needsCorrectionReasons;
    }

    private List<NeedsCorrectionReason> getWildcardCharNeedsCorrectionReasons(final RecoQuestionData questionData,
                                                                              final RecoAnswerData recoAnswer, final boolean refuseAnswerMarked) {
        // Character counterpart of the digit check. It applies the same override, refuse and
        // manual-correction rules, but to the wildcard character class, and it reports
        // CHAR_INVALID and CHAR_WRONG_OR_UNSURE.
        final List<NeedsCorrectionReason> needsCorrectionReasons = new LinkedList<>();

        if (questionData.getOverrideValue() != null) { // Nothing can be incorrect if we have an override value
            return needsCorrectionReasons;
        }

        WildcardRecoClass recoClass = recoAnswer.getWildcardRecoCharClass();
        if (recoClass == WildcardRecoClass.NOT_SURE || recoClass == WildcardRecoClass.INVALID || recoClass == WildcardRecoClass.WRONGLY_CLASSIFIED) {
            if (!refuseAnswerMarked &&
                questionData.getOverrideValue() == null && recoClass == WildcardRecoClass.INVALID &&
                recoAnswer.getDigitMarkValue() != VerifyDigitMarkValue.MANUALLY_CORRECTED) {
                needsCorrectionReasons.add(CHAR_INVALID);
            }
            if (recoClass == WildcardRecoClass.NOT_SURE || recoClass == WildcardRecoClass.WRONGLY_CLASSIFIED) {
                needsCorrectionReasons.add(CHAR_WRONG_OR_UNSURE);
            }
        }
        return needsCorrectionReasons;
    }

    /**
     * A blank string, a string that does not parse, and a string that parses but does not format
     * back to exactly the same text are all invalid dates. The round trip makes the accepted text
     * match the canonical form of Stuff.formatDate.
     */
    public static NeedsCorrectionReason getNotValidDateReason(String date) {
        NeedsCorrectionReason reason = null;
        if (Stuff.isBlank(date, true)) {
            reason = new NotAValidDateReason();
        }
        else {
            Date parsedDate = Stuff.parseDate(date);
            if (parsedDate == null) {
                reason = new NotAValidDateReason();
            }
            else if (!Stuff.formatDate(parsedDate).equals(date)) {
                reason = new NotAValidDateReason();
            }
        }
        return reason;
    }

    /**
     * Returns null for a blank date, when neither bound parses, or when the date itself does not
     * parse, since validity is checked separately. The bounds are inclusive. The reason carries
     * the raw bound strings from the question, not the parsed dates.
     */
    public static NeedsCorrectionReason getNotInDateBoundsReason(RecoQuestionData questionData, String date) {
        NeedsCorrectionReason needsCorrectionReason = null;
        if (!Stuff.isBlank(date, true)) {
            Date minBound = Stuff.parseBoundDate(questionData.getMinDate());
            Date maxBound = Stuff.parseBoundDate(questionData.getMaxDate());
            if (minBound != null || maxBound != null) {
                Date expectedDate = Stuff.parseDate(date);
                if (expectedDate != null && (minBound != null && expectedDate.compareTo(minBound) < 0 ||
                                             maxBound != null && expectedDate.compareTo(maxBound) > 0)) {
                    needsCorrectionReason = new OutOfDateQBoundsReason(questionData.getMinDate(), questionData.getMaxDate());
                }
            }
        }
        return needsCorrectionReason;
    }

    /**
     * Bounds are inclusive, and a null bound is not checked. Example: min 1 and max 10 reject 0
     * and 11 but accept 1 and 10. A reason is created only when a non-null bound was crossed.
     */
    public static NeedsCorrectionReason getNotInBoundsReason(final RecoQuestionData questionData, int expectedNumber) {
        final Integer minBound = questionData.getNumberQuestionMinBound();
        final Integer maxBound = questionData.getNumberQuestionMaxBound();
        NeedsCorrectionReason needsCorrectionReason = null;
        if ((minBound != null && expectedNumber < minBound) || (maxBound != null && expectedNumber > maxBound)) {
            needsCorrectionReason = new OutOfNumQBoundsReason(minBound, maxBound);
        }
        return needsCorrectionReason;
    }

    /* --- Abstract Methods --- */

    protected abstract Set<NeedsCorrectionReason> getCheckboxNeedsCorrectionReasons(final RecoQuestionData questionData);

    /**
     * Dispatches on question type. NUM_RECO questions with a valid date format go to the date
     * checker and all others to the number checker. Unhandled types are logged at SEVERE and get
     * an empty set, so they add no correction reason. A popup is queued only the first time the
     * popup condition holds for this decider.
     */
    public Set<NeedsCorrectionReason> getNeedsCorrectionReasons(RecoQuestionData questionData) {
        Set<NeedsCorrectionReason> needsCorrectionReasons;
        switch (questionData.getType()) {

            case FREETEXT_QUESTION:
                needsCorrectionReasons = getFreeTextNeedsCorrectionReasons(questionData);
                break;
            case BARCODE_QUESTION:
                needsCorrectionReasons = getBarcodeNeedsCorrectionReasons(questionData);
                break;
            case SINGLE_SEL_QUESTION:
                needsCorrectionReasons = getSingleSelNeedsCorrectionReasons(questionData);
                break;
            case MULTI_SEL_QUESTION:
                needsCorrectionReasons = getMultiSelNeedsCorrectionReasons(questionData);
                break;
            case K_PRIM:
                needsCorrectionReasons = getKPrimNeedsCorrectionReasons(questionData);
                break;
            case NUM_MATRIX_QUESTION:
                needsCorrectionReasons = getNumMatrixNeedsCorrectionReasons(questionData);
                break;
            case MATRIKEL:
                needsCorrectionReasons = getMatrikelNeedsCorrectionReasons(questionData);
                break;
            case NUM_RECO_QUESTION:
                if (DateUtils2.isValidDateFormat(questionData.getNumberQuestionFormat())) {
                    needsCorrectionReasons = getNumFormatNeedsCorrectionReasons(questionData);
                }
                else {
                    needsCorrectionReasons = getNumRecoNeedsCorrectionReasons(questionData);
                }
                break;
            case WILDCARD_QUESTION:
                needsCorrectionReasons = getWildcardNeedsCorrectionReasons(questionData);
                break;
            case RANKING_QUESTION:
                needsCorrectionReasons = getRankingNeedsCorrectionReasons(questionData);
                break;
            case PERMUTATION_QUESTION:
                needsCorrectionReasons = getPermutationNeedsCorrectionReasons(questionData);
                break;
            case PERSON_SELECTION_QUESTION:
                needsCorrectionReasons = getPersonSelNeedsCorrectionReasons(questionData);
                break;
            default:
                String message = "keine Prüfung auf needsCorrectionReasons für Fragetyp=\"" + questionData.getType().toString() + "\"";
                logger.log(Level.SEVERE, message);
                if (firstError && SwingHelpers.getSuppressDialogs()) {
                    ActionRunner.enqueueAction(new ErrorPopupTask(message));
                    firstError = false;
                }
                needsCorrectionReasons = new HashSet<>(0);
        }
        return needsCorrectionReasons;
    }

    /**
     * Block validation runs only when the DBMS config is enabled and the block, loaded by its
     * numeric id, has a non-blank rule in the canonical language. A sum of -1 from
     * calculateSumNumQ gives BLOCK_NUM_QUESTION_INVALID. Otherwise the rule is evaluated with OGNL
     * against a model of the block's questions. A false result gives QbValidationRuleFailed, and
     * an OgnlException gives RULE_EVALUATION_FAILED.
     */
    public Set<NeedsCorrectionReason> getNeedsCorrectionReasons(RecoQuestionBlockData questionBlockData) {
        Set<NeedsCorrectionReason> result = new HashSet<>();
        if (Initializer.getDbmsConfig().isEnabled()) {
            QuestionBlock3 questionBlock = QuestionBlock3.load(Integer.parseInt(questionBlockData.getId()));
            String validationRule = questionBlock.getValidationRule(Language.CANONICAL_LANGUAGE);
            if (!Stuff.isBlank(validationRule, true)) {
                int sumNumQ = questionBlockData.calculateSumNumQ(Initializer.isKlaus());
                if (sumNumQ == -1) {
                    result.add(BLOCK_NUM_QUESTION_INVALID);
                }
                else {
                    QuestionnaireModel questionnaireLayout =
                            new QuestionnaireModel(List.of(questionBlock.getQuestionIds()), QuestionRule.EMPTY_RULE, Language.CANONICAL_LANGUAGE);
                    questionBlockData.fillResponsesForBlockValidation(questionnaireLayout);
                    try {
                        ZensusOgnlContext context = ValidityRuleValidator.evaluate(validationRule, sumNumQ, questionnaireLayout);
                        if (!context.isTrue()) {
                            result.add(new QbValidationRuleFailed(validationRule, sumNumQ, context.isFailedWithWarning()));
                        }
                    }
                    catch (OgnlException e) {
                        result.add(RULE_EVALUATION_FAILED);
                    }
                }
            }
       }
        return result;
    }

    /**
     * Subclass hook for free-text and barcode questions. Callers here treat a null result as no
     * reason.
     */
    public abstract NeedsCorrectionReason freeQNeedsCorrection(final RecoQuestionData questionData);

    /**
     * Subclass hook run at the end of the ranking, date, number and wildcard checks. A null result
     * adds nothing, and in the wildcard check a non-null one also clears the ignore flag.
     */
    public abstract NeedsCorrectionReason numRecoQNeedsCorrection(final RecoQuestionData questionData);

    /* --- Template Reasons --- */

    static final NeedsCorrectionReason PERMUTATION_NOT_SET = new NeedsCorrectionReason() {
        public String getReason() {
            return Messages.getString("needscorrection.no.permutation.set");
        }

        public boolean isIgnorable() {
            return false;
        }
    };

    /**
     * Shares its message key with NOTHING_MARKED_MULTSEL but is a separate object, so a set
     * holding both keeps two entries.
     */
    static final NeedsCorrectionReason NOTHING_MARKED_SINGSEL =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("klausreco.er.nothing.marked");
                }

                public boolean isIgnorable() {
                    return true;
                }
            };

    static final NeedsCorrectionReason NOTHING_MARKED_MULTSEL =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("klausreco.er.nothing.marked");
                }

                public boolean isIgnorable() {
                    return true;
                }
            };
    private static final NeedsCorrectionReason NOT_MARKED_PERMUTATION =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("klausreco.er.unmarked.permutation.question");
                }

                public boolean isIgnorable() {
                    return false;
                }
            };
    private static final NeedsCorrectionReason TOO_MANY_MARKED_PERMUTATION =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("klausreco.er.too.many.marked.permutation.question");
                }

                public boolean isIgnorable() {
                    return false;
                }
            };
    private static final NeedsCorrectionReason UNMARKED_PERSON_DOZENT =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.unmarked.person.dozent.question");
                }

                public boolean isIgnorable() {
                    return false;
                }
            };
    private static final NeedsCorrectionReason UNMARKED_PERSON_TUTOR =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.unmarked.person.tutor.question");
                }

                public boolean isIgnorable() {
                    return true;
                }
            };
    private static final NeedsCorrectionReason TOO_MANY_MARKED_PERSON =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.too.many.marked.person.question");
                }

                public boolean isIgnorable() {
                    return false;
                }
            };

    static final NeedsCorrectionReason ENTER_OTHER_MARKED_OS_NOT =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.enter.other.filled.nothing.marked");
                }

                public boolean isIgnorable() {
                    return false;
                }
            };

    static final NeedsCorrectionReason ENTER_OTHER_MARKED_O_NOT =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.enter.other.filled.o.not");
                }

                public boolean isIgnorable() {
                    return false;
                }
            };

    static final NeedsCorrectionReason ENTER_OTHER_EMPTY_O_MARKED =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.enter.other.empty.o.marked");
                }

                public boolean isIgnorable() {
                    return true;
                }
            };

    static final NeedsCorrectionReason SINGLE_SEL_TWO_OR_MORE_MARKED =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.too.many.marked.singleselquestion");
                }

                // Ignorability is evaluated on every call, so it follows the Klaus-mode setting at
                // the moment of the query.
                public boolean isIgnorable() {
                    return Initializer.isKlaus();
                }
            };

    static final NeedsCorrectionReason FREETEXT_WITH_MULTIPLE_POINTS =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("needscorrection.more.than.one.point.cross");
                }

                public boolean isIgnorable() {
                    return false;
                }
            };

    static final NeedsCorrectionReason SINGLE_SEL_NO_CROSSED_ONE_CORRECTED =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("needscorrection.correction.but.no.answer");
                }

                public boolean isIgnorable() {
                    return true;
                }
            };

    static final NeedsCorrectionReason MULTIPLE_CROSSES_FOR_MATRIX_DIGIT =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("needscorrection.matrix.more.than.one.answer");
                }

                public boolean isIgnorable() {
                    return false;
                }
            };

    static final NeedsCorrectionReason REFUSE_AND_ANSWER_MARKED_MULTSEL =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.multi.refuse.and.answer");
                }

                public boolean isIgnorable() {
                    return false;
                }
            };
    public static final NeedsCorrectionReason NO_CROSSES_FOR_MATRIX_DIGIT =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("needscorrection.no.crosses.for.matrix.digit");
                }

                public boolean isIgnorable() {
                    return false;
                }
            };
    /**
     * The single UNDECIDED instance returned by checkNoUndecidedState. Because it is one object,
     * merged sets never hold it twice.
     */
    private static final NeedsCorrectionReason UNDECIDED = new NeedsCorrectionReason() {
        @Override
        public String getReason() {
            return Messages.getString("needscorrection.undecided");
        }

        @Override
        public boolean isIgnorable() {
            return false;
        }
    };

    public static final NeedsCorrectionReason NEEDS_CORRECTION_INVALID_ID =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.invalid.id");
                }

                public boolean isIgnorable() {
                    return false;
                }
            };
    public static final NeedsCorrectionReason NEEDS_CORRECTION_INVALID_BC128 =
            new NeedsCorrectionReason() {
                // In Klaus mode the message includes the exam model's name, otherwise the argument
                // passed is null. The reason is ignorable only in Klaus mode.
                public String getReason() {
                    String klausurName = null;
                    if (Initializer.isKlaus()) {
                        klausurName = KlausApplication.getExamModel().getName();
                    }
                    return Messages.getString("reco.er.invalid.bc128", klausurName);
                }

                public boolean isIgnorable() {
                    return Initializer.isKlaus();
                }
            };
    public static final NeedsCorrectionReason NEEDS_CORRECTION_CORNER_MISSING =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.corner.missing");
                }

                public boolean isIgnorable() {
                    return false;
                }
            };
    public static final NeedsCorrectionReason NEEDS_CORRECTION_INVALID_ID_PAGENO =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.invalid.id.pageno");
                }

                public boolean isIgnorable() {
                    return false;
                }
            };

    // === Simple numerical reasons ===
    private static final NeedsCorrectionReason NUM_DIGIT_WRONG_OR_UNSURE =
            new NeedsCorrectionReason() {
                // Overrides isIgnorableWildcardReason to return true, as do NUM_DIGIT_INVALID,
                // both CHAR_* reasons and NotInFormatReason. NUM_AND_REFUSE and UNDECIDED do not
                // override it.
                public String getReason() {
                    return Messages.getString("reco.er.numquestion.digit.wrong.or.unsure");
                }

                public boolean isIgnorable() {
                    return false;
                }

                public boolean isIgnorableWildcardReason() {
                    return true;
                }
            };
    private static final NeedsCorrectionReason NUM_DIGIT_INVALID =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.numquestion.digit.invalid");
                }

                public boolean isIgnorable() {
                    return false;
                }

                public boolean isIgnorableWildcardReason() {
                    return true;
                }
            };

    private static final NeedsCorrectionReason CHAR_WRONG_OR_UNSURE =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.wildcardquestion.char.wrong.or.unsure");
                }

                public boolean isIgnorable() {
                    return false;
                }

                public boolean isIgnorableWildcardReason() {
                    return true;
                }
            };
    private static final NeedsCorrectionReason CHAR_INVALID =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.wildcardquestion.char.invalid");
                }

                public boolean isIgnorable() {
                    return false;
                }

                public boolean isIgnorableWildcardReason() {
                    return true;
                }
            };

    /**
     * Added by every refusal-versus-entry test in this class, and ignorable.
     */
    private static final NeedsCorrectionReason NUM_AND_REFUSE =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.num.and.refuse");
                }

                public boolean isIgnorable() {
                    return true;
                }
            };

    private static final NeedsCorrectionReason DOUBLE_REFUSE =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.double.refuse");
                }

                public boolean isIgnorable() {
                    return false;
                }
            };

    @NonNls
    public static final NeedsCorrectionReason MANDATORY_QUESTION_NOT_ANSWERED =
            new NeedsCorrectionReason() {
                @Override
                public String getReason() {
                    return "Die Frage wurde nicht beantwortet, obwohl sie ein Pflichtfeld ist.";
                }

                @Override
                public boolean isIgnorable() {
                    return true;
                }
            };

    @NonNls
    public static final NeedsCorrectionReason QUESTION_NOT_ANSWERED =
            new NeedsCorrectionReason() {
                @Override
                public String getReason() {
                    return "Die Frage wurde nicht beantwortet.";
                }

                @Override
                public boolean isIgnorable() {
                    return true;
                }
            };

    /**
     * An empty Matrikel and too few marks are ignorable. A malformed digit sequence,
     * WRONG_MATRIKEL_MALFORMED below, is not.
     */
    private static final NeedsCorrectionReason EMPTY_MATRIKEL =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("needscorrection.empty.matrikel");
                }

                public boolean isIgnorable() {
                    return true;
                }
            };
    private static final NeedsCorrectionReason WRONG_MATRIKEL_NOT_ENOUGH =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.wrong.matrikel.not.enough");
                }

                public boolean isIgnorable() {
                    return true;
                }
            };
    private static final NeedsCorrectionReason WRONG_MATRIKEL_MALFORMED =
            new NeedsCorrectionReason() {
                public String getReason() {
                    return Messages.getString("reco.er.wrong.matrikel.malformed");
                }

                public boolean isIgnorable() {
                    return false;
                }
            };

    // === Freetext reasons ===
    public static final NeedsCorrectionReason NO_POINT_MARKS_FOR_FREETEXT = new NeedsCorrectionReason() {
        public String getReason() {
            return Messages.getString("needscorrection.freetext.no.cross");
        }

        public boolean isIgnorable() {
            return false;
        }
    };
    public static final NeedsCorrectionReason NO_POINTS_NUMBER_FOR_FREETEXT = new NeedsCorrectionReason() {
        public String getReason() {
            return Messages.getString("needscorrection.freetext.no.number");
        }

        public boolean isIgnorable() {
            return false;
        }
    };

    // === KPrim needsCorrection reasons ===
    static final NeedsCorrectionReason K_PRIM_NONE_SELECTED = new NeedsCorrectionReason() {
        public String getReason() {
            return Messages.getString("needscorrection.kprim.none.selected");
        }

        public boolean isIgnorable() {
            return true;
        }
    };
    static final NeedsCorrectionReason MARKS_AND_EXPECTED_MARKS_DIFFER_NO_NEUTRAL = new NeedsCorrectionReason() {
        public String getReason() {
            return Messages.getString("needscorrection.marks.expected.differ.no.neutral");
        }

        public boolean isIgnorable() {
            return true;
        }

    };
    static final NeedsCorrectionReason NEUTRAL_AND_OTHER_ANSWER_CROSSED = new NeedsCorrectionReason() {
        public String getReason() {
            return Messages.getString("needscorrection.neutral.and.other");
        }

        public boolean isIgnorable() {
            return true;
        }
    };

    // === Block review reasons ===
    @NonNls
    private static final NeedsCorrectionReason BLOCK_NUM_QUESTION_INVALID = new NeedsCorrectionReason() {
        @Override
        public String getReason() {
            return "Mindestens eine Zahlenwertfrage innerhalb des Frageblocks ist fehlerhaft.";
        }

        @Override
        public boolean isIgnorable() {
            return false;
        }

    };

    @NonNls
    private static final NeedsCorrectionReason RULE_EVALUATION_FAILED = new NeedsCorrectionReason() {
        @Override
        public String getReason() {
            return "Die Gültigkeitsregel konnte nicht ausgewertet werden.";
        }

        @Override
        public boolean isIgnorable() {
            return true;
        }

    };

    @NonNls
    public static final NeedsCorrectionReason CAT_NUMBER_NO_TEXT = new NeedsCorrectionReason() {
        @Override
        public String getReason() {
            return "Es wurde eine Kategorisierung eingetragen, obwohl kein Text vorhanden ist.";
        }

        @Override
        public boolean isIgnorable() {
            return false;
        }
    };

    /**
     * Erzeugt einen <code>String</code> aus einer Liste von Einträgen, die durch ", " getrennt werden.
     *
     * @param list Liste von Einträgen.
     * @return <code>String</code> mit Aufzählung von Einträgen.
     */
    static String formatList(List<String> list) {
        // Builds the comma-separated lists used in the K-prim and answer-count messages.
        return Stuff.join(list, 0, "{0}", ", ", ", ", false);
    }

    /**
     * The message with the duplicated value is built once at construction. The class keeps Object
     * identity for equality, so every instance is a separate set entry.
     */
    public static class DoubleValueInRankingQuestion implements NeedsCorrectionReason {
        private String reason;

        DoubleValueInRankingQuestion(int n) {
            reason = Messages.getString("reco.er.ranking.double.value", n);
        }

        public String getReason() {
            return reason;
        }

        public boolean isIgnorable() {
            return false;
        }
    }

    public static class IncorrectNumRecognized implements NeedsCorrectionReason {
        private List<String> correctAnswers;
        private int expected;
        private int found;

        /**
         * Copies the answer list into a new LinkedList, so later changes to the caller's list do
         * not alter the message.
         */
        IncorrectNumRecognized(List<String> correctAnswers, int expected, int found) {
            this.expected = expected;
            this.found = found;
            this.correctAnswers = new LinkedList<>(correctAnswers);
        }

        public String getReason() {
            String reason = null;
            // Under exam option A the message leaves out the list of correct answers and shows
            // only the expected and found counts.
            if (KlausApplication.isExamOptionA()) {
                reason = Messages.getString("klausreco.er.incorrect.number.of.answers.recognized.no.true.false",
                                expected, found);
            }
            else {
                List<String> correctAnswers = this.correctAnswers;
                reason = Messages.getString("klausreco.er.incorrect.number.of.answers.recognized",
                        expected, found, NeedsCorrectionDecider.formatList(correctAnswers));
            }
            return reason;
        }

        public boolean isIgnorable() {
            return true;
        }
    }

    public static class InvalidFreetextPoints implements NeedsCorrectionReason {
        private final String reason;

        /**
         * Restriction variant: the rejected value and every allowed value are formatted through
         * the points interval.
         */
        InvalidFreetextPoints(List<Integer> values, int value, ExamCourse pointsInterval) {
            this.reason = Messages.getString("klausreco.er.invalid.freetext.points.restriction",
                    pointsInterval.format(value), joinValues(values, pointsInterval));
        }

        /**
         * Interval variant: the message arguments are passed as max, then min, then the interval's
         * display name.
         */
        InvalidFreetextPoints(int min, int max, ExamCourse pointsInterval) {
            this.reason = Messages.getString("klausreco.er.invalid.freetext.points.interval",
                    pointsInterval.format(max), pointsInterval.format(min), pointsInterval.getDisplayName());
        }


        public String getReason() {

            return reason;
        }

        public boolean isIgnorable() {
            return false;
        }

        /**
         * Formats each value through the interval, wraps it in double quotes, and joins with ", ".
         * Values formatted as 1 and 2 give "1", "2" with the quotes kept.
         */
        private static String joinValues(List<Integer> values, ExamCourse pointsInterval) {
            return StreamEx.of(values).map(pointsInterval::format)
                    .map(s -> StringUtils.wrap(s, '"'))
                    .joining(", ");
        }

    }

    public static class KPrimProblem implements NeedsCorrectionReason {
        private List<String> corr;
        private List<String> wrong;
        private List<String> none;
        private List<String> both;

        /**
         * Keeps the caller's four lists by reference. The message is rebuilt from them on every
         * getReason call.
         */
        KPrimProblem(List<String> corr, List<String> wrong, List<String> none, List<String> both) {
            this.corr = corr;
            this.wrong = wrong;
            this.none = none;
            this.both = both;
        }

        /**
         * Concatenates the parts for unmarked statements, then for double-marked ones, then the
         * correct and wrong lists unless exam option A is active. An empty unmarked list leaves
         * the text starting with the double-marked part.
         */
        public String getReason() {
            String reason = "";
            if (!none.isEmpty()) {
                reason = Messages.getString("reco.er.kprim.no.selection.made.for", NeedsCorrectionDecider.formatList(none));
            }
            if (!both.isEmpty()) {
                reason += Messages.getString("reco.er.kprim.two.selections.made.for", NeedsCorrectionDecider.formatList(both));
            }
            if (!KlausApplication.isExamOptionA()) {
                reason += Messages.getString("reco.er.kprim.these.are.correct", NeedsCorrectionDecider.formatList(corr), NeedsCorrectionDecider.formatList(wrong));
            }
            return reason;
        }

        public boolean isIgnorable() {
            return true;
        }
    }

    public static class NotAValidDateReason implements NeedsCorrectionReason {
        /**
         * The message is read from the bundle when the instance is created.
         */
        private String reason = Messages.getString("reco.er.date.invalid");

        NotAValidDateReason() { }

        @Override
        public String getReason() {
            return reason;
        }

        @Override
        public boolean isIgnorable() {
            return false;
        }
    }

    public static class NotInFormatReason implements NeedsCorrectionReason {
        private String reason;

        /**
         * The key gets the format string as its argument, while the one-argument constructor uses
         * the key alone, as the IBAN check does.
         */
        NotInFormatReason(String reasonKey, String value) {
            this.reason = Messages.getString(reasonKey, value);
        }

        NotInFormatReason(String reasonKey) {
            this.reason = Messages.getString(reasonKey);
        }

        public String getReason() {
            return reason;
        }

        public boolean isIgnorable() {
            return false;
        }

        public boolean isIgnorableWildcardReason() {
            return true;
        }
    }

    public static class OutOfDateQBoundsReason implements NeedsCorrectionReason {
        private String reason;

        /**
         * The key is chosen by which raw bound strings are non-null. With both null, reason stays
         * null.
         */
        OutOfDateQBoundsReason(String minDate, String maxDate) {
            if (minDate != null && maxDate != null) {
                reason = Messages.getString("reco.er.date.bounds.min.max", minDate, maxDate);
            }
            else if (minDate != null) {
                reason = Messages.getString("reco.er.date.bounds.min", minDate);
            }
            else if (maxDate != null) {
                reason = Messages.getString("reco.er.date.bounds.max", maxDate);
            }
        }

        public String getReason() {
            return reason;
        }

        public boolean isIgnorable() {
            return false;
        }
    }

    public static class OutOfNumQBoundsReason implements NeedsCorrectionReason {
        private String reason;

        /**
         * Callers here always pass at least one non-null bound: the ranking check passes 1 as min,
         * and getNotInBoundsReason passes one only after a non-null bound failed. That keeps
         * reason non-null for hashCode and equals.
         */
        OutOfNumQBoundsReason(Integer min, Integer max) {
            if (min != null && max != null) {
                reason = Messages.getString("reco.er.num.bounds.min.max", min, max);
            }
            else if (min != null) {
                reason = Messages.getString("reco.er.num.bounds.min", min);
            }
            else if (max != null) {
                reason = Messages.getString("reco.er.num.bounds.max", max);
            }
        }

        public String getReason() {
            return reason;
        }

        public boolean isIgnorable() {
            return false;
        }

        @Override
        public int hashCode() {
            return reason.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // Equality by message text lets identical out-of-range reasons collapse into one entry
            // in a set.
            return obj instanceof OutOfNumQBoundsReason && ((OutOfNumQBoundsReason) obj).reason.equals(reason);
        }
    }

    public static class QbValidationRuleFailed implements NeedsCorrectionReason {
        private String reason;
        private boolean isIgnorable;

        /**
         * The rule is HTML-escaped before it goes into the message, so a rule containing a < b
         * appears as a &lt; b. The ignorable flag comes from whether the evaluation failed only
         * with a warning.
         */
        QbValidationRuleFailed(String rule, int sumNumQ, boolean isIgnorable) {
            this.isIgnorable = isIgnorable;
            this.reason = Messages.getString("reco.er.questionblock.rule.validation.failed",
                    StringEscapeUtils.escapeHtml4(rule), sumNumQ);
        }

        public String getReason() {
            return reason;
        }

        public boolean isIgnorable() {
            return isIgnorable;
        }
    }

    public static class TooFewRankingAnswers implements NeedsCorrectionReason {
        private String reason;

        /**
         * min equal to count and also equal to the number of cells gives the not-all key. min
         * equal to count otherwise gives the exact-count key, and any other case gives the minimum
         * key. Example: 5 cells with no bounds gives not-all. Max 3 alone gives exact count 3. Min
         * 2 with max 3 gives minimum 2.
         */
        TooFewRankingAnswers(int nAnz, int minAnswers, int count) {
            if (minAnswers == count) {
                if (minAnswers == nAnz) {
                    this.reason = Messages.getString("reco.er.ranking.notall.value");
                }
                else {
                    this.reason = Messages.getString("reco.er.ranking.exact.count", minAnswers);
                }
            }
            else {
                this.reason = Messages.getString("reco.er.ranking.min.count", minAnswers);
            }
        }

        public String getReason() {
            return reason;
        }

        public boolean isIgnorable() {
            return true;
        }
    }

    public static class TooManyRankingAnswers implements NeedsCorrectionReason {
        private String reason;

        /**
         * With min equal to count, a count of 1 uses the exactly-one key and larger counts the
         * exact-count key. Otherwise the maximum key is used. Unlike TooFewRankingAnswers, this
         * reason is not ignorable.
         */
        TooManyRankingAnswers(int nAnz, int minAnswers, int count) {
            if (minAnswers == count) {
                if (count == 1) {
                    reason = Messages.getString("reco.er.ranking.exactlyone.count");
                }
                else {
                    reason = Messages.getString("reco.er.ranking.exact.count", count);
                }
            }
            else {
                reason = Messages.getString("reco.er.ranking.max.count", count);
            }
        }

        public String getReason() {
            return reason;
        }

        public boolean isIgnorable() {
            return false;
        }
    }
}
