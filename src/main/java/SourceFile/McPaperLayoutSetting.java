/*
 * Counterpart of McKprimLayoutSetting for the multiple-choice questions chosen by
 * ExamSetting.questionFilter, storing the McQuestionLayout database id and looking it up with the
 * false flag.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.stream.Collectors;

/**
 * Applies to all multiple-choice questions except K-Prim ones.
 */
public class McPaperLayoutSetting implements ExamSetting {
    @Override
    public String getValue() {

        // Each selected question contributes its layout id, or null when it has none, to
        // ParamEntry.commonValue.
        return ParamEntry.commonValue(KlausApplication.getExamModel().getQuestions().stream()
                        .filter(questionFilter).collect(Collectors.toList()),
                frage -> {
                    McQuestionLayout layout = frage.getPaperLayout();
                    return layout == null ? null : layout.getDbId();
                });
    }

    @Override
    public String getDisplayValue(String value) {
        McQuestionLayout layout = McQuestionLayout.fromDbId(value, false);
        return layout == null ? value : layout.getDisplayName();
    }

    @Override
    public String getStorageKey() {
        return "mc.paper.layout";
    }

    @Override
    public void setValue(String value) {
        McQuestionLayout layout = McQuestionLayout.fromDbId(value, false);
        // Uses the same filter as getValue, so a written value is read back from the same
        // questions; each is saved before the exam model.
        KlausApplication.getExamModel().getQuestions().stream().filter(questionFilter).forEach(
                questionBlock -> {
                    questionBlock.setPaperLayout(layout);
                    questionBlock.save();
                });
        KlausApplication.getExamModel().save();
    }

    @Override
    public String getLabel() {
        return Messages.getString("exammceditor.choosenanswerlayout");
    }
}
