/*
 * Editor for the reminder job. It has a mail tab that checks for token placeholders, an execution
 * tab that chooses one of the two ReminderTiming modes with an offset, and, when the project
 * allows mail logging, an advanced tab with a checkbox for writing sends to the token mail log.
 * applyJobSettings loads ReminderConfig into these controls, and getTitle builds the JSON from
 * them. Fields the editor does not show, such as the list of reminded tokens a, keep their stored
 * values.
 */
package SourceFile;

import java.time.Instant;
import java.util.List;

import net.miginfocom.layout.CC;

public class ReminderPanel extends JobEditorPanel {

    private EmailPanel filterPanel;
    private NotificationSettingsPanel timingPanel;
    private SurveyOptionsPanel loggingPanel;
    private ListenedCheckBox logBox;

    @Override
    protected void applyJobSettings(ServerJob serverJob) {
        // A job without a config is new: its status starts from the job type's initial state, and
        // the log box starts checked.
        boolean isNew = serverJob.getConfig() == null;
        if (isNew) {
            timingPanel.updateStatus(serverJob.getType().getInitialState());
        }
        ReminderConfig config = ReminderConfig.parse(serverJob.getConfig());
        filterPanel.reloadConfigs();
        filterPanel.setMailConfig(serverJob.getMailSetting());
        // A null title or body leaves the template text from createMailTab in place.
        if (config.title != null) {
            filterPanel.setSubject(config.title);
        }
        if (config.folderName != null) {
            filterPanel.setBody(config.folderName);
        }
        // logBox exists only when createAdvancedTab built it, which happens only if mail logging
        // is allowed.
        if (logBox != null) {
            logBox.setSelected(isNew || config.d);
        }
        filterPanel.setCcAddresses(config.extraRecipients);
        timingPanel.setNextRun(serverJob.getNextCollect());
        timingPanel.setRepeatInterval(serverJob.getInterval());
        timingPanel.setTrigger(config.c);

        timingPanel.setStatusActive(serverJob.getState().equals(ServerJobState.ACTIVE));
        // Without a stored timing id, the dispatch-based choice (A) is selected, and exactly one
        // of the two choices ends up selected.
        boolean recipB = false;
        if (config.b != null) {
            recipB = ReminderTiming.fromId(config.b) == ReminderTiming.BEFORE_VA_END;
        }
        timingPanel.setRecipientBSelected(recipB);
        timingPanel.setRecipientASelected(!recipB);
    }

    @Override
    protected Instant getStartTime() {
        return timingPanel.getNextRun();
    }

    @Override
    protected Integer getRepeatCount() {
        // Unlike the exam deletion editor, the repeat interval here is taken from the user.
        return timingPanel.getRepeatInterval();
    }

    @Override
    protected String getTitle() {
        ServerJob job = getJob();
        job.save();
        ReminderConfig config = ReminderConfig.parse(job.getConfig());
        config.title = filterPanel.getSubject();
        config.folderName = filterPanel.getBody();
        config.extraRecipients = filterPanel.getCcAddresses();
        // B maps to BEFORE_VA_END and A to AFTER_TOKEN_DISPATCH, the same mapping applyJobSettings
        // uses when reading.
        config.b = timingPanel.isRecipientBSelected() ? ReminderTiming.BEFORE_VA_END.getId() : ReminderTiming.AFTER_TOKEN_DISPATCH.getId();
        config.c = timingPanel.getTrigger();
        // Without the advanced tab, d is stored as false, so ReminderMailJob writes no log
        // entries.
        config.d = logBox != null && logBox.isSelected();
        return ReminderConfig.serialize(config);
    }

    @Override
    public String getValidationError() {
        String error = super.getValidationError();
        if (error != null) return error;
        if (filterPanel.getValidationError() != null) return filterPanel.getValidationError();
        if (timingPanel.getNextRunError() != null) return timingPanel.getNextRunError();
        return null;
    }

    @Override
    protected MailSetting getSchedule() {
        return filterPanel.getMailSetting();
    }

    @Override
    protected EmailPanel createMailTab() {
        MailSettingConfig mailTemplate = MailTemplate.participantReminder;
        // The subject and body templates get the same key list: the keys SettingSupport returns
        // for the false flag, plus tokenlink and token, which ReminderMailJob fills for each
        // recipient.
        List<String> keys2Cancel = SettingSupport.keysWithFlag(false);
        keys2Cancel.add("tokenlink");
        keys2Cancel.add("token");
        String helpText = HtmlTags.wrapHtml(Messages.getString("jobmaileditor.replace.multiplevas.note"));
        this.filterPanel = new TokenPlaceholderPanel().addConfiguration().addCcRecipients().setSubjectTemplate(mailTemplate, keys2Cancel, helpText).setBodyTemplate(mailTemplate, keys2Cancel, helpText).addEditorPanel(mailTemplate);
        return this.filterPanel;
    }

    @Override
    protected NotificationSettingsPanel createExecutionTab() {
        // addTabs runs when the timing choice changes. The first trigger label matches the text
        // addTabs sets for choice A.
        timingPanel = new NotificationSettingsPanel().addNextRunAndRepeatRows().addStatusRow().
                addTwoRecipientsRow("Abh\u00e4ngig vom Versand", Messages.getString("jobmaileditor.execution.sendto.onlineend"), this::addTabs, getTimingHelpText()).
                addTriggerRow("Tage nach Versand");
        return timingPanel;
    }

    /**
     * Runs when the timing choice changes: the trigger label follows the mode and the trigger row
     * is shown for both modes.
     */
    private void addTabs() {
        boolean returnB = timingPanel.isRecipientBSelected();
        String triggerText = returnB ? "Tage vor Ende" : "Tage nach Versand";
        timingPanel.setTriggerText(triggerText);
        timingPanel.refreshHintVisibility();
        timingPanel.setTriggerVisible(true);
    }


    /**
     * Static HTML help for the two timing choices. The second heading reuses the message key of
     * the B choice label, so both show the same wording.
     */
    private String getTimingHelpText() {
        StringBuilder timingText = new StringBuilder();
        timingText.append("<p>Stellen Sie hier ein, wann ein Versand ausgel\u00f6st wird.</p>");
        timingText.append("<ul>");
        timingText.append("<li>");
        timingText.append("<b>Abh\u00e4ngig vom Versand</b><br>");
        timingText.append("Der Versand wird ausgel\u00f6st, wenn der Tokenversand bereits mehr als die eingestellte Anzahl an Tagen entfernt ist.");
        timingText.append("</li>");
        timingText.append("<li>");
        timingText.append("<b>").append(Messages.getString("jobmaileditor.execution.sendto.onlineend")).append("</b><br>");
        timingText.append("Der Versand wird f\u00fcr eine Veranstaltung ausgel\u00f6st, wenn das Ende der Onlineevaluation weniger als die eingestellte Anzahl an Tagen entfernt ist.");
        timingText.append("</li>");
        timingText.append("</ul>");
        return timingText.toString();
    }

    @Override
    protected SurveyOptionsPanel createAdvancedTab() {
        // Returns null when mail logging is not allowed, which leaves logBox null;
        // applyJobSettings and getTitle both check for that.
        if (Application.getProject().isMailLogAllowed()) {
            loggingPanel = new SurveyOptionsPanel();
            logBox = new ListenedCheckBox(null);
            loggingPanel.add(GuiFactory.createLabel2("Versand im Tokenversandlog speichern"), new CC().sizeGroupX("labels"));
            loggingPanel.add(logBox);
            // The number in the help text comes from TokenMailLog.getMinMailCount2 for the
            // evaluation, the same threshold ReminderAction uses for showRecipient.
            loggingPanel.add(GuiFactory.createUsageButton(Messages.getString("tokenemail.logging.checkbox.help.title"),
                    v -> Messages.getString("tokenemail.logging.checkbox.help.text", TokenMailLog.getMinMailCount2(v))), new CC().wrap());
            return loggingPanel;
        }
        return null;
    }

}
