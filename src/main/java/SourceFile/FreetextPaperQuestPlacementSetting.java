/*
 * Maps the exam model's paper question placement to and from its ChoiceStyle database id, saving
 * the model after each write.
 */
package SourceFile;

public class FreetextPaperQuestPlacementSetting implements ExamSetting {
    @Override
    public String getValue() {
        ChoiceStyle placement = KlausApplication.getExamModel().getPaperquestPlacement();
        // When no placement is set, the value is null rather than an id.
        return placement == null ? null : placement.getDbId();
    }

    @Override
    public String getDisplayValue(String value) {
        ChoiceStyle choiceStyle = ChoiceStyle.fromDbId(value);
        // Unknown ids are displayed unchanged.
        return choiceStyle == null ? value : choiceStyle.toString();
    }

    @Override
    public String getStorageKey() {
        return "freetext.paperquest.placement";
    }

    @Override
    public void setValue(String value) {
        KlausApplication.getExamModel().setPaperquestPlacement(ChoiceStyle.fromDbId(value));
        KlausApplication.getExamModel().save();
    }

    @Override
    public String getLabel() {
        return Messages.getString("examfreetexteditor.answerfield");
    }
}
