/*
 * A base form for editing one server job. Subclasses supply the title and job-specific settings
 * and may contribute up to three tab panels. initLayout must be called to build the form: the
 * header, description and log-mail rows come first, then the tabs, then any extras. loadJob
 * creates a new job and stores it straight away. setJob instead reloads an existing job and fills
 * the fields from it. saveJob copies the field values and the subclass hook results back into the
 * held job and persists it.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.NotNull;

public abstract class JobEditorPanel extends LabelFieldPanel {
    private ServerJob job;
    private final TextArea descriptionArea;
    private final GenericTextField mailField;
    private final JLabel headerLabel;
    private JTabbedPane tabs;

    public JobEditorPanel() {
        descriptionArea = new TextArea(3, 1, null);
        mailField = GuiFactory.createSizedField(200);
        headerLabel = GuiFactory.createLabel2("");
    }

    /**
     * Saving right after creation stores the new job with whatever the form currently holds.
     */
    public final void loadJob(Evaluation eval, Class<? extends JobFactory> type) {
        this.job = ServerJob.create(eval, type);
        saveJob();
    }

    public final void saveJob() {
        // Before loadJob or setJob, no job is held, and saving does nothing.
        if (Objects.isNull(job)) {
            return;
        }

        job.save();
        // The config, mail setting, start time and repeat count all come from overridable hooks.
        // With the defaults, start time, repeat count and mail setting are null.
        job.setConfig(getTitle());
        job.setMailSetting(getSchedule());
        job.setNote(descriptionArea.getText());
        job.setNotification(mailField.getText());
        job.setNextCollectTime(getStartTime());
        job.setIntervalValue(getRepeatCount());
        job.persist();
    }

    public void deactivateJob() {
        if (job != null) {
            job.setState(ServerJobState.ACTIVE);
            job.persist();
        }
    }

    /**
     * Hook for subclasses; the base form supplies no repeat count.
     */
    protected Integer getRepeatCount() {
        return null;
    }

    protected Instant getStartTime() {
        return null;
    }

    protected MailSetting getSchedule() {
        return null;
    }

    /**
     * The job is re-read from the database before the subclass reads it in applyJobSettings.
     */
    public void setJob(@NotNull ServerJob job) {
        job.reload();
        this.job = job;
        // The subclass applies its settings first; the header, description and log address are
        // filled in afterwards from the same reloaded job.
        applyJobSettings(job);
        updateHeader(job.getType());
        descriptionArea.setText(job.getNote());
        mailField.setText(job.getNotification());
    }

    protected void updateHeader(JobFactory jobType) {
        // For example, a type named "A" with description "B" gives <h4>A</h4><p>B</p>, which is
        // then wrapped as HTML for the label.
        String template = "<h4>%s</h4><p>%s</p>";
        String content = String.format(template, jobType.getName(), jobType.getDescription());
        headerLabel.setText(HtmlTags.wrapHtml(content));
    }

    /**
     * Returns the first problem as a German message, or null when the input is acceptable. An
     * empty address is always accepted. For a non-empty one, the missing mail configuration is
     * checked before the address format.
     */
    public String getValidationError() {
        String logEmailAdress = mailField.getText();
        if (!logEmailAdress.isEmpty() && !Application.getProject().hasMailSettings()) {
            return "Es wurde keine E-Mail-Konfiguration für den Log-Versand gesetzt";
        }

        if (!logEmailAdress.isEmpty() && !Stuff.isEmailAddress(logEmailAdress)) {
            return "Die E-Mail-Adresse für Logbuch-Einträge ist ungültig";
        }

        return null;
    }

    public ServerJob getJob() {
        return job;
    }

    protected abstract void applyJobSettings(ServerJob job);

    protected abstract String getTitle();

    /**
     * The three steps run in a fixed order, so the header and field rows always sit above the
     * tabs, and extras come last.
     */
    public final void initLayout() {
        addFields();
        addTabs();
        addExtras();
    }

    protected void addFields() {
        // The header spans every column and ends its row, with a 10-unit gap below it.
        add(headerLabel, new CC().spanX().wrap().gapBottom("10"));
        addRow("Beschreibung", new JScrollPane(descriptionArea));
        addRow("E-Mail-Adresse für Logbuch-Einträge", mailField,
                evaluation -> {
                    return "An diese E-Mail-Adresse wird der Logbucheintrag verschickt, wenn die Aufgabe ausgeführt wird. " +
                            "Damit können Sie im Blick behalten, ob Aufgaben erfolgreich ausgeführt wurden oder Fehler auftraten.<br/><br/>" +
                            HtmlTags.wrapBold("Hinweis:<br/>") + "Um Logbucheinträge versenden zu können, muss im Reiter \"E-Mail\" " +
                            "bei einer E-Mail-Konfiguration \"Log-Versand\" aktiviert sein.";
                });
    }

    private void addTabs() {
        EmailPanel mailPanel = createMailTab();
        NotificationSettingsPanel executionPanel = createExecutionTab();
        SurveyOptionsPanel advancedPanel = createAdvancedTab();

        List<JComponent> panels = new ArrayList<>();
        panels.add(mailPanel);
        panels.add(executionPanel);
        panels.add(advancedPanel);
        // Hooks that return null are dropped. With exactly one panel left, it is added directly
        // without a tab pane. With none, nothing is added and tabs stays null.
        panels.removeIf(Objects::isNull);

        if (panels.size() == 1) {
            add(panels.get(0), new CC().span().grow().wrap());
        } else if (panels.size() > 1) {
            tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
            // Tabs are added in a fixed order, E-Mail, Ausführung, Erweitert, skipping any null
            // panel.
            if (mailPanel != null) tabs.addTab("E-Mail", mailPanel);
            if (executionPanel != null) tabs.addTab("Ausführung", executionPanel);
            if (advancedPanel != null) tabs.addTab("Erweitert", advancedPanel);
            add(tabs, new CC().span().grow().wrap());
        }
    }

    protected void addExtras() {

    }

    protected EmailPanel createMailTab() {
        return null;
    }

    protected NotificationSettingsPanel createExecutionTab() {
        return null;
    }

    protected SurveyOptionsPanel createAdvancedTab() {
        return null;
    }

    protected void setDescription(String description) {
        descriptionArea.setText(description);
    }

    protected List<String> getRecipientRoles() {
        // List.remove(Object) drops only the first "lehrende" entry from the keys returned for
        // true.
        List<String> roles = SettingSupport.allFieldKeys(true);
        roles.remove("lehrende");
        return roles;
    }

    protected List<String> getAssignableRoles() {
        // The same as getRecipientRoles, but with the keys returned for false.
        List<String> roles = SettingSupport.allFieldKeys(false);
        roles.remove("lehrende");
        return roles;
    }
}
