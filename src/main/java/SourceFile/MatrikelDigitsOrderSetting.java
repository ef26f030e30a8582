/*
 * Reads and writes the digit order of the first question, saved together with the participant id
 * model. The value is either the RECO layout key or "true"/"false" taken from startsWithOne.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

public class MatrikelDigitsOrderSetting implements ExamSetting {
    @Override
    public String getValue() {
        Frage question = KlausApplication.getQuestionByIndex(0);
        // RECO takes precedence; startsWithOne is only reported for other layouts.
        if (question.getEffectiveLayout() == NumberQuestionLayout.RECO)
            return NumberQuestionLayout.RECO.getKey();

        return String.valueOf(question.startsWithOne());
    }

    @Override
    public String getDisplayValue(String value) {
        if (NumberQuestionLayout.RECO.getKey().equals(value))
            return NumberQuestionLayout.RECO.getLabel();

        boolean bValue = Boolean.parseBoolean(value);
        return Messages.getString(bValue ? "generic.yes" : "generic.no");
    }

    @Override
    public String getStorageKey() {
        return "matrikel.digits.order";
    }

    @Override
    public void setValue(String value) {
        Frage question = KlausApplication.getQuestionByIndex(0);
        // Choosing RECO leaves startsWithOne untouched; any other value switches to MATRIX, and
        // Boolean.parseBoolean turns everything except a case-insensitive "true" into false.
        if (NumberQuestionLayout.RECO.getKey().equals(value)) {
            question.setNumberLayout(NumberQuestionLayout.RECO);
        } else {
            question.setNumberLayout(NumberQuestionLayout.MATRIX);
            question.setStartsWithOne(Boolean.parseBoolean(value));
        }
        question.save();
        KlausApplication.getParticipantIdModel().save();
    }

    @Override
    public String getLabel() {
        return Messages.getString("participantselfident.col.matrikeldisplay");
    }
}
