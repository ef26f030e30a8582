/*
 * Reads and writes the first question's max value as a decimal string, saving the question and the
 * participant id model after each write.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

public class MaxMatrikelDigitsSetting implements ExamSetting {
    @Override
    public String getValue() {
        return String.valueOf(KlausApplication.getQuestionByIndex(0).getMaxValue());
    }

    @Override
    public String getDisplayValue(String value) {
        return value;
    }

    @Override
    public String getStorageKey() {
        return "max.matrikel.digits";
    }

    @Override
    public String getLabel() {
        return Messages.getString("participantselfident.num.digits") + " (" + Messages.getString(
                "participantselfident.num.maxdigits") + ")";
    }

    @Override
    public void setValue(String value) {
        Frage question = KlausApplication.getQuestionByIndex(0);
        // Long.parseLong throws NumberFormatException on a non-numeric value, before anything is
        // changed or saved.
        question.setMaxValue(Long.parseLong(value));
        question.save();
        KlausApplication.getParticipantIdModel().save();
    }
}
