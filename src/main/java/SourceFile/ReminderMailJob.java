/*
 * Sends one reminder for one access token. It looks up the token, fills the subject and body
 * templates with the token, its link and the evaluation and course values, and sends the mail
 * through CancelableMailSendJob with the configured CC addresses. After a send that had
 * recipients, the token is added to the shared sentAddresses list. saveSettings writes that list
 * back into the job's ReminderConfig as a, so later runs of ReminderAction skip the token. When
 * logging is on and the area allows it, the send is also added to the token mail log.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ReminderMailJob implements MailJob {

    /**
     * Recorded instead of the real address when the recipient may not be shown.
     */
    private final static String hiddenAddress = Messages.getString("tokenemail.hidden.recipient.address");
    private final Evaluation group;
    /**
     * This is the list object the caller passed in, not a copy like extraAddresses, so tokens
     * added by all jobs of one run collect in it.
     */
    private List<String> sentAddresses;
    private final String textTemplate;
    private final String htmlTemplate;
    /**
     * Holds the token text; recipientName holds the email address the mail goes to.
     */
    private final String address;
    private final String recipientName;
    private final List<String> extraAddresses;
    private final boolean showRecipient;
    private final MailSetting placeholders;
    private final String sender;
    private final boolean logSending;

    ReminderMailJob(Evaluation group, List<String> sentAddresses, boolean showRecipient,
                    String address, String recipientName, List<String> extraAddresses,
                    String textTemplate, String htmlTemplate,
                    MailSetting placeholders, String sender, boolean logs) {
        this.group = group;
        this.sentAddresses = sentAddresses;
        this.showRecipient = showRecipient;
        this.address = address;
        this.recipientName = recipientName;
        this.extraAddresses = new ArrayList<>(extraAddresses);
        this.textTemplate = textTemplate;
        this.htmlTemplate = htmlTemplate;
        this.placeholders = placeholders;
        this.sender = sender;
        this.logSending = logs;
    }

    @Nullable
    @Override
    public Integer getId() {
        return null;
    }

    @Override
    public MailJobResult send(ProgressReporter2 progressListener) throws DataException {
        // If the token no longer exists, nothing is sent and the result holds the address, or the
        // hidden placeholder when showRecipient is false.
        AccessToken token = AccessToken.findByText(this.address);
        if (token == null) {
            // token not found
            String valueToLog = this.recipientName;
            if (!showRecipient) {
                // only save hidden version
                valueToLog = hiddenAddress;
            }
            return new MailResult(List.of(valueToLog), List.of());
        }

        CancelableMailSendJob mailSender = new CancelableMailSendJob(this.placeholders, progressListener);
        mailSender.formatAddress(this.sender);
        mailSender.setRecipients(List.of(this.recipientName));
        mailSender.setCcs(this.extraAddresses);
        mailSender.setProgressListener(progressListener.getProgressListener());

        String tokenLink = PortalOptionsPage.translate(token, this.group.getId());
        // Courses of the token's auth domain fill the course placeholders; if the domain has none,
        // all courses of the evaluation are used instead.
        List<Course> vas = new LinkedList<>(token.getAuthDomain().getCourses());
        if (vas.isEmpty()) {
            vas = this.group.getCourses();
        }
        // The subject and the HTML body get the same substitutions in the same order: link, token
        // text, evaluation values, then course values.
        String textBody = Stuff.replacePlaceholder(this.textTemplate, "tokenlink", tokenLink);
        textBody = Stuff.replacePlaceholder(textBody, "token", token.getTextrep());
        textBody = SettingSupport.fillEvaluation(this.group, textBody);
        textBody = SettingSupport.fillSurveys(vas, textBody);
        mailSender.setSubject(textBody);
        String htmlBody = Stuff.replacePlaceholder(this.htmlTemplate, "tokenlink", tokenLink);
        htmlBody = Stuff.replacePlaceholder(htmlBody, "token", token.getTextrep());
        htmlBody = SettingSupport.fillEvaluation(this.group, htmlBody);
        htmlBody = SettingSupport.fillSurveys(vas, htmlBody);
        mailSender.setBody(htmlBody);
        mailSender.setSubject(textBody);
        mailSender.execute();
        // The send only counts when the sender reports recipients. The mail setting is then marked
        // successful, the token is recorded so later runs exclude it, and, if allowed, a log entry
        // with count 1 is written.
        if (mailSender.hasRecipients()) {
            this.placeholders.markSuccessful();
            this.sentAddresses.add(this.address);
            if (this.logSending && this.group.getArea().isMailLogAllowed()) {
                Timestamp now = new Timestamp(new Date().getTime());
                TokenMailLog.fromData(new TokenMailLogData(this.recipientName, address, now, 1));
            }
        }
        return new MailResult(mailSender);
    }

    /**
     * The stored config is parsed again so that only a changes. The new list replaces the old one,
     * and it already holds the earlier tokens because ReminderAction passed the stored list in.
     */
    @Override
    public void saveSettings(ServerJob origin) {
        ReminderConfig config = ReminderConfig.parse(origin.getConfig());
        config.a = sentAddresses;
        origin.save();
        origin.setConfig(ReminderConfig.serialize(config));
        origin.persist();
    }

}
