/*
 * Reads and writes the participant id model's heading in the default language; the value is shown
 * as is, and the model is saved after each write.
 */
package SourceFile;

import de.talvano.common.Language;

public class MatrikelHeadingSetting implements ExamSetting {

    @Override
    public String getValue() {
        return KlausApplication.getParticipantIdModel().getHeading(Language.getDefaultLanguage());
    }

    @Override
    public String getDisplayValue(String value) {
        return value;
    }

    @Override
    public String getStorageKey() {
        return "matrikel.heading";
    }

    @Override
    public void setValue(String value) {
        KlausApplication.getParticipantIdModel().setHeading(Language.getDefaultLanguage(), value);
        KlausApplication.getParticipantIdModel().save();
    }

    @Override
    public String getLabel() {
        return Messages.getString("participantselfident.title.it");
    }
}
