/*
 * Dialog that asks for a number of extra minutes and builds an AddTimeTask for the selected
 * courses. createContent must run before getAction or getErrorMessage, since both read the spinner
 * it creates. check rejects a selection when the availability check fails or any course is
 * blocked, and getErrorMessage rejects an amount that would push a course past its end time.
 */
package SourceFile;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;

public class GiveMoreTimeTask extends DataDialog {
    @SuppressWarnings("unused")
    private final static Logger LOGGER = Logger.getLogger(GiveMoreTimeTask.class.getName());
    private SpinnerField minutesField;

    public GiveMoreTimeTask() {
        super("Mehr Zeit geben");
    }

    @Override
    public ActionTask getAction() {
        // The selected courses held in value are passed to the new task's checkSelection before
        // the task is returned.
        AddTimeTask task = new AddTimeTask(minutesField.getInt());
        task.checkSelection((List<Course>) value);
        return task;
    }

    @Override
    public String getErrorMessage() {
        // test whether the extended time would run past the end time
        if (ExamSettings.isFixedTiming(Application.getDatabase()))
            return null;
        for (Course course : ((List<Course>) value)) {
            Date endTime = ParticipantTimeCalculator.getEndTime(course);
            int addMinutes = ParticipantTimeCalculator.getAdditionalMinutes(course) + minutesField.getInt();
            // New end = start + (exam duration + minutes already granted + requested minutes); for
            // example start 9:00, duration 90, 15 already granted and 30 requested gives 11:15,
            // which is rejected if the course ends at 11:00.
            Date upcomingEndTime = new Date(ParticipantTimeCalculator.getStartTime(course).getTime()
                    + (ExamSettings.getDuration(Application.getDatabase()) + addMinutes)
                    * ParticipantTimeCalculator.MILLIS_PER_MINUTE);
            if (upcomingEndTime.after(endTime))
                return minutesField.getInt() + " Minuten Zusatzzeit sind für " + ParticipantsTableModel.getDisplayName(course)+" nicht möglich.";
        }

        return null;
    }

    @Override
    public boolean validateInput() {
        if (!super.validateInput())
            return false;

        return true;
    }

    @Override
    public String getName() {
        return "Mehr Zeit geben";
    }

    @Override
    public void doAction() {
        // Resets the spinner to 30 minutes.
        minutesField.setValue(30);
    }


    @Override
    public String getDetails() {
        return getName();
    }

    @Override
    public String getActionText() {
        return "Mehr Zeit geben";
    }

    public String checkUnlockedCandidates(List<Course> data) {
        // The availability check runs first, and its message wins over the blocked-course message.
        final String err = ParticipantTimeCalculator.checkAvailability(data);
        if (err != null)
            return err;

        // assert unlocked
        for (Course course : data) {
            // The check rejects a course as soon as AccessChangeTask.isBlocked reports true for
            // it.
            if (AccessChangeTask.isBlocked(course))
                return "Nur für ungesperrte Prüflinge möglich";
        }

        return null;
    }

    @Override
    public String getSubtitle() {
        return "tb_give_more_time";
    }

    @Override
    public JComponent createContent() {
        ScrollablePanel result = new ScrollablePanel();
        // The spinner is created with 30, 0 and 360, and doAction resets its value to 30.
        minutesField = GuiFactory.createNumberSpinner(30, 0, 360, null);
        result.add(GuiFactory.createLabel2("Zusätzliche Zeit in Minuten: "));
        result.add(minutesField.getSpinner());
        return result;
    }

    @Override
    public String check(Object selectedObject) {
        return checkUnlockedCandidates((List<Course>) selectedObject);
    }
}
