/*
 * Reads and writes the answer field size shared by the freetext questions of the exam model, as a
 * number in string form.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.stream.Collectors;

public class FreetextAnswerFieldSizeSetting implements ExamSetting {
    @Override
    public String getValue() {
        // A question whose max range is null counts as 0, so each freetext question contributes a
        // number string to commonValue.
        return ParamEntry.commonValue(KlausApplication.getExamModel().getQuestions()
                .stream().filter(Frage::isFreetext).collect(Collectors.toList()),
                questionBlock -> String.valueOf(questionBlock.getMaxRange() == null ? 0 :
                        questionBlock.getMaxRange()));
    }

    @Override
    public String getDisplayValue(String value) {
        return AnswerSpace.fromLines(Long.parseLong(value)).toString();
    }

    @Override
    public String getStorageKey() {
        return "freetext.answerfield.size";
    }
    @Override
    public void setValue(String value) {
        // Long.parseLong throws NumberFormatException on a non-numeric value before any question
        // is changed; each freetext question is saved, then the exam model.
        Long size = Long.parseLong(value);
        KlausApplication.getExamModel().getQuestions().stream().filter(Frage::isFreetext).forEach(
                question -> {
                    question.setMaxValue(size);
                    question.save();
                });
        KlausApplication.getExamModel().save();
    }

    @Override
    public String getLabel() {
        return Messages.getString("examfreetexteditor.answerfield.size");
    }
}
