/*
 * Variant of AddTimeTask that takes away each selected course's stored additional minutes; the
 * selection is accepted only when every course has a positive amount.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RemoveExtraTimeTask extends AddTimeTask {

    @Override
    int getExtraMinutes(Course course) {
        // Negates the stored value: a course with 20 additional minutes yields -20.
        return -Stuff.toInteger(course.getExtAtt(EvaluationOption.KLAUS_ADDITIONAL_MINUTES));
    }

    @Override
    public String getName() {
        return "Zusatzzeit entfernen";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    @Override
    public String getDescription() {
        return getName();
    }

    @Override
    public String getImageIconName() {
        return "tb_remove_additional_time";
    }

    @Override
    String getStatusMessage() {
        return " Zusatzzeit entfernt";
    }

    @Override
    public @Nullable String checkSelection(final List<Course> data) {
        // Availability is checked first, and its message is returned before any per-course check.
        final String err = ParticipantTimeCalculator.checkAvailability(data);
        if (err != null)
            return err;

        // must have positive extra additional minutes
        for (Course course : data) {
            final Integer extraMinutes = Stuff.toInteger(course.getExtAtt(
                    EvaluationOption.KLAUS_ADDITIONAL_MINUTES));
            // A null, zero or negative amount on any one course rejects the whole selection.
            if (extraMinutes == null || extraMinutes <= 0)
                return "Nur für Prüflinge mit Zusatzzeit möglich";
        }

        return null;
    }

    @Override
    public @Nullable String check(Object selectedObject) {
        return checkSelection((List<Course>) selectedObject);
    }
}
