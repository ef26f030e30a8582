/*
 * Reads and writes the paper layout of every K-Prim question as a McQuestionLayout database id,
 * saving each question and then the exam model.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.stream.Collectors;

public class McKprimLayoutSetting implements ExamSetting {
    @Override
    public String getValue() {
        // Each K-Prim question hands its layout id to ParamEntry.commonValue; a question without a
        // layout contributes null.
        return ParamEntry.commonValue(KlausApplication.getExamModel().getQuestions().stream()
                        .filter(Frage::isKPrim).collect(Collectors.toList()),
                frage -> {
                    McQuestionLayout layout = frage.getPaperLayout();
                    return layout == null ? null : layout.getDbId();
                });
    }

    @Override
    public String getDisplayValue(String value) {
        // The true flag is passed both here and in setValue, while McPaperLayoutSetting passes
        // false for its questions; an unknown id is shown raw.
        McQuestionLayout layout = McQuestionLayout.fromDbId(value, true);
        return layout == null ? value : layout.getDisplayName();
    }

    @Override
    public String getStorageKey() {
        return "mc.paper.layout.kprim";
    }

    @Override
    public void setValue(String value) {
        McQuestionLayout layout = McQuestionLayout.fromDbId(value, true);
        KlausApplication.getExamModel().getQuestions().stream().filter(Frage::isKPrim).forEach(
                questionBlock -> {
                    questionBlock.setPaperLayout(layout);
                    questionBlock.save();
                });
        KlausApplication.getExamModel().save();
    }

    @Override
    public String getLabel() {
        return Messages.getString("exammceditor.choosenanswerlayout") + " (K-Prim)";
    }
}
