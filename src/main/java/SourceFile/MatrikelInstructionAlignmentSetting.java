/*
 * Reads and writes the instruction alignment of the first question as a TextAlignment database id,
 * saving the question and the participant id model on write.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

public class MatrikelInstructionAlignmentSetting implements ExamSetting {
    @Override
    public String getValue() {
        return findAlignment().getDbId();
    }

    @Override
    public String getDisplayValue(String value) {
        return TextAlignment.fromDbId(value).getDisplayName();
    }

    /**
     * Uses the question's own alignment or the fallback from the NORMAL paper settings, so a value
     * read here may come from the paper defaults.
     */
    private TextAlignment findAlignment() {
        PaperSettings2 settings = Application.getDatabase().getPaperSettings(QuestionnaireKind.NORMAL);
        Frage question = KlausApplication.getQuestionByIndex(0);
        return question.getPaperAlignmentOrDefault(settings);
    }

    @Override
    public String getStorageKey() {
        return "matrikel.instruction.alignment";
    }

    @Override
    public void setValue(String value) {
        Frage question = KlausApplication.getQuestionByIndex(0);
        // Writing stores an explicit alignment on the question, even if it equals the paper
        // default.
        question.setPaperAlignment(TextAlignment.fromDbId(value));
        question.save();
        KlausApplication.getParticipantIdModel().save();
    }

    @Override
    public String getLabel() {
        return Messages.getString("participantselfident.instructionalignment");
    }
}
