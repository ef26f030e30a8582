/*
 * Job factory for the recurring inactive-accounts report. createMails reads the stored config and
 * can check LDAP for accounts the directory no longer finds. It then reloads every user, filters
 * them with InactiveAccountFilter, and returns either one ObsoleteReportMail or none. The
 * description adds a bold hint when storing last login times is not allowed. New jobs start
 * active.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import lombok.SneakyThrows;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class ObsoleteReportTaskType implements JobFactory {

    @Override
    public String getKey() {
        return "report_obsolete";
    }

    public boolean isRecurring() {
        return true;
    }

    @Override
    public String getName() {
        return "Inaktive Konten melden";
    }

    @Override
    public String getToolbarId() {
        return "tb_report_inactive_accounts";
    }

    @Override
    public String getDescription() {
        StringBuilder b = new StringBuilder();
        b.append("Verschickt E-Mails über inaktive Konten");

        // The hint is added only when the last-login feature is not allowed.
        if (!Initializer.isFeatureAllowed(Feature.STORE_LAST_LOGIN_TIME)) {
            b.append("<br/><br/>").append(HtmlTags.wrapBold("Hinweis: "))
                    .append("Um bei dieser Aufgabe sinnvolle Rückmeldungen zu erhalten, muss das Feature \"")
                    .append(Feature.STORE_LAST_LOGIN_TIME.getTitle())
                    .append("\" freigeschaltet sein.");
        }

        return HtmlTags.wrapHtml(b.toString());
    }

    @Override
    @NotNull
    public List<MailJob> createMails(@NotNull ServerJob job) {
        var config = ObsoleteReportConfig.fromJson(job.getConfig());
        // A missing inactivity count becomes 0.
        int days = (config.inactiveDays == null) ? 0 : config.inactiveDays;
        Boolean ldapCheckEnabled = config.checkLdap;

        List<User> ldapInfo = new ArrayList<>();
        String ldapNote = "";
        // A null or false flag skips the LDAP lookup and leaves ldapInfo empty.
        if (ldapCheckEnabled != null && ldapCheckEnabled) {
            ldapInfo = findInactiveAccounts();
        }
        // ldapNote is set only for an empty LDAP list: 'Keine vorhanden' after a check, otherwise
        // a note that LDAP was not checked.
        if (ldapInfo.isEmpty()) {
            if (ldapCheckEnabled != null && ldapCheckEnabled) {
                ldapNote = "Keine vorhanden";
            } else {
                ldapNote = "LDAP-Konten wurden nicht geprüft";
            }
        }

        var inactiveFilter = new InactiveAccountFilter(days);
        // The cached accounts may be older than the last logins their clients stored since.
        List<User> inactiveUsers = StreamEx.of(User.getAll())
                .peek(User::reload)
                .filter(inactiveFilter)
                .toList();
        // No inactive users means no mail at all, even when the LDAP check found missing accounts.
        if (inactiveUsers.isEmpty()) {
            return List.of();
        }
        MailSetting setting = job.getMailSetting();
        // The job description becomes the sender, and days fills the monateUser placeholder.
        return List.of(new ObsoleteReportMail(inactiveUsers,
                ldapInfo,
                ldapNote,
                setting,
                config.title,
                config.folderName,
                config.userNames,
                job.describe(),
                days));
    }

    @Override
    public JobEditorPanel createEditorPanel() {
        return new ObsoleteReportRunner();
    }

    @Override
    public ServerJobState getInitialState() {
        return ServerJobState.ACTIVE;
    }

    @Override
    public Evaluation resolveEvaluation(Evaluation evaluation) {
        return evaluation;
    }

    @Override
    public String describeLog(ServerJobLog log) {
        // Parses the stored result as MailResult, then writes event info, failures and successes.
        MailResult result = new Json().fromJson(MailResult.class, log.getResult());
        StringBuilder b = new StringBuilder();
        log.appendEventInfo(b);
        result.appendFailures(b);
        result.appendSuccesses(b);
        return b.toString();
    }

    /**
     * SneakyThrows lets checked exceptions from the LDAP calls pass without a throws clause, while
     * a NamingException inside the loop is rethrown as DetailedException with a configuration
     * message.
     */
    @SneakyThrows
    private List<User> findInactiveAccounts() {
        List<User> missing = new LinkedList<>();
        DirContext context = LdapService.openContext();

        // A null context skips the check and returns an empty list, which createMails then reports
        // as 'Keine vorhanden'.
        if (context != null) {
            try {
                for (User user : User.getAll()) {
                    if (user.usesLdap()) {
                        // Only collects LDAP users that canDelete and that LDAP no longer finds by
                        // getName13.
                        if (user.canDelete()) {
                            if (LdapService.findUser(context, user.getName13()) == null) {
                                missing.add(user);
                            }
                        }
                    }
                }
            } catch (NamingException ex) {
                throw new DetailedException("Fehler bei LDAP-Abfrage - prüfen Sie die LDAP-Konfiguration");
            }
        }
        return missing;
    }
}
