/*
 * Sends one access change for all selected participants to the exam server and, only after the
 * server confirms with "OK", writes the new blocked state onto each participant locally.
 * Subclasses supply three things: the times entry for each participant, the value stored in the
 * blocked attribute afterwards, and the word shown in the success dialog. execute reads the
 * selection from the inherited value field, which must hold a List of Course. check forwards to
 * checkSelection, which subclasses extend with their own rules.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.minidev.json.JSONObject;

import org.jetbrains.annotations.NotNull;

public abstract class AccessChangeTask extends ParameterizedAction {
    private static final Logger LOG = Logger.getLogger(AccessChangeTask.class.getName());

    /**
     * Returns true when the blocked attribute is non-empty;
     * subclasses rely on this exact meaning.
     */
    static boolean isBlocked(Course participant) {
        final String blocked = participant.getExtAtt(EvaluationOption.KLAUS_PARTICIPANT_BLOCKED);
        return !Stuff.isEmpty(blocked);
    }

    @Override
    public void execute() throws DataException {
        Map<String, Object> data = new HashMap<String, Object>();
        // Both lists are filled in the same loop, so entry i of the times list and entry i of the
        // tokens list belong to the same participant.
        List<String> participantInfo = new ArrayList<String>(((List<Course>) value).size());
        List<String> participantTokens = new ArrayList<String>(((List<Course>) value).size());
        for (int i = 0; i < ((List<Course>) value).size(); i++) {
            final Course participant = ((List<Course>) value).get(i);
            participantInfo.add(buildTimesEntry(participant));
            participantTokens.add(participant.getExtAtt(EvaluationOption.KLOPS_TOKEN));
        }
        data.put("participanttimes", participantInfo);
        data.put("tokens", participantTokens);
        // The database's evaluation id is sent as its absolute value, so a negative id reaches the
        // server as positive.
        data.put("evalid", Math.abs(ExamSettings.evalId.evalIdFor((TextStore) Application.getDatabase())));

        try {
            fireProgress(20, getName(), "Sende Anfrage an den Server");
            JSONObject response = JsonFields.call(ExamType.CHANGE_TIMES, data);
            fireProgress(50, getName(), "Verarbeite Serverantwort");
            // A missing or different confirmtext aborts here, before any participant is changed
            // locally.
            if (!"OK".equals(JsonFields.getString("confirmtext", response))) {
                throw new DetailedException("Änderung hat nicht geklappt");
            }
            // Local updates run only after the server has accepted the change, so a rejected
            // request leaves every participant as it was.
            for (Course participant: (List<Course>) value) {
                participant.setExtAtt(EvaluationOption.KLAUS_PARTICIPANT_BLOCKED, getBlockStatus());
                ParticipantTimeCalculator.markUpdated(participant);
                participant.refresh();
            }
            SwingHelpers.showFrameDialog(getName(), "Erfolgreich ausgeführt: " + getStatusWord(), false, AppFrame.getFrame());
        } catch (JsonFieldException serverException) {
            // A malformed server response is logged and rethrown as a DataException that keeps the
            // original cause.
            LOG.log(Level.SEVERE, "", serverException);
            throw new DataException("Serverantwort ungültig", serverException);
        }
    }

    @NotNull
    abstract String buildTimesEntry(Course participant);

    protected abstract String getBlockStatus();

    @NotNull
    abstract String getStatusWord();

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    @Override
    public String getDescription() {
        return getName();
    }

    @Override
    public String check(Object data) {
        return checkSelection((List<Course>) data);
    }

    public  String checkSelection(List<Course> data) {
        return ParticipantTimeCalculator.checkAvailability(data);
    }

}
