/*
 * Yes/no setting whose label, when the application has a database, is built from the plural
 * participant label; otherwise it keeps the given label.
 */
package SourceFile;

class ExcludeParticipantDataSetting extends YesNoSetting2 {
    ExcludeParticipantDataSetting(String key, String label, boolean defaultValue) {
        super(key, label, defaultValue);
    }

    @Override
    public String getName() {
        if (Application.hasDatabase()) {
            return "Spaltenauswahl: " + Participant.getPluralLabelAccusative() + "daten nicht exportieren";
        }
        return super.getName();
    }
}
