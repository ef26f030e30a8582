/*
 * Adds a "nothing marked" correction reason, in its multiple- or single-selection form, to the
 * reasons of KlausStandardNC when no checkbox answer is marked, except for question ID "-4". copy
 * builds a new instance with the same verification strategy.
 */
package de.talvano.zensus.paper.decider;

import SourceFile.CorrectionVerifying;
import SourceFile.Messages;

import de.talvano.zensus.paper.NeedsCorrectionReason;
import de.talvano.zensus.paper.RecoQuestionData;

import java.util.List;
import java.util.Set;

public class AlsoWhenNonMarked extends KlausStandardNC {
    public AlsoWhenNonMarked() {
    }

    public AlsoWhenNonMarked(CorrectionVerifying correctionVerifying) {
        super(correctionVerifying);
    }

    @Override
    protected Set<NeedsCorrectionReason> getCheckboxNeedsCorrectionReasons(RecoQuestionData data) {
        Set<NeedsCorrectionReason> needsCorrectionReasons = super
                .getCheckboxNeedsCorrectionReasons(data);

        List<Integer> markedAnswers = data.getMarkedCheckboxAnswerIds();
        if (!Messages.equalsCollated(data.getId(), "-4") && markedAnswers.isEmpty()) {
            needsCorrectionReasons.add(isMultiSel(data) ? NOTHING_MARKED_MULTSEL
                    : NOTHING_MARKED_SINGSEL);
        }

        return needsCorrectionReasons;
    }

    @Override
    public NeedsCorrectionDecider copy() {
        return new AlsoWhenNonMarked(correctionVerifyingStrategy);
    }
}
