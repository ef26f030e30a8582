/*
 * Adds exam checks on top of the standard correction decider. getNeedsCorrectionReasons works
 * through cases and returns at the first match. Number questions go straight to super. A question
 * on a page whose single permutation question has reasons gets only PERMUTATION_NOT_SET. Free-text
 * questions with point fields need a readable, allowed score, or exactly one point mark.
 * Single-select pentagon questions need exactly one mark. Everything else falls back to super.
 * getQuestionIdConverter chooses the QuestionResolver from the page's permutation mark; the
 * checkbox check uses it to load the stored Frage, and isMultiSel uses it too.
 * correctionVerifyingStrategy decides how boxes recognized as CORRECTED are reported.
 */
package de.talvano.zensus.paper.decider;

import SourceFile.AnswerState;
import SourceFile.CorrectionVerifying;
import SourceFile.DefaultTransformProvider;
import SourceFile.KlausApplication;
import SourceFile.ExamCourse;
import SourceFile.QuestionFormats;
import SourceFile.QuestionList;
import SourceFile.RecoParams;
import SourceFile.QuestionResolver;

import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.model.RecoDigitClass;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.NeedsCorrectionReason;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoState;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * adds methods for classroom exams and exams and surveys
 */
public class KlausStandardNC extends StandardNeedsCorrection {
    /**
     * Shared by all instances, and returned by getQuestionIdConverter whenever no permutation
     * choice can be read.
     */
    private static transient DefaultTransformProvider defaultConverter = new DefaultTransformProvider();
    /**
     * Null when built with the no-argument constructor. A null strategy adds no reason, since none
     * of the comparisons in the checkbox check match it.
     */
    protected CorrectionVerifying correctionVerifyingStrategy;


    public KlausStandardNC() {
    }

    public KlausStandardNC(CorrectionVerifying correctionVerifyingStrategy) {
        this.correctionVerifyingStrategy = correctionVerifyingStrategy;
    }

    public void setCorrectionVerifyingStrategy(CorrectionVerifying correctionVerifyingStrategy) {
        this.correctionVerifyingStrategy = correctionVerifyingStrategy;
    }

    public CorrectionVerifying getCorrectionVerifyingStrategy() {
        return correctionVerifyingStrategy;
    }

    /**
     * Decides multi-selection through RecoParams.isRecoQuestion with the page's resolver, not from
     * the question type.
     */
    @Override
    protected boolean isMultiSel(de.talvano.zensus.paper.RecoQuestionData q) {
        return RecoParams.isRecoQuestion(q, getQuestionIdConverter(q));
    }

    @Override
    protected Set<NeedsCorrectionReason> getCheckboxNeedsCorrectionReasons(de.talvano.zensus.paper.RecoQuestionData q) {
        Set<NeedsCorrectionReason> needsCorrectionReasons = super.getCheckboxNeedsCorrectionReasons(q);

        // Number questions skip both the permutation check and the correction check.
        if (q.isNumberQuestion()) {
            return needsCorrectionReasons;
        }

        QuestionResolver provider = getQuestionIdConverter(q);
        // Without a resolver the question cannot be resolved to its stored Frage, so
        // PERMUTATION_NOT_SET is reported and the remaining checks are skipped.
        if (provider == null) {
            needsCorrectionReasons.add(StandardNeedsCorrection.PERMUTATION_NOT_SET);
            return needsCorrectionReasons;
        }


        if (correctionVerifyingStrategy == CorrectionVerifying.DISABLED) {
            return needsCorrectionReasons;
        }
        // Counts recognized checkbox states. A CORRECTED box is not counted as marked.
        boolean correctionFound = false;
        int markedCount = 0;
        for (Integer answerId : q.getAnswerIds()) {
            RecoState recognizedCheckboxState = q.getAnswer(answerId).getRecognizedCheckboxState();
            if (recognizedCheckboxState == RecoState.CORRECTED) {
                correctionFound = true;
            } else if (recognizedCheckboxState == RecoState.MARKED) {
                markedCount++;
            }
        }

        // With no corrected box there is nothing to verify, whatever the strategy.
        if (!correctionFound) {
            return needsCorrectionReasons;
        }

        // AT_LEAST_ONE_CORRECTED flags any correction.
        if (correctionVerifyingStrategy == CorrectionVerifying.AT_LEAST_ONE_CORRECTED) {
            needsCorrectionReasons.add(CorrectionVerifying.AT_LEAST_ONE_CORRECTED.getCorrectionReason());
            return needsCorrectionReasons;
        }

        // Flags only when the correction left no marked box. For example, one corrected box plus
        // one marked box gives no reason.
        if (correctionVerifyingStrategy == CorrectionVerifying.AT_LEAST_ONE_CORRECTED_NO_MARK) {
            if (markedCount == 0) {
                needsCorrectionReasons.add(CorrectionVerifying.AT_LEAST_ONE_CORRECTED_NO_MARK.getCorrectionReason());
            }
            return needsCorrectionReasons;
        }

        // The mark-count strategy applies only to single- and multi-select questions, and compares
        // the number of marks with the count expected from the Frage's int values.
        QuestionType type = q.getType();
        boolean mcOrSC = type == QuestionType.SINGLE_SEL_QUESTION || type == QuestionType.MULTI_SEL_QUESTION;
        if (mcOrSC && correctionVerifyingStrategy == CorrectionVerifying.MC_AT_LEAST_ONE_CORRECTED_MARK_COUNT_MISMATCH) {
            de.talvano.zensus.model.Frage frage = de.talvano.zensus.model.Frage.loadFromDB2(provider.resolve(q.getId()));
            List<Integer> intValues = frage.getIntValues();
            List<Integer> markedCheckboxAnswerIds = q.getMarkedCheckboxAnswerIds();
            // This count comes from getMarkedCheckboxAnswerIds, not from the recognized-state loop
            // above.
            final int markedCount1 = markedCheckboxAnswerIds.size();

            // For multi-select, n is the number of int values whose AnswerState matches true. If
            // the index of the last NEUTRAL state is among the marked ids, n is 1 instead.
            // Single-select always expects 1. For example, two matching states and NEUTRAL at
            // index 3: marks {0,2} pass, marks {3} pass, and marks {0} are a mismatch.
            int n = 0;
            if (isMultiSel(q)) {
                Integer indexOfNEUTRALAnswerState = null;
                for (int i = 0; i < intValues.size(); i++) {
                    AnswerState answerState = AnswerState.fromCode(intValues.get(i));
                    if (answerState.matches(true)) {
                        n++;
                    } else if (answerState == AnswerState.NEUTRAL) {
                        indexOfNEUTRALAnswerState = i;
                    }
                }
                if (indexOfNEUTRALAnswerState != null && markedCheckboxAnswerIds.contains(indexOfNEUTRALAnswerState)) {
                    n = 1;
                }
            } else {
                n = 1;
            }
            if (n != markedCount1) {
                needsCorrectionReasons.add(CorrectionVerifying.MC_AT_LEAST_ONE_CORRECTED_MARK_COUNT_MISMATCH.getCorrectionReason());
            }
        }

        return needsCorrectionReasons;
    }

    @Override
    public Set<NeedsCorrectionReason> getNeedsCorrectionReasons(de.talvano.zensus.paper.RecoQuestionData q) {

        if (q.isNumberQuestion()) {
            //wir brauchen kein get perm type question
            return super.getNeedsCorrectionReasons(q);
        }

        AbstractRecognizedPage page = q.getPage();

        // On a page with exactly one permutation question, any reason on that question replaces
        // all other checks with a fresh set holding only PERMUTATION_NOT_SET.
        if (q.getType() != QuestionType.PERMUTATION_QUESTION) {
            if (page.getQuestionCount(QuestionType.PERMUTATION_QUESTION) == 1) {
                String permQId = page.getQuestionIdAt(0, QuestionType.PERMUTATION_QUESTION);
                if (!page.getQuestion(permQId).getNeedsCorrectionReasons().isEmpty()) {
                    HashSet<NeedsCorrectionReason> needsCorrectionReasons = new HashSet<NeedsCorrectionReason>();
                    needsCorrectionReasons.add(StandardNeedsCorrection.PERMUTATION_NOT_SET);
                    return needsCorrectionReasons;
                }
            }
        }

        // Free-text questions without point fields use only the standard checks.
        if (q.getType() == QuestionType.FREETEXT_QUESTION) {
            if (!RecoQuestionData.isFreetextQuestionWithPointFields(q)) {
                return super.getNeedsCorrectionReasons(q);
            }
            //check for undecided state ...
            // freetext question with points

            if (q.isNumRecoQuestion()) {
                //most like number (with question bound and iterval)
                HashSet<NeedsCorrectionReason> needsCorrectionReasons = new HashSet<NeedsCorrectionReason>();

                // NOT_CLASSIFIED markers are removed first, so a value made only of such markers
                // counts as having no points.
                if (Stuff.isEmptyText(q.getNumStringValue().replace(RecoDigitClass.NOT_CLASSIFIED.getValue(), ""))) {
                    needsCorrectionReasons.add(StandardNeedsCorrection.NO_POINTS_NUMBER_FOR_FREETEXT);
                    return needsCorrectionReasons;
                }

                // check for undecided
                HashSet<NeedsCorrectionReason> reasons = new HashSet<NeedsCorrectionReason>();
                // Per-digit checks run with false as the last argument. Any reason returned here
                // stops the method before the score is computed.
                for (Integer answerId : q.getAnswerIds()) {
                    RecoAnswerData answer = q.getAnswer(answerId);
                    reasons.addAll(checkNumQRecoDigitNeedCorrection(q, answer, false));
                }
                if (!reasons.isEmpty()) {
                    needsCorrectionReasons.addAll(reasons);
                    return needsCorrectionReasons;
                }

                // freetext questions with number only
                //most like number (with question bound and iterval)
                ExamCourse pointsInterval = Objects.requireNonNull(q.getPointsInterval(), "freetext question with numeric points needs PointsInterval");
                final int score = QuestionFormats.computeScore(q);
                List<Integer> pointsRestriction = q.getPointsRestriction();

                // A non-empty restriction list must contain the score. For example, restriction
                // [0, 2, 4] with score 3 gives InvalidFreetextPoints.
                if (!pointsRestriction.isEmpty()) {
                    if (!pointsRestriction.contains(score)) {
                        needsCorrectionReasons.add(new NeedsCorrectionDecider.InvalidFreetextPoints(pointsRestriction, score, pointsInterval));
                        return needsCorrectionReasons;
                    }

                } else {
                    // Without a restriction list, the score must not exceed the max bound and must
                    // be a multiple of the points interval.
                    Integer numberQuestionMaxBound = q.getNumberQuestionMaxBound();
                    if (score > numberQuestionMaxBound || !pointsInterval.isMultipleOfInt(score)) {
                        needsCorrectionReasons.add(new NeedsCorrectionDecider.InvalidFreetextPoints(numberQuestionMaxBound, score, pointsInterval));
                        return needsCorrectionReasons;
                    }

                }
            } else {
                //most likely checkbox
                Set<NeedsCorrectionReason> needsCorrectionReasons = checkNoUndecidedState(q);

                // No mark gives NO_POINT_MARKS_FOR_FREETEXT and more than one gives
                // FREETEXT_WITH_MULTIPLE_POINTS. These are added to the set from
                // checkNoUndecidedState.
                int selection = q.getMarkedCheckboxAnswerIds().size();
                if (selection < 1) {
                    needsCorrectionReasons.add(StandardNeedsCorrection.NO_POINT_MARKS_FOR_FREETEXT);
                } else if (selection > 1) {
                    needsCorrectionReasons.add(StandardNeedsCorrection.FREETEXT_WITH_MULTIPLE_POINTS);

                }

                // A free-text question that passes these checks falls through to super.
                if (!needsCorrectionReasons.isEmpty()) {
                    return needsCorrectionReasons;
                }
            }
        }

        // The pentagon kind is read from the OType of the first answer id in iteration order. Such
        // a question needs exactly one mark and reuses the free-text point-mark reasons.
        if(q.getType() == QuestionType.SINGLE_SEL_QUESTION){
            Collection<Integer> answerIds = q.getAnswerIds();
           if(!answerIds.isEmpty() && q.getAnswer(answerIds.iterator().next()).getOType() == OType.PENTAGON){
               //a pentagon question
               List<Integer> markedCheckboxAnswerIds = q.getMarkedCheckboxAnswerIds();
              if(markedCheckboxAnswerIds.isEmpty()){
                  HashSet<NeedsCorrectionReason> needsCorrectionReasons = new HashSet<>();
                  needsCorrectionReasons.add(StandardNeedsCorrection.NO_POINT_MARKS_FOR_FREETEXT);
                  return needsCorrectionReasons;
              } else if(markedCheckboxAnswerIds.size() > 1){
                  HashSet<NeedsCorrectionReason> needsCorrectionReasons = new HashSet<>();
                  needsCorrectionReasons.add(StandardNeedsCorrection.FREETEXT_WITH_MULTIPLE_POINTS);
                  return needsCorrectionReasons;
              }
           }
        }

        // Also reached by free-text point questions whose score or mark passed the checks above.
        return super.getNeedsCorrectionReasons(q);
    }

    /**
     * With one permutation question carrying exactly one mark, for example answer 2, the result is
     * QuestionList(2). With no mark or several marks it stays the default. When the permutation
     * question count is not 1 and a fixed single permutation is set, the result is
     * QuestionList(0).
     */
    @Nullable
    protected static QuestionResolver getQuestionIdConverter(RecoQuestionData q) {
        // get permutation question

        // default ...
        QuestionResolver converter = defaultConverter;

        if (q.getPage().getQuestionCount(QuestionType.PERMUTATION_QUESTION) == 1) {
            RecoQuestionData permQ =
                    q.getPage().getQuestion(q.getPage().getQuestionIdAt(0, QuestionType.PERMUTATION_QUESTION));
            if (permQ.getMarkedCheckboxAnswerIds().size() == 1) {
                converter = new QuestionList(permQ.getMarkedCheckboxAnswerIds().get(0));
            }
        } else if (KlausApplication.isFixedSinglePermutation()) {
            converter = new QuestionList(0);
        }

        return converter;
    }


    /**
     * The copy gets the same strategy reference.
     */
    @Override
    public NeedsCorrectionDecider copy() {
        return new KlausStandardNC(correctionVerifyingStrategy);
    }

}
