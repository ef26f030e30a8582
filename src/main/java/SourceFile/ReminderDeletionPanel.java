/*
 * Editor for the reminder-then-delete job, with three tabs: the recipients and mail configuration,
 * the deletion date with the reminder lead time in days, and the DeletionScope. The create*Tab
 * methods assign the fields that applyJobSettings, getTitle and the validation use, so they must
 * run first. getTitle serializes the inputs into DeleteTaskSettings JSON. getStartTime schedules
 * the first run at the reminder date, and validation keeps that date from lying in the past.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;

public class ReminderDeletionPanel extends JobEditorPanel {

    private EmailPanel mailPanel;
    private NotificationSettingsPanel formPanel;
    private SurveyOptionsPanel scopePanel;

    private OptionalDateTimePanel deleteDatePicker;

    private SpinnerField reminderDaysField;

    private DataSelectionPanel scopeSelector;

    private JLabel reminderDateLabel;

    @Override
    protected void applyJobSettings(ServerJob job) {
        // A job without config is new: only the scope is set, to ALL, and the other inputs keep
        // their initial values.
        if (job.getConfig() != null) {
            var task = DeleteTaskSettings.fromJson(job.getConfig());
            mailPanel.setToAddresses(task.emails);
            deleteDatePicker.setValue(Instant.ofEpochMilli(task.deleteTime));
            reminderDaysField.setValue(task.reminderDays);
            scopeSelector.setSelected2(DeletionScope.fromCode(task.scopeId));
        } else {
            scopeSelector.setSelected2(DeletionScope.ALL);
        }
        // This runs after the picker and spinner are filled, so the reminder date shown matches
        // them.
        updateReminderLabel();
        formPanel.updateStatusFromEvent(job);
        mailPanel.reloadConfigs();
        // The list of mail configurations is reloaded before the job's setting is selected in it.
        mailPanel.setMailConfig(job.getMailSetting());
    }


    @Override
    protected Instant getStartTime() {
        // Example: a deletion at 10:00 with 14 reminder days gives a start exactly 14 days earlier
        // at 10:00, the same date that updateReminderLabel shows.
        return deleteDatePicker.getValue().toInstant().minus(Duration.ofDays(reminderDaysField.getInt()));
    }

    @Override
    protected String getTitle() {
        ServerJob job = getJob();
        job.save();

        // Starting from the stored config keeps fields not set here. reminderDisabled is then
        // reset to false on every save, which also re-arms a reminder that DataDeletionJob
        // recorded as sent.
        DeleteTaskSettings old = DeleteTaskSettings.fromJson(job.getConfig());
        old.emails = mailPanel.getToAddresses();
        old.deleteTime = deleteDatePicker.getValue().getTime();
        old.reminderDays = reminderDaysField.getInt();
        old.scopeId = scopeSelector.getSelected().getCode();
        old.reminderDisabled = false;

        // A value of 0 days (expert mode only) switches the reminder mail off
        if (SwingHelpers.getSuppressDialogs() && reminderDaysField.getInt() == 0) {
            old.reminderDisabled = true;
        }

        return DeleteTaskSettings.toJson(old);
    }


    @Override
    public String getValidationError() {
        String error = super.getValidationError();
        if (error != null) {
            return error;
        }

        if (mailPanel.getMailSetting() == null) {
            return "Keine E-Mail-Konfiguration ausgewählt";
        }

        if (mailPanel.getToAddresses().isEmpty()) {
            return "Keine E-Mail-Adressen angegeben";
        }

        // This is checked before addTabs, because addTabs dereferences the picker's value.
        if (deleteDatePicker.getValue() == null) {
            return "Kein Ausführungszeitpunkt gewählt";
        }

        if (!addTabs()) {
            return "Der Zeitpunkt der Erinnerung liegt in der Vergangenheit";
        }

        return null;
    }

    @Override
    protected MailSetting getSchedule() {
        return mailPanel.getMailSetting();
    }

    @Override
    protected EmailPanel createMailTab() {
        mailPanel = new EmailPanel().addConfiguration().addRecipients();
        return mailPanel;
    }

    @Override
    protected NotificationSettingsPanel createExecutionTab() {
        formPanel = new NotificationSettingsPanel();

        deleteDatePicker = new OptionalDateTimePanel(this::updateReminderLabel);
        formPanel.add(GuiFactory.createLabel2("Löschdatum"), new CC().sizeGroupX("labels"));
        formPanel.add(deleteDatePicker, new CC().spanX(2).grow().wrap());

        // The spinner's lower bound is 1, and 0 only when getSuppressDialogs is true, which
        // matches the minimum in reminderDaysHelpText and the 0-day rule in getTitle.
        int min = 1;
        if (SwingHelpers.getSuppressDialogs()) {
            min = 0;
        }

        // Like the date picker, the spinner is given updateReminderLabel as its change callback,
        // so the reminder date label follows either input.
        reminderDaysField = new SpinnerField(14, 14, min, this::updateReminderLabel);
        formPanel.add(GuiFactory.createLabel2("Erinnerung vor Löschung"), new CC().sizeGroupX("labels"));
        formPanel.add(reminderDaysField.getSpinner());
        formPanel.add(GuiFactory.createLabel2("Tage"));
        formPanel.add(GuiFactory.createUsageButton("Erinnerung vor Löschung", reminderDaysTooltip()), new CC().wrap());

        reminderDateLabel = GuiFactory.createLabel2("");
        formPanel.add(GuiFactory.createLabel2("Erinnerungsdatum"), new CC().sizeGroupX("labels"));
        formPanel.add(reminderDateLabel, new CC().spanX(2).grow());
        formPanel.add(GuiFactory.createUsageButton("Erinnerungsdatum", reminderDateTooltip()), new CC().wrap());

        formPanel.addStatusRow();

        return formPanel;
    }

    @Override
    protected SurveyOptionsPanel createAdvancedTab() {
        scopePanel = new SurveyOptionsPanel();

        scopeSelector = new DataSelectionPanel();

        scopePanel.add(GuiFactory.createLabel2("Welche Daten sollen gelöscht werden?"), new CC().wrap());
        scopePanel.add(scopeSelector, new CC().wrap());

        return scopePanel;
    }


    private boolean addTabs() {

        // This allows one minute of tolerance: a reminder time computed 30 seconds ago still
        // passes, but one from two minutes ago fails.
        Instant now = Instant.now().minus(1, ChronoUnit.MINUTES);
        Instant planned = deleteDatePicker.getValue().toInstant().minus(Duration.ofDays(reminderDaysField.getInt()));
        return !planned.isBefore(now);
    }


    private void updateReminderLabel() {
        // Without a date, the label keeps its previous text.
        if (deleteDatePicker.getValue() != null) {
            Instant remind = deleteDatePicker.getValue().toInstant().minus(Duration.ofDays(reminderDaysField.getInt()));
            reminderDateLabel.setText(Stuff.formatDateTime(new Date(remind.toEpochMilli())));
        }
    }

    private UsageProvider reminderDaysTooltip() {
        return e -> wrapInHtml("Erinnerung vor Löschung", reminderDaysHelpText());
    }

    private UsageProvider reminderDateTooltip() {
        return e -> wrapInHtml("Erinnerungsdatum", reminderDateHelpText());
    }

    private String wrapInHtml(String title, String content) {
        StringBuilder b = new StringBuilder();
        b.append("<p>").append("<b>").append(title).append("</b>").append("</p>").append(content);
        return HtmlTags.wrapHtml(b.toString());
    }

    private String reminderDaysHelpText() {
        StringBuilder b = new StringBuilder();

        b.append("<p>");
        // The minimum shown follows the same flag as the spinner bound in createExecutionTab.
        b.append("Minimalwert: ").append(SwingHelpers.getSuppressDialogs() ? "0" : "1").append("<br/>");
        b.append("Maximalwert: 14");
        b.append("</p>");

        if (SwingHelpers.getSuppressDialogs()) {
            b.append("<p>");
            b.append("Der Wert \"0\" deaktiviert den Erinnerungsmailversand. (Nur im Expertenmodus möglich)");
            b.append("</p>");
        }

        b.append("<p>").append("<b>").append("Erinnerungsmailversand").append("</b>").append("</p>");
        b.append("<p>");
        b.append("\"x\" Tage vor dem Löschdatum wird eine E-Mail versendet, die an die geplante Löschung erinnert.").append("<br/>");
        b.append("Die E-Mail-Adresse muss im Reiter \"E-Mail\" angegeben werden.").append("<br/>");
        b.append("</p>");

        return b.toString();
    }

    private String reminderDateHelpText() {
        StringBuilder b = new StringBuilder();

        b.append("<p>");
        b.append("Das \"Erinnerungsdatum\" gibt an, wann die Erinnerungs-E-Mail versendet wird. Es wird anhand des Löschdatums und der angegebenen Erinnerungs-Tage berechnet. Dieser Zeitpunkt darf nicht in der Vergangenheit liegen.");
        b.append("</p>");

        return b.toString();
    }
}
