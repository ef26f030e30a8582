package SourceFile;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.sql.SQLException;

import org.jetbrains.annotations.Nullable;

/**
 * Interface representing a mail-related job.
 * <p>
 * This interface defines a contract for handling mail jobs,
 * including sending emails, retrieving job identifiers,
 * and storing configuration settings.
 */
public interface MailJob {

    /**
     * Get the ID for the mail job.
     *
     * @return the job id or null if no ID should be associated with this job
     */
    @Nullable
    Integer getId();

    /**
     * Sends the mail or mails for this job and reports failures and successes in the result.
     */
    MailJobResult send(ProgressReporter2 progressListener) throws ImportException, DataException, IOException, CertificateException, SQLException, InterruptedException;

    /**
     * Does nothing by default; jobs override this to write state back into the server job after
     * sending.
     */
    default void saveSettings(ServerJob serverJob) {}

}
