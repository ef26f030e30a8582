/*
 * Stores the application print mode as the numeric ExamLayout code in string form, and warns when
 * answers already exist.
 */
package SourceFile;

public class KlausurLookSetting implements ExamSetting {
    @Override
    public String getValue() {
        ExamLayout layout = KlausApplication.getPrintMode();
        return layout == null ? null : String.valueOf(layout.getCode());
    }

    @Override
    public String getDisplayValue(String value) {
        // Integer.parseInt throws on a non-numeric value; a code that fromCode doesn't know is
        // shown as given.
        ExamLayout layout = ExamLayout.fromCode(Integer.parseInt(value));
        return layout == null ? value : layout.toString();
    }

    @Override
    public String getStorageKey() {
        return "klausur.look";
    }

    @Override
    public void setValue(String value) {
        KlausApplication.setPrintMode(ExamLayout.fromCode(Integer.parseInt(value)));
    }

    @Override
    public String getLabel() {
        return Messages.getString("printexam.co.questionnaires.style");
    }

    @Override
    public String getWarning() {
        // The warning only flags the situation; setValue still applies the layout.
        if (AnswerDao.anyExist())
            return Messages.getString("examparams.import.not.applicable.printed");
        return null;
    }
}
