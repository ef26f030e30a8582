/*
 * Editor panel for the inactive-accounts report. The mail, execution and advanced tabs are created
 * first and kept in fields. applyJobSettings fills them from the stored ObsoleteReportConfig and
 * falls back to the current user's address when no recipients are stored. getTitle writes subject,
 * body, recipients, login count and LDAP flag back and returns the config JSON, and
 * getValidationError returns the first failing check among base, mail, schedule and options.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public class ObsoleteReportRunner extends JobEditorPanel {

    private EmailPanel emailPanel;
    private NotificationSettingsPanel notificationPanel;
    private SurveyOptionsPanel optionsPanel;

    @Override
    protected void applyJobSettings(ServerJob job) {
        // For a new job only the initial state is set here; the rest of the method runs for new
        // and existing jobs alike.
        if (job.getConfig() == null) {
            notificationPanel.updateStatus(job.getType().getInitialState());
        }
        var config = ObsoleteReportConfig.fromJson(job.getConfig());
        emailPanel.reloadConfigs();
        emailPanel.setMailConfig(job.getMailSetting());

        List<String> userNames;
        // A missing or empty recipient list falls back to the current user's address, but only if
        // that address is not empty.
        if (config.userNames == null || config.userNames.isEmpty()) {
            userNames = new ArrayList<>();
            String lastUser = Application.getUser().getEmail();
            if (!Stuff.isNullOrEmpty(lastUser)) {
                userNames.add(lastUser);
            }
        } else {
            userNames = config.userNames;
        }
        emailPanel.setToAddresses(userNames);
        // A null subject or body keeps the panel's current value.
        if (config.title != null) {
            emailPanel.setSubject(config.title);
        }
        if (config.folderName != null) {
            emailPanel.setBody(config.folderName);
        }
        notificationPanel.setNextRun(job.getNextCollect());
        notificationPanel.setRepeatInterval(job.getInterval());
        // The status checkbox only reflects whether the job state is ACTIVE.
        notificationPanel.setStatusActive(job.getState().equals(ServerJobState.ACTIVE));

        // inactiveDays fills the login-months field, which getTitle reads back, and checkLdap
        // drives the LDAP option.
        if (config.inactiveDays != null) {
            notificationPanel.setLoginMonths(config.inactiveDays);
        }
        if (config.checkLdap != null) {
            optionsPanel.setLdapCheckSelected(config.checkLdap);
        }
    }

    @Override
    protected Integer getRepeatCount() {
        return notificationPanel.getRepeatInterval();
    }

    @Override
    protected Instant getStartTime() {
        return notificationPanel.getNextRun();
    }


    @Override
    protected String getTitle() {
        // Saves the job first, then updates its parsed config from the panels and returns it as
        // JSON.
        ServerJob job = getJob();
        job.save();
        var config = ObsoleteReportConfig.fromJson(job.getConfig());
        config.title = emailPanel.getSubject();
        config.folderName = emailPanel.getBody();
        config.userNames = emailPanel.getToAddresses();
        config.inactiveDays = notificationPanel.getLoginMonths();
        config.checkLdap = optionsPanel.isLdapCheckSelected();
        return ObsoleteReportConfig.toJson(config);
    }

    @Override
    public String getValidationError() {
        String infoOk = super.getValidationError();
        if (infoOk != null) {
            return infoOk;
        }
        String mailOk = emailPanel.getValidationError();
        if (mailOk != null) {
            return mailOk;
        }
        String notificationOk = notificationPanel.getNextRunError();
        if (notificationOk != null) {
            return notificationOk;
        }
        String optionsOk = optionsPanel.getValidationError();
        if (optionsOk != null) {
            return optionsOk;
        }
        return null; // everything ok
    }

    @Override
    protected MailSetting getSchedule() {
        return emailPanel.getMailSetting();
    }

    @Override
    protected EmailPanel createMailTab() {
        var type = MailTemplate.inactiveAccountsNotice;
        // These body placeholders are the ones ObsoleteReportMail replaces; the subject template
        // gets a null key list.
        var keys = List.of("monateUser", "kontomitlogin", "kontonameldap");
        emailPanel = new EmailPanel()
                .addConfiguration()
                .addRecipients()
                .setSubjectTemplate(type, null)
                .setBodyTemplate(type, keys)
                .addEditorPanel(type);
        return emailPanel;
    }

    @Override
    protected NotificationSettingsPanel createExecutionTab() {
        // Adds the login row that holds the inactivity count, next to the schedule and status
        // rows.
        notificationPanel = new NotificationSettingsPanel()
                .addNextRunAndRepeatRows()
                .addStatusRow()
                .addLoginRow();
        return notificationPanel;
    }

    @Override
    protected SurveyOptionsPanel createAdvancedTab() {
        optionsPanel = new SurveyOptionsPanel().addLdapRow();
        return optionsPanel;
    }

}
