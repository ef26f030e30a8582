/*
 * Mirror of MaxMatrikelDigitsSetting for the first question's min value: a decimal string, parsed
 * with Long.parseLong on write and saved together with the participant id model.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

public class MinMatrikelDigitsSetting implements ExamSetting {
    @Override
    public String getValue() {
        return String.valueOf(KlausApplication.getQuestionByIndex(0).getMinValue());
    }

    @Override
    public String getDisplayValue(String value) {
        return value;
    }

    @Override
    public void setValue(String value) {
        Frage question = KlausApplication.getQuestionByIndex(0);
        // A non-numeric value throws NumberFormatException here, before the question or the model
        // is saved.
        question.setMinValue(Long.parseLong(value));
        question.save();
        KlausApplication.getParticipantIdModel().save();
    }

    @Override
    public String getStorageKey() {
        return "min.matrikel.digits";
    }

    @Override
    public String getLabel() {
        return Messages.getString("participantselfident.num.digits") + " (" + Messages.getString(
                "participantselfident.num.mindigits") + ")";
    }

}
