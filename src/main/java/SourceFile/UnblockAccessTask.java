/*
 * Restores access for the selected participants: each one is reported with its start time and full
 * duration, and the blocked attribute is then cleared. The selection is accepted only if the
 * shared availability check passes and every participant is currently blocked.
 */
package SourceFile;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UnblockAccessTask extends AccessChangeTask {
    @Override
    @NotNull
    String buildTimesEntry(Course participant) {
        final int pid = ParticipantTimeCalculator.participantId(participant);
        final Date start = ParticipantTimeCalculator.getStartTime(participant);
        // Full duration is the exam duration plus the participant's stored additional minutes, for
        // example 90 + 10 = 100.
        return ParticipantTimeCalculator.buildEntry(pid, start,
                (ExamSettings.getDuration(Application.getDatabase()) + ParticipantTimeCalculator.getAdditionalMinutes(participant)));
    }

    @Override
    protected String getBlockStatus() {
        // A null status clears the blocked attribute, which isBlocked then reads as not blocked.
        return null;
    }

    @NotNull
    @Override
    String getStatusWord() {
        return "entsperrt";
    }

    public UnblockAccessTask() {
    }

    @Override
    public String getName() {
        return "Zugang entsperren";
    }

    @Override
    public String getImageIconName() {
        return "tb_unlock_access";
    }

    @Override
    public String checkSelection(List<Course> data) {
        if (super.checkSelection(data) != null) {
            // Any message from the shared availability check takes priority over the blocked-state
            // rule.
            return super.checkSelection(data);
        }
        for (Course participant: data) {
            // A single unblocked participant rejects the whole selection.
            if (!isBlocked(participant)) {
                return "Nur für gesperrte Prüflinge möglich";
            }
        }
        return null;
    }

    @Override
    public String check(Object data) {
        return checkSelection((List<Course>) data);
    }

}
