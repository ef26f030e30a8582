/*
 * Reads the first question's label in the default language and writes it back through setTextRep,
 * then saves the question and the participant id model.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

public class MatrikelInstructionSetting implements ExamSetting {
    @Override
    public String getValue() {
        return KlausApplication.getQuestionByIndex(0).getLabel(Language.getDefaultLanguage());
    }

    @Override
    public String getDisplayValue(String value) {
        return value;
    }

    @Override
    public String getStorageKey() {
        return "matrikel.instruction";
    }

    @Override
    public void setValue(String value) {
        Frage question = KlausApplication.getQuestionByIndex(0);
        // setTextRep takes no language argument, unlike the read in getValue.
        question.setTextRep(value);
        question.save();
        KlausApplication.getParticipantIdModel().save();
    }

    @Override
    public String getLabel() {
        return Messages.getString("participantselfident.ti.instruction");
    }
}
