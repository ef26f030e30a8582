/*
 * Decides for each answer of a recognized question whether its checkbox is EMPTY, MARKED or
 * CORRECTED, and whether its text field is MARKED or EMPTY. It works from per-answer image
 * measures: gray rating, inner-white ratio and component count, and a combined score. Cut-offs
 * come from a fixed table keyed by the checkbox shape of the answers. handleCheckboxAnswers sorts
 * the answers and first rules out the clearly light ones. It then either hands pairs to
 * YesNoSolver or narrows the remaining candidates through decideByInnerWhite and then
 * decideByCombined. Each step overwrites the recognized state set by earlier steps.
 */
package de.talvano.zensus.paper.decider;

import SourceFile.DetailedException;
import SourceFile.LogUtil;
import SourceFile.AnswerDao;
import SourceFile.QuestionnaireMode;
import SourceFile.RecoCorrectionHandling;

import de.talvano.common.pdf.OType;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.DoubleRectangle;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AdaptiveRecoStateDecider extends RecoStateDecider {
    private static final Logger logger = Logger
            .getLogger(AdaptiveRecoStateDecider.class.getName());
    /**
     * Selects the checklist cut-off instead of the normal or non-linear non-marked cut-off in
     * every Thresholds lookup.
     */
    private boolean checklistMode = false;

    public AdaptiveRecoStateDecider() {
    }

    public AdaptiveRecoStateDecider(boolean checklistMode,
            RecoCorrectionHandling correctionHandling) {
        this.checklistMode = checklistMode;
        setCorrectionMode(correctionHandling);
    }

    @Override
    public RecoStateDecider copy() {
        AdaptiveRecoStateDecider decider = new AdaptiveRecoStateDecider();
        decider.checklistMode = checklistMode;
        decider.correctionMode = correctionMode;
        return decider;
    }

    @Override
    protected void checkCanHandle(RecoPageData data) throws DetailedException {
        // The database checks are skipped in unit tests or when the DBMS is disabled. Otherwise an
        // unknown questionnaire ID, or a questionnaire of TYPE_CUSTOM, stops recognition with a
        // DetailedException.
        if (isNotDbBackedBecauseOfUnittest || !Initializer.getDbmsConfig().isEnabled()) return;
        if (!AnswerDao.exists((data.getId()))) {
            throw new DetailedException("Bogen-ID ungültig: "
                    + data.getImageFileName());
        }
        AnswerDao questionnaire = AnswerDao.loadFromDB2(Integer.valueOf((data.getId())));
        if (questionnaire.getType() == QuestionnaireMode.TYPE_CUSTOM) {
            throw new DetailedException("Der Fragebogen mit der ID "+data.getId() + " (" + data.getImageFileName() + ") kann nicht ohne Kalibrierungsbogen erkannt werden.");
        }
    }

    @Override
    protected void handleCheckboxAnswers(RecoQuestionData data) {
        int p = 0;
        RecoAnswerData[] a;
        double checkboxAreaSize = 0.0;
        // Numeric-recognition and wildcard questions only have their refuse answers judged, IDs
        // -99 and optionally -98. Without a refuse answer nothing is decided here. These answers
        // are not reset to UNDECIDED first.
        if (data.isNumRecoQuestion() || data.isWildcardQuestion()) {
            if (!data.hasRefuseAnswer()) return;
            if (data.hasSecondaryRefuseAnswer()) {
                a = new RecoAnswerData[]{data.getAnswer(-99), data.getAnswer(-98)};
            } else {
                a = new RecoAnswerData[]{data.getAnswer(-99)};
            }
        } else {
            // Only answers with a checkbox area are taken. Each one is reset to an undecided state
            // so that no earlier result leaks into this pass.
            a = new RecoAnswerData[data.getNumCheckboxAnswers()];
            for (Integer answerId : data.getAnswerIds()) {
                RecoAnswerData answer = data.getAnswer(answerId);
                if (answer.getCheckboxArea() == null) continue;
                a[p] = answer;
                a[p].setCheckboxState(null);
                a[p].setRecognizedCheckboxState(RecoState.UNDECIDED);
                // The area of the first checkbox found is used for the whole question and is
                // passed to YesNoSolver.
                if (checkboxAreaSize == 0.0) {
                    DoubleRectangle area = data.getAnswer(answerId)
                            .getCheckboxArea();
                    checkboxAreaSize = area.getWidth() * area.getHeight();
                }
                p++;
            }
        }
        // The cut-off set is chosen from the shape of the first answer after sorting, so all
        // answers of a question are judged with one shape's values.
        Arrays.sort(a, RecoAnswerData.COMPARE_BY_BLACKNESS);
        Thresholds thresholds = thresholdsByType.get(a[0].getOType());

        int cut1 = -1;
        double ifNotLowerThanCheckNeighbour = 0;

        // Finds the first answer, in sorted order, that has inner white components or a gray
        // rating at or above maxGreyNonMarked. The bound is 1.38 times its gray rating, e.g. gray
        // 0.20 gives 0.276. If no answer qualifies, the bound stays 0.
        for (RecoAnswerData recoAnswerData : a) {
            if (recoAnswerData.getInnerWhiteCompCount() != 0
                    || !(recoAnswerData.getGrayRating() < thresholds.getMaxGreyNonMarked())) {
                ifNotLowerThanCheckNeighbour = recoAnswerData.getGrayRating() * 1.38;
                break;
            }
        }

        // Marks each leading answer whose gray rating does not exceed the bound as EMPTY, and
        // stops at the first one that does. cut1 is that index. It stays -1 when no answer exceeds
        // the bound, and then every answer has been set EMPTY here.
        for (p = 0; p < a.length; p++) {
            if (a[p].getGrayRating() > ifNotLowerThanCheckNeighbour) {
                cut1 = p;
                break;
            }
            a[p].setRecognizedCheckboxState(RecoState.EMPTY);
        }

        boolean multSel = data.getType() == QuestionType.MULTI_SEL_QUESTION
                || data.getType() == QuestionType.K_PRIM, kPrim = data
                .getType() == QuestionType.K_PRIM;
        // A single-selection question with exactly two checkboxes is treated as a yes/no pair,
        // whatever cut1 found.
        if (a.length == 2 && !multSel) { // yes/no pair
            new YesNoSolver(a[0], a[1], checkboxAreaSize, correctionMode)
                    .findMarked();
        } else if (kPrim) {
            // K-prim answers are paired by answer ID order, a[0] with a[1], a[2] with a[3], and so
            // on, so the count is expected to be even.
            Arrays.sort(a, RecoAnswerData.COMPARE_BY_ANSWERID);
            for (int i = 0; i < a.length; i += 2) {
                new YesNoSolver(a[i], a[i + 1], checkboxAreaSize, correctionMode)
                        .findMarked();
            }
        } else if (cut1 != -1) {
            // Only the last answer in sorted order passed the gray bound, so it is the single
            // candidate.
            if (cut1 == a.length - 1) {
                RecoAnswerData cutanswer = a[cut1];
                // A candidate counts as corrected when its inner-white ratio is below twice the
                // corrected cut-off and its gray rating is above 0.36. For CIRCLE, innerWhite 0.01
                // is below 2 × 0.0065 = 0.013, so with gray 0.4 it becomes CORRECTED.
                if (cutanswer.getInnerWhite() < thresholds.getInnerWhiteCorrected() * 2
                        && cutanswer.getGrayRating() > 0.36) {
                    // must be rectified
                    cutanswer.setRecognizedCheckboxState(RecoState.CORRECTED);
                    double inWhiteNonMarked = thresholds.getInnerWhiteNonMarked(isChecklistMode());
                    // If the next lighter answer still looks filled by inner white, the answers
                    // already set EMPTY are judged again, since the real mark may lie among them.
                    if (a[cut1 - 1].getInnerWhite() < inWhiteNonMarked) {
                        ArrayList<RecoAnswerData> scope_answers = new ArrayList<>(cut1 - 1);
                        for (p = 0; p < cut1; p++) {
                            scope_answers.add(a[p]);
                        }
                        if (scope_answers.size() > 1) {
                            decideByInnerWhite(scope_answers, thresholds);
                        } else {
                            // Here only a[0] lay before the corrected answer.
                            double inWhiteNonMarked1 = thresholds.getInnerWhiteNonMarked(isChecklistMode());
                            if (a[0].getInnerWhite() < inWhiteNonMarked1) {
                                a[0].setRecognizedCheckboxState(RecoState.MARKED);
                            } else {
                                a[0].setRecognizedCheckboxState(RecoState.EMPTY);
                            }
                        }
                    }
                } else {
                    // must not be rectified
                    double inWhiteNonMarked = thresholds.getInnerWhiteNonMarked(isChecklistMode());
                    // For single selection the lone candidate is always MARKED. For multiple
                    // selection it also needs an inner-white ratio below the non-marked cut-off.
                    if (!multSel || cutanswer.getInnerWhite() < inWhiteNonMarked) {
                        cutanswer.setRecognizedCheckboxState(RecoState.MARKED);
                    } else {
                        cutanswer.setRecognizedCheckboxState(RecoState.EMPTY);
                    }
                }
            } else {
                // Several candidates remain from cut1 on.
                ArrayList<RecoAnswerData> scope_answers = new ArrayList<>(a.length - cut1);
                for (p = cut1; p < a.length; p++) {
                    RecoAnswerData answer = a[p];
                    double inWhiteNonMarked = thresholds.getInnerWhiteNonMarked(isChecklistMode());
                    // A high inner-white ratio with at most one white component means an open,
                    // unfilled box.
                    if (!(answer.getInnerWhite() < inWhiteNonMarked)
                            && answer.getInnerWhiteCompCount() <= 1) {
                        // this answer pretty sure not marked
                        answer.setRecognizedCheckboxState(RecoState.EMPTY);
                    } else {
                        scope_answers.add(answer);
                    }
                }
                if (!scope_answers.isEmpty()) {
                    decideByInnerWhite(scope_answers, thresholds);
                    boolean markedSomething = false;
                    for (RecoAnswerData answer : a) {
                        if (answer.getRecognizedCheckboxState() == RecoState.MARKED) {
                            markedSomething = true;
                            break;
                        }
                    }
                    // If no answer in the whole question ended up MARKED, the answers before cut1
                    // that look filled or split by inner white are judged as a second chance.
                    if (!markedSomething) {
                        scope_answers.clear();
                        for (p = 0; p < cut1; p++) {
                            double inWhiteNonMarked = thresholds.getInnerWhiteNonMarked(isChecklistMode());
                            if (a[p].getInnerWhite() < inWhiteNonMarked
                                    || a[p].getInnerWhiteCompCount() > 1) {
                                scope_answers.add(a[p]);
                            }
                        }
                        decideByInnerWhite(scope_answers, thresholds);
                    }
                }
            }
        } else {
            // No answer passed the gray bound. Each answer is judged again: light answers with no
            // white components, and open boxes above the non-linear cut-off, stay EMPTY. The rest
            // become candidates.
            ArrayList<RecoAnswerData> scope_answers = new ArrayList<>(a.length);
            for (RecoAnswerData answer : a) {
                double ifLowerThanMarked = thresholds.getInnerWhiteNonMarkedNonLinear(isChecklistMode());
                if (answer.getInnerWhiteCompCount() == 0
                        && answer.getGrayRating() < thresholds.getMaxGreyNonMarked()) {
                    answer.setRecognizedCheckboxState(RecoState.EMPTY);
                } else if (!(answer.getInnerWhite() < ifLowerThanMarked)
                        && answer.getInnerWhiteCompCount() <= 1) {
                    answer.setRecognizedCheckboxState(RecoState.EMPTY);
                } else {
                    scope_answers.add(answer);
                }
            }
            // A single remaining candidate is MARKED directly. With none left, the answers keep
            // the EMPTY set in the gray pass.
            if (scope_answers.size() > 1) {
                decideByInnerWhite(scope_answers, thresholds);
            } else {
                for (RecoAnswerData answer : scope_answers) {
                    answer.setRecognizedCheckboxState(RecoState.MARKED);
                }
            }
        }

        if (logger.isLoggable(Level.FINE)) {
            StringBuilder msg = new StringBuilder();
            msg.append("q").append(data.getId()).append(": ").append(Arrays.toString(a)).append("; cut1 = ").append(cut1).append("; marked = ");
            for (RecoAnswerData answer : a) {
                msg.append(answer.getId()).append("->").append(answer.getRecognizedCheckboxState()).append(", ");
            }
            logger.log(Level.FINE, msg.toString());
        }

        // Every answer in the array leaves this method with a decided state. Any still UNDECIDED
        // is logged and forced to EMPTY.
        for (RecoAnswerData answer : a) {
            if (answer.getRecognizedCheckboxState() == RecoState.UNDECIDED) {
                logger.log(Level.WARNING, "Error in adaptive decider: did not decide anything for question "
                        + data.getId() + " / answer " + answer.getId()
                        + "; setting it to EMPTY");
                answer.setRecognizedCheckboxState(RecoState.EMPTY);
            }
        }

    }

    /**
     * Sorts the candidates by inner-white ratio. Each leading answer below the corrected cut-off
     * is set CORRECTED, until the first one that is not. Those answers are removed from the list,
     * which changes the caller's list, and the rest go to decideByCombined. For CIRCLE, ratios
     * 0.003, 0.05 and 0.2 give one CORRECTED and two passed on. If every candidate was corrected,
     * nothing else happens.
     */
    private void decideByInnerWhite(List<RecoAnswerData> scope_answers, Thresholds thresholds) {
        int p;
        int cut1;
        Collections.sort(scope_answers,
                RecoAnswerData.COMPARE_BY_INNER_WHITE_RATIO);
        LogUtil.logList(scope_answers, logger, "phase2");
        for (p = 0; p < scope_answers.size()
                && scope_answers.get(p).getInnerWhite() < thresholds.getInnerWhiteCorrected(); p++) {
            scope_answers.get(p).setRecognizedCheckboxState(RecoState.CORRECTED);
        }
        cut1 = p;

        if (cut1 >= scope_answers.size()
                || !(scope_answers.get(p).getInnerWhite() >= thresholds.getInnerWhiteCorrected())) {
            return;
        }

        // Removing index 0 cut1 times drops exactly the corrected prefix.
        for (int i = 0; i < cut1; i++) {
            scope_answers.remove(0);
        }

        decideByCombined(scope_answers, thresholds);

    }

    /**
     * Called only with a non-empty list. Every candidate starts as CORRECTED and is then upgraded
     * to MARKED by the combined-score gap.
     */
    private void decideByCombined(List<RecoAnswerData> scope_answers, Thresholds thresholds) {
        int cut2 = -1;
        Collections.sort(scope_answers,
                RecoAnswerData.COMPARE_BY_COMBINED);
        LogUtil.logList(scope_answers, logger, "phase3");
        for (RecoAnswerData answer : scope_answers) {
            answer.setRecognizedCheckboxState(RecoState.CORRECTED);
        }
        double multiFactor = 2.5;
        // The cut sits at the first answer whose combined score exceeds 2.5 times that of the
        // first in sorted order. For scores 0.1, 0.2 and 0.4 the threshold is 0.25, so cut2 = 2.
        // If the first score is 0, any positive score sets the cut.
        double threshold = scope_answers.get(0).getCombined() * multiFactor;
        int p = 0;
        for (; p < scope_answers.size(); p++) {
            if (scope_answers.get(p).getCombined() > threshold) {
                cut2 = p;
                break;
            }
        }
        if (cut2 == -1) {
            // presumably all checkboxes are marked
            for (RecoAnswerData answer : scope_answers) {
                answer.setRecognizedCheckboxState(RecoState.MARKED);
            }
        } else {
            for (p = 0; p < cut2; p++) {
                scope_answers.get(p).setRecognizedCheckboxState(RecoState.MARKED);
            }
            // Past the cut, an answer is MARKED only when its inner-white ratio exceeds the marked
            // cut-off, e.g. 0.08 for CIRCLE. Otherwise it stays CORRECTED.
            for (; p < scope_answers.size(); p++) {
                double inWhiteMarked = thresholds.getInnerWhiteMarked();
                if (scope_answers.get(p).getInnerWhite() > inWhiteMarked) {
                    scope_answers.get(p).setRecognizedCheckboxState(RecoState.MARKED);
                }
            }
        }
    }

    @Override
    protected void handleTextFieldAnswers(RecoQuestionData data) {
        for (Integer answerId : data.getAnswerIds()) {
            RecoAnswerData answer = data.getAnswer(answerId);

            // In this mode every text field is MARKED without measuring.
            if (Initializer.isKlaus()) {
                answer.setRecognizedTextFieldState(RecoState.MARKED);
            } else if (answer.getTextFieldArea() != null
                    && data.getType() != QuestionType.BARCODE_QUESTION) {
                int threshold = answer.getBlackPixelsMarkThreshold();
                int textFieldBlackPixels = answer.getBlackPixelsInTextField();

                // A pixel count of -1 is never MARKED, even when the threshold is -1 or lower.
                // Answers without a text field area, and barcode questions, keep their state
                // untouched.
                if (threshold <= textFieldBlackPixels && (textFieldBlackPixels != -1)) {
                    answer.setRecognizedTextFieldState(RecoState.MARKED);
                } else {
                    answer.setRecognizedTextFieldState(RecoState.EMPTY);
                }
            }
        }
    }

    public boolean isChecklistMode() {
        return checklistMode;
    }

    public void setChecklistMode(boolean checklistMode) {
        this.checklistMode = checklistMode;
    }

    static class Thresholds {
        private double innerWhiteNonMarked;
        private double innerWhiteCorrected;
        private double innerWhiteMarked;
        private double innerWhiteNonMarkedChecklist;
        private double innerWhiteNonMarkedNonLinear;
        private double maxGreyNonMarked;
        @SuppressWarnings("unused")
        private OType oType;

        public double getInnerWhiteCorrected() {
            return innerWhiteCorrected;
        }

        public double getInnerWhiteMarked() {
            return innerWhiteMarked;
        }

        /**
         * In checklist mode this getter and the non-linear one both return the same checklist
         * value.
         */
        public double getInnerWhiteNonMarked(boolean isCheckListMode) {
            if (isCheckListMode) {
                return getInnerWhiteNonMarkedChecklist();
            }
            return innerWhiteNonMarked;
        }
        
        private double getInnerWhiteNonMarkedChecklist() {
            return innerWhiteNonMarkedChecklist;
        }

        public double getInnerWhiteNonMarkedNonLinear(boolean isCheckListMode) {
            if (isCheckListMode) {
                return getInnerWhiteNonMarkedChecklist();
            }
            return innerWhiteNonMarkedNonLinear;
        }

        public double getMaxGreyNonMarked() {
            return maxGreyNonMarked;
        }

        Thresholds(double innerWhiteNonMarked, double innerWhiteCorrected,
                   double innerWhiteMarked, double innerWhiteNonMarkedChecklist,
                   double innerWhiteNonMarkedNonLinear, double maxGreyNonMarked,
                   OType oType) {
            this.innerWhiteNonMarked = innerWhiteNonMarked;
            this.innerWhiteCorrected = innerWhiteCorrected;
            this.innerWhiteMarked = innerWhiteMarked;
            this.innerWhiteNonMarkedChecklist = innerWhiteNonMarkedChecklist;
            this.innerWhiteNonMarkedNonLinear = innerWhiteNonMarkedNonLinear;
            this.maxGreyNonMarked = maxGreyNonMarked;
            this.oType = oType;
        }
    }

    /**
     * Cut-offs for five shapes. The constructor arguments are, in order: non-marked, corrected,
     * marked, checklist non-marked, non-linear non-marked, max gray for non-marked.
     */
    private static final Map<OType, Thresholds> thresholdsByType = new HashMap<OType, Thresholds>() {
        {
            put(OType.CIRCLE, new Thresholds(0.1500, 0.0065, 0.0800,
                    0.1650, 0.1490, 0.12, OType.CIRCLE));
            put(OType.BIG_CIRCLE, new Thresholds(0.1857, 0.0075, 0.0924,
                    0.1650, 0.1857, 0.16, OType.BIG_CIRCLE));
            put(OType.HUGE_CIRCLE, new Thresholds(0.2299, 0.0087,
                    0.1067, 0.1650, 0.2314, 0.21, OType.HUGE_CIRCLE));
            put(OType.RECTANGLE, new Thresholds(0.2050, 0.0065, 0.08,
                    0.2250, 0.205, 0.12, OType.RECTANGLE));

            put(OType.PENTAGON, new Thresholds(0.140, 0.006500, 0.0800,
                    0.16500, 0.1400, 0.12, OType.PENTAGON));
        }
    };

    @Override
    public String toString() {
        return "Adaptive";
    }
}
