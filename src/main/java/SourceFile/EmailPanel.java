/*
 * Builds an email form step by step: callers chain the add and set…Template builder methods to
 * choose which rows appear, and each creates its widgets and adds them to the MigLayout flow.
 * Fields of sections never added stay null; the getters and validators check for that and return
 * empty lists or false instead. The subject and body templates record the variables allowed in
 * them, and getValidationError checks the texts, the recipients and the self-copy address against
 * them. setBodyTemplate reads getMailSetting, so addConfiguration must run first, and the dialog
 * from addEditorPanel writes back into subjectField and bodyArea.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.apache.commons.collections4.ListUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EmailPanel extends ScrollablePanel implements MailSettingHolder {
    private EmailConfigComboBox configBox;

    private MailSettingsPanel3 toList;
    private MailSettingsPanel3 ccList;
    /**
     * Package-private so EmailSubmitListener can replace the subject when a template is submitted.
     */
    JTextField subjectField;

    private JCheckBox ccSelfCheckBox;

    JTextArea bodyArea;
    /**
     * Variables allowed in subject and body, never null after the template setters ran; read by
     * getPlaceholderError and by EmailTextEditor's help text.
     */
    List<String> subjectVariables;
    List<String> bodyVariables;

    private JCheckBox additionalTeachersBox;
    private JCheckBox categoryCopyBox;

    private JRadioButton teachersRadio;
    private JRadioButton secretariatRadio;
    private JRadioButton categoryRadio;

    public EmailPanel() {
        // noGrid makes components flow in a row until a wrap constraint, and every label uses
        // sizeGroupX "labels" so all labels share one width.
        super(new LC().noGrid().maxWidth("700").maxHeight("700").insetsAll("5"));
    }

    public EmailPanel addConfiguration() {
        //configuration
        JLabel confLabel = GuiFactory.createLabel2("E-Mail-Konfiguration:");
        configBox = new EmailConfigComboBox();
        add(confLabel, new CC().sizeGroupX("labels"));
        add(configBox, new CC().pushX().grow().wrap());
        return this;
    }

    public EmailPanel addRecipients() {
        //to
        JLabel toLabel = GuiFactory.createLabel2("An:");
        toList = new MailSettingsPanel3();
        JButton toAddresses = GuiFactory.createUsageButton("An", toList.getHelpProvider());
        add(toLabel, new CC().sizeGroupX("labels"));
        add(toList.refreshState());
        add(toAddresses, new CC().wrap());
        return this;
    }

    public EmailPanel addRecipientOptions() {
        // The row appears only if at least one of the two features is allowed; all three radios
        // are then created and grouped, but the secretariat and category radios are added only
        // with their own feature.
        if (Initializer.isFeatureAllowed(Feature.SEKRETARIATE) || Initializer.isFeatureAllowed(Feature.CATEGORY_EMAILS)) {
            teachersRadio = GuiFactory.createOptionField("Lehrende");
            secretariatRadio = GuiFactory.createOptionField("Bevorzugt Sekretariate, sonst Lehrende");
            categoryRadio = GuiFactory.createOptionField("Kategorien-E-Mail-Adressen");
            GuiFactory.createButtonGroup(new AbstractButton[]{teachersRadio, secretariatRadio, categoryRadio});

            add(GuiFactory.createLabel2("Versenden an:"), new CC().sizeGroupX("labels"));
            add(teachersRadio);

            // The help text lists just the options that are actually shown, appended in the same
            // order as the radios.
            var helpText = new StringBuilder("Wählen Sie hier aus, wer die E-Mail erhalten soll:");
            helpText.append("<br/><br/>").append(HtmlTags.wrapBold("Lehrende")).append("<br/>").append("Die Lehrenden (inklusive aller Zusatzlehrenden) der Veranstaltung.");

            if (Initializer.isFeatureAllowed(Feature.SEKRETARIATE)) {
                add(secretariatRadio);
                helpText.append("<br/><br/>").append(HtmlTags.wrapBold("Bevorzugt Sekretariate, sonst Lehrende")).append("<br/>").append("Die Sekretariate der jeweiligen Lehrenden, sofern vorhanden - andernfalls die Lehrenden selbst.");
            }

            if (Initializer.isFeatureAllowed(Feature.CATEGORY_EMAILS)) {
                add(categoryRadio);
                helpText.append("<br/><br/>").append(HtmlTags.wrapBold("Kategorien-E-Mail-Adressen")).append("<br/>").append("Die Kategorien-E-Mail-Adresse der Veranstaltung.");
            }

            add(GuiFactory.createButton("Adressaten auswählen", HtmlTags.wrapHtml(helpText.toString())), new CC().pushX().wrap());
        }
        return this;
    }

    public EmailPanel addAdditionalRecipients() {
        // Both boxes are always created, so setAdditionalRecipients works after this call even
        // when the category box is not shown.
        additionalTeachersBox = GuiFactory.createCheckBox("Zusatzlehrende", false);
        categoryCopyBox = GuiFactory.createCheckBox("Kategorien-E-Mail", false);

        add(GuiFactory.createLabel2("Zusätzlich versenden an:"), new CC().sizeGroupX("labels"));
        add(additionalTeachersBox);

        var helpText = new StringBuilder("Wählen Sie hier aus, wer außer der Lehrperson die E-Mail erhalten soll:");
        helpText.append("<br/><br/>").append(HtmlTags.wrapBold("Zusatzlehrende")).append("<br/>").append("Alle Zusatzlehrenden der Veranstaltung.");

        if (Initializer.isFeatureAllowed(Feature.CATEGORY_EMAILS)) {
            add(categoryCopyBox);
            helpText.append("<br/><br/>").append(HtmlTags.wrapBold("Kategorien-E-Mail")).append("<br/>").append("Setzt die E-Mail-Adresse der Veranstaltung zugeordneten Kategorie in CC.");
        }

        add(GuiFactory.createButton("Adressaten auswählen", HtmlTags.wrapHtml(helpText.toString())), new CC().pushX().wrap());

        return this;
    }

    public EmailPanel addCcRecipients() {
        //cc
        JLabel ccLabel = GuiFactory.createLabel2("CC:");
        ccList = new MailSettingsPanel3();
        JButton ccAddresses = GuiFactory.createUsageButton("CC", ccList.getHelpProvider());

        add(ccLabel, new CC().sizeGroupX("labels"));
        add(ccList.refreshState());
        add(ccAddresses, new CC().wrap());

        return this;
    }

    public EmailPanel addSelfCopyOption() {
        //cc checkbox
        ccSelfCheckBox = new JCheckBox(Messages.getString("tokenemail.editor.cccheckbox.mail", new Object[0]));
        ccSelfCheckBox.setSelected(false);
        JButton ccSelfHelpButton = GuiFactory.createButton(Messages.getString("tokenemail.editor.cccheckbox.mail", new Object[0]),
                "Sendet eine zusätzliche E-Mail an Sie selbst. An die E-Mail-Adresse, die unter Konto-Eigenschaften eingetragen ist.");
        // An empty label fills the label column so the checkbox lines up with the other fields.
        add(GuiFactory.createLabel2(""), new CC().sizeGroupX("labels"));
        add(ccSelfCheckBox);
        add(ccSelfHelpButton, new CC().wrap());

        return this;
    }

    public EmailPanel addEditorPanel(MailSettingConfig config) {
        //template
        EmailTemplateDialog activationTokenEmailTemplate = new EmailTextEditor(this, MailTemplate.findFor(config));

        ActionButton al2Button = GuiFactory.createDialogButton(activationTokenEmailTemplate);

        activationTokenEmailTemplate.setSubmitListener(createSubmitListener(activationTokenEmailTemplate));

        // Only users who can edit get the button; the dialog and its submit listener are created
        // either way.
        if (Application.canEdit())
            add(al2Button, new CC().wrap());
        return this;
    }

    /**
     * Overridable hook so subclasses can change what happens when a template is submitted.
     */
    protected SubmitListener3 createSubmitListener(EmailTemplateDialog activationTokenEmailTemplate) {
        return new EmailSubmitListener(this, activationTokenEmailTemplate);
    }

    public void reloadConfigs() {
        // Requires addConfiguration to have run; rebuilds the box's item list from all mail
        // settings.
        configBox.calculateWidth();
    }

    @Override
    public MailSetting getMailSetting() {
        return configBox.getSelectedConfig();
    }

    public void setMailConfig(MailSetting config) {
        // A null config keeps the current selection.
        configBox.filterByConfig(config);
    }

    /**
     * Same as {@link #getMailSetting()}: the mail configuration chosen in the box.
     */
    public MailSetting getMailConfig() {
        return getMailSetting();
    }

    /**
     * With no recipients row this returns a new empty list. Otherwise the user's own address is
     * appended when the self-copy box is ticked, the address is valid and not already listed; e.g.
     * [a@x] with own address me@x gives [a@x, me@x].
     */
    public List<String> getToAddresses() {
        if (toList == null) {
            return new ArrayList<>();
        }

        var addresses = toList.getAddresses();

        String ownEmail = Application.getUser().getEmail();
        if (ccSelfCheckBox != null && ccSelfCheckBox.isSelected() && Stuff.isValidEmail(ownEmail) && !addresses.contains(ownEmail)) {
            addresses.add(ownEmail);
        }

        return addresses;
    }

    public void setToAddresses(List<String> addresses) {
        // The reverse of getToAddresses: if the list holds the user's own address, the self-copy
        // box is ticked and every occurrence is removed, so the address does not appear twice. The
        // list is changed in place and must be mutable, an absent own address leaves the box as it
        // was, and addRecipients must have run.
        if (ccSelfCheckBox != null && addresses != null) {
            String ownEmail = Application.getUser().getEmail();
            if (addresses.contains(ownEmail)) {
                ccSelfCheckBox.setSelected(true);
                addresses.removeAll(List.of(ownEmail));
            }
        }

        toList.setAddressList(addresses);
    }

    public boolean isAdditionalTeachers() {
        return additionalTeachersBox != null && additionalTeachersBox.isSelected();
    }

    public boolean isCategoryCopy() {
        return categoryCopyBox != null && categoryCopyBox.isSelected();
    }

    public boolean isCategoryRecipients() {
        return categoryRadio != null && categoryRadio.isSelected();
    }

    public boolean isSecretariateRecipients() {
        return secretariatRadio != null && secretariatRadio.isSelected();
    }

    public void setRecipientType(boolean secretariat, boolean category) {
        // Category takes precedence over secretariat, and teachers is the fallback; e.g. (true,
        // true) selects category when that radio exists. If the recipient row was never added,
        // nothing is selected.
        if (categoryRadio != null && category) {
            categoryRadio.setSelected(true);
        } else if (secretariatRadio != null && secretariat) {
            secretariatRadio.setSelected(true);
        } else if (teachersRadio != null) {
            teachersRadio.setSelected(true);
        }
    }

    public void setAdditionalRecipients(boolean additionalTeachers, boolean categoryCopy) {
        // Applied only when both boxes exist, that is, after addAdditionalRecipients.
        if (additionalTeachersBox != null && categoryCopyBox != null) {
            additionalTeachersBox.setSelected(additionalTeachers);
            categoryCopyBox.setSelected(categoryCopy);
        }
    }

    public List<String> getCcAddresses() {
        if (ccList == null) {
            return new ArrayList<>();
        }

        return ccList.getAddresses();
    }

    public void setCcAddresses(List<String> addresses) {
        if (ccList != null) {
            ccList.setAddressList(addresses);
        }
    }

    public String getSubject() {
        return subjectField.getText();
    }

    public void setSubject(String subject) {
        subjectField.setText(subject);
    }

    public String getBody() {
        return bodyArea.getText();
    }

    public void setBody(String body) {
        bodyArea.setText(body);
        // Text set programmatically would otherwise leave the caret and scroll position at the
        // end.
        SwingHelpers.resetCaretAndScroll(bodyArea);
    }

    @Nullable
    public String getValidationError() {
        // Checks run in a fixed order and the first message found is returned: configuration and
        // placeholders, empty recipient list (only if the recipients row exists), own address for
        // the self-copy, then the subclass hook. Null means the form is valid.
        String error = getPlaceholderError();
        if (error != null) {
            return error;
        }

        if (toList != null && getToAddresses().isEmpty()) {
            return "Keine E-Mail-Adressen angegeben";
        }

        if (ccSelfCheckBox != null && ccSelfCheckBox.isSelected() && !Stuff.isValidEmail(Application.getUser().getEmail())) {
            return "Damit eine zusätzliche E-Mail an Sie gesandt werden kann, geben Sie im Menü 'Konto', Punkt 'Eigenschaften' eine gültige E-Mail-Adresse an.";
        }

        return getExtraError();
    }

    @Nullable
    public String getPlaceholderError() {
        // A missing configuration is reported before any placeholder check.
        if (getMailSetting() == null) {
            return "Keine E-Mail-Konfiguration ausgewählt";
        }

        if (subjectField != null) {
            String error = checkVariables("im E-Mail-Betreff", subjectField.getText(), subjectVariables);
            if (error != null) {
                return error;
            }
        }

        if (bodyArea != null) {
            String error = checkVariables("im E-Mail-Text", bodyArea.getText(), bodyVariables);
            if (error != null) {
                return error;
            }
        }

        return null;
    }

    @Nullable
    public String getExtraError() {
        // Hook for subclasses; null means no extra error.
        return null;
    }

    @Nullable
    private String checkVariables(String location, String body, List<String> variables) {
        // Null counts as no variables allowed, so every variable in the text is reported.
        variables = ListUtils.emptyIfNull(variables);

        var buffer = new StringBuffer("<html><p>");

        // The call receives the buffer and a header naming the location; when it returns true, the
        // paragraph is closed, a hint is added and the HTML is finished.
        if (Stuff.findUnsupportedVariables(false, body, String.format("Folgende Variablen können %s nicht verwendet werden:", location), buffer, variables)) {
            buffer.append("</p>");

            if (variables.isEmpty()) {
                buffer.append("<p>An dieser Stelle werden keine Variablen unterstützt.</p>");
            } else {
                buffer.append("<p>Die unterstützten Variablen finden Sie in der Programmhilfe.</p>");
            }

            buffer.append("</html>");

            // \R matches every kind of line break, so multi-line text from the buffer still shows
            // as separate lines in the HTML.
            return buffer.toString().replaceAll("\\R", "<br/>");
        }

        return null;
    }

    public EmailPanel setSubjectTemplate(MailSettingConfig config, @Nullable List<String> variables) {
        return setSubjectTemplate(config, variables, null);
    }

    public EmailPanel setSubjectTemplate(MailSettingConfig config, @Nullable List<String> variables, @Nullable String additionalInfo) {
        //subject
        JLabel subjectLabel = GuiFactory.createLabel2("Betreff:");
        subjectField = GuiFactory.createTextField(500);
        subjectField.setText(MailTemplate.getSubjectOrDefault(config));

        // The null-safe copy is stored for validation, while describeVariables receives the
        // original argument and handles null itself.
        subjectVariables = ListUtils.emptyIfNull(variables);
        final String infoText = describeVariables("im E-Mail-Betreff", variables);
        final var html = new StringBuilder(infoText);

        if (!Stuff.isNullOrEmpty(additionalInfo)) {
            html.append(additionalInfo);
        }

        JButton subjectHelpButton = GuiFactory.createButton("Hilfe zum E-Mail-Betreff", html.toString());
        // Visibility depends only on infoText, so without variables the button stays hidden even
        // when additionalInfo is given.
        subjectHelpButton.setVisible(!infoText.isEmpty());

        add(subjectLabel, new CC().sizeGroupX("labels"));
        add(subjectField, new CC().growX());
        add(subjectHelpButton, new CC().wrap());
        return this;
    }

    public EmailPanel setBodyTemplate(MailSettingConfig config, @Nullable List<String> variables) {
        return setBodyTemplate(config, variables, null);
    }

    public EmailPanel setBodyTemplate(MailSettingConfig config, @Nullable List<String> variables, @Nullable String additionalInfo) {
        //body
        TextAreaPanel2 panel = new TextAreaPanel2("", UiConstants.SMALL_PANEL_SIZE, true);
        bodyArea = panel.getTextArea();
        // The initial body is the template content plus the signature of the config selected at
        // this moment, so configBox must already exist.
        bodyArea.setText(SettingSupport.appendSignature(MailTemplate.getContentOrDefault(config), getMailSetting()));
        bodyArea.setCaretPosition(0);

        bodyVariables = ListUtils.emptyIfNull(variables);
        final String infoText = describeVariables("im E-Mail-Text", variables);
        final var html = new StringBuilder(infoText);

        if (!Stuff.isNullOrEmpty(additionalInfo)) {
            html.append(additionalInfo);
        }

        JButton bodyHelpButton = GuiFactory.createButton("Hilfe zum E-Mail-Text", html.toString());
        bodyHelpButton.setVisible(!infoText.isEmpty());

        // split(2) puts the label and the help button into one cell that spans the row, and tag
        // "right" pushes the button to the right edge.
        add(GuiFactory.createLabel2("E-Mail-Text"), new CC().spanX().growY(0f).gapTop("unrel").split(2));
        add(bodyHelpButton, new CC().tag("right").gapTop("unrel").wrap());
        // height "100:200:n" is min:preferred:max, with n meaning no maximum.
        add(panel.getScrollPane(), new CC().grow().push().height("100:200:n").wrap());
        return this;
    }

    @NotNull
    String describeVariables(String defaultHeader, @Nullable List<String> variables) {
        String infoText;
        if (variables == null || variables.isEmpty()) {
            infoText = "";
        } else {
            infoText = "<h2>Sie können " + defaultHeader + " folgende Variablen verwenden:</h2>" +
                    "<ul>" + SettingSupport.buildHtml(variables, new String[0]) + "</ul>";

            if (!Stuff.isNullOrEmpty(getAdditionalHint())) {
                infoText += "<h2>Hinweis</h2>" +
                        "<ul>" + getAdditionalHint() + "</ul>";
            }
        }

        return infoText;
    }

    /**
     * Returns an additional hint shown below the variable list in the help texts. Defaults to an empty string,
     * but can be overridden by subclasses.
     *
     * @return the additional hint text, or an empty string if none is provided.
     */
    protected String getAdditionalHint() {
        return "";
    }
}
