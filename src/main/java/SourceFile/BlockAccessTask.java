/*
 * Blocks access for the selected participants: each one is reported with its start time and zero
 * minutes, and is then marked "blocked". The selection is accepted only if the shared availability
 * check passes and no participant is already blocked.
 */
package SourceFile;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BlockAccessTask extends AccessChangeTask {
    @Override
    @NotNull
    String buildTimesEntry(Course participant) {
        final int pid = ParticipantTimeCalculator.participantId(participant);
        final Date start = ParticipantTimeCalculator.getStartTime(participant);
        // A duration of 0 minutes is what this block request sends to the server.
        return ParticipantTimeCalculator.buildEntry(pid, start, 0);
    }

    @Override
    protected String getBlockStatus() {
        return "blocked";
    }

    @NotNull
    @Override
    String getStatusWord() {
        return "gesperrt";
    }

    public BlockAccessTask() {
    }

    @Override
    public String getImageIconName() {
        return "tb_lock_access";
    }

    @Override
    public String getName() {
        return "Zugang sperren";
    }

    @Override
    public String check(Object data) {
        return checkSelection((List<Course>) data);
    }

    @Override
    public String checkSelection(List<Course> data) {
        // Any message from the shared availability check takes priority over the blocked-state
        // rule.
        if (super.checkSelection(data) != null) {
            return super.checkSelection(data);
        }
        for (Course participant: data) {
            // A single already-blocked participant rejects the whole selection.
            if (isBlocked(participant)) {
                return "Nur für ungesperrte Prüflinge möglich";
            }
        }
        return null;
    }
}
