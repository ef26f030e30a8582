/*
 * Builds reminder mails for participants of running courses who have not yet been reminded by this
 * job. createMails reads ReminderConfig, keeps only courses whose online status is RUN, and in
 * BEFORE_VA_END mode also drops courses that end before now plus the offset. It then loads token
 * mail log entries for the courses' auth domains, removes tokens already listed in the config, and
 * creates one ReminderMailJob for each remaining entry. The timing and minutesBefore fields are
 * set in createMails and read by loadRecipients, so loadRecipients relies on createMails having
 * set them first.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ReminderAction implements JobFactory {

    private static final Database database = Initializer.getDbmsConfig();
    /**
     * Reset on every createMails call from the job's config; loadRecipients uses them to choose
     * its query.
     */
    private ReminderTiming timing;
    private Long minutesBefore;

    @Override
    public String getKey() {
        return "send_global_reminder";
    }

    @Override
    public boolean supportsSchedule() {
        return true;
    }

    @Override
    public String getName() {
        return "Erinnerung versenden";
    }

    @Override
    public String getToolbarId() {
        return "tb_send_reminder_mail";
    }

    @Override
    public String getDescription() {
        return "Versendet Erinnerungen per E-Mail an alle Teilnehmenden, die den Fragebogen noch nicht beantwortet haben";
    }

    @NotNull
    @Override
    public List<MailJob> createMails(@NotNull ServerJob job) {
        List<MailJob> mailJobs = new ArrayList<>();
        ReminderConfig reminderConfig = ReminderConfig.parse(job.getConfig());
        Evaluation evaluation = job.getEvaluation();
        // Missing lists become empty ones. The excluded list object itself goes to every
        // ReminderMailJob, and each job adds its token to it after a send that had recipients.
        List<String> excludedAddresses = reminderConfig.a != null ? reminderConfig.a : new ArrayList<>();
        List<String> extraRecipients = reminderConfig.extraRecipients != null ? reminderConfig.extraRecipients : new ArrayList<>();
        // b must be set: a null id fails when it is unboxed, and an id that matches no constant
        // makes fromId throw.
        this.timing = ReminderTiming.fromId(reminderConfig.b);
        this.minutesBefore = reminderConfig.c;
        MailSetting ms = job.getMailSetting();
        String sender = job.describe();

        Date now = new Date();
        List<Course> onlineCourses = evaluation.getCourses();
        // Only courses that are running at this instant count, and if none is running no reminder
        // is built.
        onlineCourses.removeIf(va -> va.getOnlineStatus(now) != EvaluationState.RUN);
        if (onlineCourses.isEmpty()) return List.of();
        if (this.timing == ReminderTiming.BEFORE_VA_END) {
            // Courses ending before now plus the offset are dropped, and courses without an end
            // date stay. Example: with an offset of 1440 at noon, a course ending at 11:00 the
            // next day is dropped and one ending at 13:00 stays.
            Instant compare = Instant.now().plus(Duration.ofMinutes(this.minutesBefore));
            onlineCourses.removeIf(va -> va.getOnlineFinishDate() != null && va.getOnlineFinishDate().toInstant().isBefore(compare));
            if (onlineCourses.isEmpty()) return List.of();
        }
        List<TokenMailLog> recipients = loadRecipients(onlineCourses);
        // don't send to recipients for which mail for job was previously sent
        recipients.removeIf(tm -> tm.getToken() != null && excludedAddresses.contains(tm.getToken()));
        // When the batch reaches the evaluation's minimum mail count, the real address may be
        // shown; below it, ReminderMailJob records the hidden placeholder for tokens it cannot
        // find.
        boolean showRecipient = recipients.size() >= TokenMailLog.getMinMailCount2(evaluation);
        if (!recipients.isEmpty()) {
            for (TokenMailLog tm : recipients) {
                String recipientAddress = tm.getToken();
                String recipientEmail = tm.getEmailAddress();
                // The token text is passed as the job's address and the email address as its
                // recipientName. The config's title and folderName become the text and HTML
                // templates.
                mailJobs.add(new ReminderMailJob(evaluation, excludedAddresses, showRecipient,
                        recipientAddress, recipientEmail, extraRecipients, reminderConfig.title, reminderConfig.folderName, ms, sender, reminderConfig.d));
            }
        }
        return mailJobs;
    }

    @Override
    public JobEditorPanel createEditorPanel() {
        return new ReminderPanel();
    }

    @Override
    public ServerJobState getInitialState() {
        return ServerJobState.ACTIVE;
    }

    @Override
    public Evaluation resolveEvaluation(Evaluation selected) {
        return selected;
    }

    @Override
    public String describeLog(ServerJobLog log) {
        // The event header comes first, then failures, then successes.
        MailResult result = new Json().fromJson(MailResult.class, log.getResult());
        StringBuilder sb = new StringBuilder();
        log.appendEventInfo(sb);
        result.appendFailures(sb);
        result.appendSuccesses(sb);
        return sb.toString();
    }

    /**
     * Opens a connection, finds the auth domains of the courses, and queries the log according to
     * the timing. A SQLException is handed to database.close with the connection instead of being
     * thrown here; if close returns, the caller gets an empty list, because recipients is only
     * replaced after a query succeeds.
     */
    private List<TokenMailLog> loadRecipients(List<Course> onlineCourses) {
        Connection connection = null;
        SQLException ex = null;
        List<TokenMailLog> recipients = new ArrayList<>();
        try {
            connection = database.getConnection(getClass());
            List<AuthDomain> domains = AuthDomain.findDomainsForCourses(onlineCourses);
            if (this.timing == ReminderTiming.AFTER_TOKEN_DISPATCH) {
                // Only entries sent before now minus the offset are returned. Example: an offset
                // of 60 at 12:00 selects entries sent before 11:00.
                recipients = TokenMailLog.findByDomainsBefore(domains, Instant.now().minus(Duration.ofMinutes(this.minutesBefore)), connection);
            }
            if (this.timing == ReminderTiming.BEFORE_VA_END) {
                // In this mode every log entry of the domains is returned, and the end-date
                // filtering was already done in createMails.
                recipients = TokenMailLog.findByDomains(domains, connection);
            }
        } catch (SQLException e) {
            ex = e;
        } finally {
            database.close(connection, ex);
        }
        return recipients;
    }

}
