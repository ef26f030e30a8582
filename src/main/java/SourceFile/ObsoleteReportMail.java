/*
 * Sends one mail about inactive accounts. send fills three placeholders in the body template:
 * 'monateUser' with the stored count, 'kontomitlogin' with a padded list of inactive users and
 * their last login, and 'kontonameldap' with LDAP account names or a note. It then appends the
 * signature and sends to the configured addresses, with the job description as sender.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.time.Instant;
import java.util.List;
import java.util.function.Function;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObsoleteReportMail implements MailJob {
    private final List<User> users;
    private final List<User> ldapUsers;
    private final String ldapNote;
    private final MailSetting mailSetting;
    private final String subject;
    private final String body;
    private final List<String> addresses;
    private final String sender;
    private final Integer days;

    ObsoleteReportMail(List<User> users,
                       List<User> ldapUsers,
                       String ldapNote,
                       MailSetting mailSetting,
                       String subject,
                       String body,
                       List<String> addresses,
                       String sender,
                       Integer days) {
        this.users = users;
        this.ldapUsers = ldapUsers;
        this.ldapNote = ldapNote;
        this.mailSetting = mailSetting;
        this.subject = subject;
        this.body = body;
        this.addresses = addresses;
        this.sender = sender;
        this.days = days;
    }

    @Override
    @Nullable
    public Integer getId() {
        return null;
    }

    @Override
    public MailJobResult send(ProgressReporter2 progressReporter) throws DataException {
        var job = new CancelableMailSendJob(mailSetting, progressReporter);
        job.formatAddress(sender);
        job.setSubject(subject);
        job.setRecipients(addresses);
        job.setProgressListener(progressReporter.getProgressListener());

        // days must not be null here, since intValue is called on it.
        var result = Stuff.replaceIntVariable(body, "monateUser", days.intValue());
        result = Stuff.replaceVariable(result, "kontomitlogin", buildUserList());
        result = Stuff.replaceVariable(result, "kontonameldap", buildNameList());

        result = SettingSupport.appendSignature(result, mailSetting);
        job.setBody(result);
        job.execute();
        if (job.hasRecipients()) {
            mailSetting.markSuccessful();
        }
        return new MailResult(job);
    }

    /**
     * Each line is the padded name followed by the last login or a never-logged-in note. An empty
     * list returns 'Keine vorhanden', which also keeps createPadder from hitting orElseThrow with
     * no users.
     */
    private String buildUserList() {
        if (users.isEmpty()) {
            return "Keine vorhanden";
        }

        Function<String, String> padder = createPadder(users);

        return StreamEx.of(users)
                       .mapToEntry(User::getName13, User::getLastLogin)
                       .mapKeys(padder)
                       .mapValues(ObsoleteReportMail::formatLastLogin)
                       .mapKeyValue(String::concat)
                       .joining("\n");
    }

    @NotNull
    private static Function<String, String> createPadder(List<User> users) {
        // Pads every name to the longest name plus 4. Example: with names of length 5 and 9, each
        // name is padded to 13 characters, so the login column lines up.
        int length = StreamEx.of(users)
                             .map(User::getName13)
                             .mapToInt(String::length)
                             .max()
                             .orElseThrow() + 4;
        return username -> StringUtils.rightPad(username, length, ' ');
    }

    /**
     * Null means the user never logged in; otherwise the epoch milliseconds are formatted as an
     * instant.
     */
    private static String formatLastLogin(Long lastLogin) {
        if (lastLogin == null) {
            return "(nie eingeloggt)";
        } else {
            return Stuff.formatInstant(Instant.ofEpochMilli(lastLogin));
        }
    }

    /**
     * An empty LDAP list yields ldapNote, which the task type sets to say why the list is empty.
     * Otherwise it writes one name per line, each followed by a newline.
     */
    private String buildNameList() {
        if (ldapUsers.isEmpty()) {
            return ldapNote;
        } else {
            StringBuilder b = new StringBuilder();
            for (User user : ldapUsers) {
                b.append(user.getName13()).append("\n");
            }
            return b.toString();
        }
    }
}
