/*
 * Reads and writes the marking placement of freetext questions, stored as a LayoutMode2 database
 * id, and saves every question and then the exam model on write.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.List;
import java.util.stream.Collectors;

public class FreetextMarkingPlacementSetting implements ExamSetting {
    @Override
    public String getValue() {
        List<Frage> questions = KlausApplication.getExamModel().getQuestions().stream().filter(Frage::isFreetext).collect(Collectors.toList());
        // Placement is reported only when no freetext question has a positive max range: ranges of
        // null and 0 pass on to commonValue, while a single range of 5 makes the value null.
        if (questions.stream().anyMatch(questionBlock -> questionBlock.getMaxRange() != null && questionBlock.getMaxRange() > 0))
            return null;
        return ParamEntry.commonValue(questions, questionBlock1 -> {
            LayoutMode2 result = questionBlock1.getFreetextPlacement();
            // A question with no placement contributes null.
            return result == null ? null : result.getDbId();
        });
    }

    @Override
    public String getDisplayValue(String value) {
        // An id that fromDbId doesn't know is shown as the raw string.
        LayoutMode2 mode = LayoutMode2.fromDbId(value);
        return mode == null ? value : mode.toString();
    }

    @Override
    public String getStorageKey() {
        return "freetext.marking.placement";
    }

    @Override
    public void setValue(String value) {
        // The looked-up mode is written to every freetext question as it is, even where fromDbId
        // returns null.
        LayoutMode2 mode = LayoutMode2.fromDbId(value);
        KlausApplication.getExamModel().getQuestions().stream().filter(Frage::isFreetext).forEach(
                questionBlock -> {
                    questionBlock.setFreetextPlacement(mode);
                    questionBlock.save();
                });
        KlausApplication.getExamModel().save();
    }

    @Override
    public String getLabel() {
        return Messages.getString("examfreetexteditor.markingplacment");
    }
}
