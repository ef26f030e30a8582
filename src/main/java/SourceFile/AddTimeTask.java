/*
 * Gives each selected participant extra minutes. For every participant it sends the new end time
 * and the total duration to the exam server. After an "OK" confirmation it stores the new finish
 * date on the participant and raises its additional-minutes count. The minutes come from the
 * constructor field and are read through getExtraMinutes, which takes a participant but returns
 * the same value for everyone. calculateEndTime runs twice, once to build the request and once
 * after confirmation. In both runs it uses only the start time and the extra minutes.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.minidev.json.JSONObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AddTimeTask extends ParameterizedAction {

    private static final Logger LOG = Logger.getLogger(AddTimeTask.class.getName());
    /**
     * Stays 0 when the no-argument constructor is used, which makes the task add no time.
     */
    private int extraMinutes;

    AddTimeTask() {
    }

    public AddTimeTask(int extraMinutes) {
        this.extraMinutes = extraMinutes;
    }

    @NotNull
    private Date calculateEndTime(Course participant) {
        Evaluation evaluation = Application.getDatabase();
        Date startDate = ParticipantTimeCalculator.getStartTime(participant);
        if (ExamSettings.getTiming(evaluation) == ExamTimeMode.FIXED) {
            return new Date(startDate.getTime() + getExtraMillis(participant));
        }
        return startDate;
    }

    @Override
    public void execute() throws DataException {
        Map<String, Object> data = new HashMap<String, Object>();
        List<String> participantInfo = new ArrayList<String>();
        Evaluation evaluation = Application.getDatabase();
        for (Course participant: (List<Course>) value) {
            Date endTime = calculateEndTime(participant);
            // The duration sent is the exam duration plus the new minutes plus the minutes already
            // stored, for example 90 + 15 + 10 = 115. The stored value is read before it is raised
            // further down, so it is counted only once.
            participantInfo.add(
                ParticipantTimeCalculator.buildEntry(ParticipantTimeCalculator.participantId(participant),
                        endTime, (ExamSettings.getDuration(evaluation) + getExtraMinutes(participant) + ParticipantTimeCalculator.getAdditionalMinutes(participant)))
            );
        }
        data.put("participanttimes", participantInfo);

        // Iterates the same list in the same order as the loop above, so tokens line up with the
        // times entries.
        List<String> participantTokens = new ArrayList<String>();
        for (Course participant: (List<Course>) value) {
            participantTokens.add(participant.getExtAtt(EvaluationOption.KLOPS_TOKEN));
        }
        data.put("tokens", participantTokens);
        data.put("evalid", Math.abs(ExamSettings.evalId.evalIdFor((TextStore) Application.getDatabase())));

        try {
            fireProgress(20, getName(), "Sende Anfrage an den Server");
            JSONObject response = JsonFields.call(ExamType.CHANGE_TIMES, data);
            fireProgress(50, getName(), "Verarbeite Serverantwort");
            if (!"OK".equals(JsonFields.getString("confirmtext", response))) {
                throw new DetailedException("Es hat nicht geklappt");
            }
            for (Course participant: (List<Course>) value) {
                participant.setOnlineFinishDate(calculateEndTime(participant));
                participant.setExtAtt(EvaluationOption.KLAUS_ADDITIONAL_MINUTES,
                        "" + (ParticipantTimeCalculator.getAdditionalMinutes(participant) + getExtraMinutes(participant)));
                ParticipantTimeCalculator.markUpdated(participant);
                participant.refresh();
            }
            SwingHelpers.showFrameDialog(getName(), "Erfolgreich ausgeführt: " + getStatusMessage(), false, AppFrame.getFrame());
        } catch (JsonFieldException serverException) {
            LOG.log(Level.SEVERE, "", serverException);
            throw new DataException("Serverantwort ungültig", serverException);
        }
    }

    String getStatusMessage() {
        // Uses the singular form only for exactly one minute, so 0 and negative values get the
        // plural text.
        if (extraMinutes == 1) {
            return "1 Minute hinzugefügt";
        }
        return (extraMinutes + " Minuten hinzugefügt");
    }

    int getExtraMinutes(Course participant) {
        return extraMinutes;
    }

    long getExtraMillis(Course participant) {
        // Converts the participant's extra minutes into milliseconds for adding to a Date's time
        // value.
        return getExtraMinutes(participant) * ParticipantTimeCalculator.MILLIS_PER_MINUTE;
    }

    @Override
    public String getName() {
        return "Mehr Zeit geben";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    @Override
    public String getDescription() {
        // Returns no description, unlike AccessChangeTask, which reuses the name.
        return null;
    }

    @Nullable
    public String checkSelection(List<Course> data) {
        // Always returns null, so this task accepts any selection without checking participant
        // state.
        return null;
    }

    @Override
    @Nullable
    public String check(Object data) {
        return checkSelection((List<Course>) data);
    }
}
