/*
 * Adds "question left empty" checks to the standard correction decider for checkbox, free-text and
 * digit or wildcard questions. Each override first takes the result of super; the free-text and
 * digit checks return it unchanged when it already holds a reason. If the question is then found
 * empty and mandatoryOnly is false, QUESTION_NOT_ANSWERED is reported. Otherwise the question is
 * loaded from DB2, and MANDATORY_QUESTION_NOT_ANSWERED is reported only when that question is
 * mandatory. copy keeps the flag.
 */
package de.talvano.zensus.paper.decider;

import SourceFile.MissingValueCodes;
import SourceFile.WildcardRecoClass;

import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.NeedsCorrectionReason;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoState;

import java.util.Set;
import java.util.logging.Logger;

/**
 * Findet auch leere Zwangsfragen
 */
public class EmptyZwangNeedsCorrection extends StandardNeedsCorrection {
    private static final Logger logger = Logger.getLogger(EmptyZwangNeedsCorrection.class.getName());

    /**
     * Defaults to true, so the no-argument constructor gives the mandatory-only behaviour.
     */
    private boolean mandatoryOnly = true;


    public EmptyZwangNeedsCorrection(boolean mandatoryOnly) {
        this.mandatoryOnly = mandatoryOnly;
    }

    public EmptyZwangNeedsCorrection() {
    }


    public boolean isMandatoryOnly() {
        return mandatoryOnly;
    }


    /**
     * Adds to the set returned by super. It does not return early, so with mandatoryOnly false an
     * empty mandatory checkbox question gets both reasons.
     */
    @Override
    protected Set<NeedsCorrectionReason> getCheckboxNeedsCorrectionReasons(de.talvano.zensus.paper.RecoQuestionData q) {
        Set<NeedsCorrectionReason> needsCorrectionReasons = super.getCheckboxNeedsCorrectionReasons(q);

        // Empty here means no checkbox is marked; the database lookup below happens only in that
        // case.
        if (q.getMarkedCheckboxAnswerIds().isEmpty()) {
            if (!mandatoryOnly) {
                needsCorrectionReasons.add(NeedsCorrectionDecider.QUESTION_NOT_ANSWERED);
            }

            de.talvano.zensus.model.Frage question = de.talvano.zensus.model.Frage.loadFromDB2(q.getQuestionId());
            if (question.isMandatory()) {
                needsCorrectionReasons.add(NeedsCorrectionDecider.MANDATORY_QUESTION_NOT_ANSWERED);
            }

        }

        return needsCorrectionReasons;
    }

    /**
     * Looks only at the answer fetched with argument 0. Any text-field state other than MARKED
     * counts as unanswered.
     */
    @Override
    public NeedsCorrectionReason freeQNeedsCorrection(de.talvano.zensus.paper.RecoQuestionData q) {
        NeedsCorrectionReason checkTextFieldReasons = super.freeQNeedsCorrection(q);

        if (checkTextFieldReasons != null) {
            return checkTextFieldReasons;
        }

        boolean marked = q.getAnswer(0).getTextFieldState() == RecoState.MARKED;

        if (!marked) {
            if (!mandatoryOnly) {
                return NeedsCorrectionDecider.QUESTION_NOT_ANSWERED;
            }

            de.talvano.zensus.model.Frage question = de.talvano.zensus.model.Frage.loadFromDB2(q.getQuestionId());
            if (question.isMandatory()) {
                return NeedsCorrectionDecider.MANDATORY_QUESTION_NOT_ANSWERED;
            }
        }
        return null;
    }


    @Override
    public NeedsCorrectionDecider copy() {
        return new EmptyZwangNeedsCorrection(mandatoryOnly);
    }

    /**
     * Gives a result only when super found nothing and the question has no content at all.
     */
    @Override
    public NeedsCorrectionReason numRecoQNeedsCorrection(de.talvano.zensus.paper.RecoQuestionData q) {

        NeedsCorrectionReason numRecoQNeedsCorrection = super.numRecoQNeedsCorrection(q);

        if (numRecoQNeedsCorrection != null) {
            return numRecoQNeedsCorrection;
        }

        // Question types other than digit and wildcard are never flagged here.
        if (!q.isNumRecoQuestion() && !q.isWildcardQuestion()) {
            return null;
        }

        // Any marked checkbox counts as an answer.
        if (!q.getMarkedCheckboxAnswerIds().isEmpty()) {
            return null;
        }

        // Skips ids that MissingValueCodes reports as missing values. The first digit or char
        // field whose class is not EMPTY counts as an answer; for example, three digit fields that
        // are all EMPTY with no mark lead to the reasons below.
        for (Integer answerId : q.getAnswerIds()) {
            if (MissingValueCodes.isMissingValue(answerId)) {
                continue;
            }

            de.talvano.zensus.paper.RecoAnswerData answer = q.getAnswer(answerId);
            if (answer.isNumReco() && answer.getNumberRecoDigitClass() != de.talvano.zensus.model.RecoDigitClass.EMPTY) {
                return null;
            }

            if (answer.isCharReco() && answer.getWildcardRecoCharClass() != WildcardRecoClass.EMPTY) {
                return null;
            }

        }

        int questionId = q.getQuestionId();

        if (!mandatoryOnly) {
            return NeedsCorrectionDecider.QUESTION_NOT_ANSWERED;
        }


        // The question is loaded by id only on the mandatory-only path.
        if (Frage.loadFromDB2(questionId).isMandatory()) {
            return NeedsCorrectionDecider.MANDATORY_QUESTION_NOT_ANSWERED;
        }

        return null;
    }
}
