package SourceFile;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * Gibt eine Update-Version frei und kündigt das Einspielen an.
 *
 * @see UpdateStatus
 */
public class UpdateReleaseJob implements MailJob {
    private final String version;

    /**
     * @param version der neu Update-Version-Name
     */
    public UpdateReleaseJob(String version) {
        this.version = version;
    }

    /**
     * Im Normalfall ist Job-ids immer ein <code>Count</code>-Wert.
     * Aktuell noch nicht implementiert.
     *
     * @return ID des Mailings
     */
    @Override
    public @Nullable Integer getId() {
        return null;
    }

    @Override
    public MailJobResult send(ProgressReporter2 listener) throws IOException {
        // Marks the update as started, then schedules a shutdown 15 minutes from now, e.g. 10:00
        // gives 10:15.
        UpdateStatus.startUpdate(version);
        Instant now = Instant.now();
        Instant update = now.plus(Duration.ofMinutes(15));
        ServerShutdown.save(Date.from(update), null, "Update wird eingespielt: " + version, null);
        return new UpdatePayload("Update freigegeben für Version " + version, JobState.OK);
    }
}
