/*
 * Form for editing a mail template's name, subject and body, with help buttons and a button that
 * shows the built-in default for predefined templates. init creates the fields and must run before
 * buildContent and applyValue, which use them. applyValue copies a template into the fields, keeps
 * its evaluation and type, and sets what may be edited. getErrorMessage trims and checks the name
 * and, on success, records it as the accepted name. buildTemplate then assembles a
 * MailSettingConfig from the field texts, the kept evaluation and the kept type.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Dimension;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class EmailTemplateEditor extends AbstractModelEditor<MailTemplate> {

    private GenericTextField nameField;
    private GenericTextField subjectField;
    private TextArea bodyField;
    private JScrollPane bodyScroll;
    private JButton systemDefaultButton;
    /**
     * Type of the last applied template, handed to buildTemplate through stopTimer.
     */
    private TemplateType templateType;
    /**
     * Evaluation of the last applied template, carried into the built config.
     */
    private Evaluation context;
    /**
     * HTML shown by the default button; null when the template is not predefined or no built-in
     * template of that name exists.
     */
    private String systemDefaultText;
    /**
     * Name as loaded or as last accepted; a name equal to it skips the uniqueness check.
     */
    private String originalName;

    /**
     * Clears the fields and originalName only; context, templateType and systemDefaultText keep
     * the values of the last applied template.
     */
    @Override
    public void initComponents() {
        subjectField.setText(null);
        bodyField.setText(null);
        nameField.setText(null);
        originalName = null;
    }

    /**
     * Each row is a label followed by its field, split with a help button tagged right. The body
     * row's second cell is a column holding the help button and, if present, the default button.
     */
    @Override
    protected void buildContent(JPanel p) {
        p.add(ComponentFactory.createLabel2("Name"));
        p.add(nameField, new CC().split(2).growX());
        p.add(ComponentFactory.createButton("Hilfe zum Namen der E-Mail-Vorlage", "Geben Sie hier einen Namen für diese E-Mail-Vorlage an.")
            , new CC().tag("right"));
        p.add(ComponentFactory.createLabel2("Betreff"));
        JButton help = ComponentFactory.createButton("Hilfe zum E-Mail-Betreff", getVariablesHelpText());
        p.add(subjectField, new CC().split(2).growX());
        p.add(help, new CC().tag("right"));
        p.add(ComponentFactory.createLabel2("Inhalt"), new CC().alignY("top"));
        JButton help2 = ComponentFactory.createButton("Hilfe zum E-Mail-Text", getVariablesHelpText());
        p.add(bodyScroll, new CC().grow().split(2));
        p.add(createButtonPanel(help2), new CC().alignY("top"));
    }

    @NotNull
    protected String getVariablesHelpText() {
        return "<html><p>Sie können hier Variablen verwenden, die beim Versenden der E-Mails durch passende Werte ersetzt werden.</p>"
            + "<p>Welche Variablen möglich sind, hängt vom Kontext ab, in dem Sie diese Vorlage verwenden.<br>"
            + "Zum Beispiel können personenbezogene Variablen nur in solchen E-Mails verwendet werden, die sich direkt auf Personen beziehen</p>"
            + "<p>Im entsprechenden Dialog finden Sie jeweils eine Hilfe der verfügbaren Variablen.</p></html>";
    }

    /**
     * systemDefaultButton must exist before buildContent runs, since createButtonPanel adds it
     * only when it is non-null.
     */
    @Override
    public void init() {
        bodyField = ComponentFactory.createTextArea(25, 1, this);
        subjectField = ComponentFactory.createSizedField(30, 500, this);
        nameField = ComponentFactory.createSizedField(30, 100, this);
        bodyScroll = ComponentFactory.createScrollPane(bodyField);
        systemDefaultButton = createSystemDefaultButton();
    }

    /**
     * Field texts go in as they are; the name is trimmed only if getErrorMessage ran before.
     */
    public MailSettingConfig buildTemplate() {
        return new MailSettingConfig(nameField.getText(), subjectField.getText(), bodyField.getText(), context, stopTimer());
    }

    /**
     * Supplies the type for buildTemplate; subclasses may override it.
     */
    protected TemplateType stopTimer() {
        return templateType;
    }

    @Override
    public void applyValue(MailTemplate template) {
        // Editing is turned off while the fields are refilled and turned on again only at the end.
        // A template with a null getKey clears the form and leaves editing off.
        setEnabledFlag(false);
        if (template.getKey() == null) {
            initComponents();
            return;
        }
        originalName = template.getName();
        nameField.setText(originalName);
        subjectField.setText(template.getSubject());
        bodyField.setText(template.getContent());
        // Lays the scroll pane out again at once, so its view fits the new body text.
        bodyScroll.validate();
        bodyScroll.doLayout();
        context = template.getEvaluation();
        updateEditability(template);
        templateType = template.getType();
        // Computed after templateType is set; the default button is shown only when a text
        // results.
        systemDefaultText = buildSystemDefaultText(template);
        if (systemDefaultButton != null) {
            systemDefaultButton.setVisible(null != systemDefaultText);
        }
        setEnabledFlag(true);
    }

    @Override
    public String getTitle() {
        return "E-Mail-Vorlage";
    }

    /**
     * Checks run in order: trim, required, uniqueness. On success originalName becomes the new
     * name, so a repeated check passes. Example: a template loaded as "Reminder" and typed as "
     * Reminder " is trimmed, equals originalName and returns null.
     */
    @Override
    public String getErrorMessage() {
        trimName();
        String emptyError = Stuff.validateRequired(nameField.getText(), "Name");
        if (emptyError != null) {
            return emptyError;
        }
        String errorMsg = checkNameConflict(nameField.getText());
        if (errorMsg == null) {
            originalName = nameField.getText();
        }
        return errorMsg;
    }

    @Override
    public JComponent getFocusComponent() {
        return nameField;
    }

    private void trimName() {
        nameField.setText(nameField.getText().trim());
    }

    private ScrollablePanel createButtonPanel(JButton help) {
        ScrollablePanel panel = new ScrollablePanel(new LC().insets("0 0 0 6").gridGap("5", "5").wrapAfter(1));
        panel.add(help);
        if (systemDefaultButton != null) {
            panel.add(systemDefaultButton);
        }
        return panel;
    }

    /**
     * restrictName is true when no restriction message applies. Then subject and body are
     * editable, and the name is too unless the template is predefined. The predefined notice wins
     * the name and subject tooltips, while the body shows only the restriction message.
     */
    private void updateEditability(MailTemplate template) {
        String editMsg = getEditRestriction(template);
        boolean restrictName = editMsg == null;
        boolean predefined = getPredefinedNotice(template) != null;
        String finalTooltip = predefined ? getPredefinedNotice(template) : editMsg;
        nameField.setEditable(restrictName && !predefined);
        subjectField.setEditable(restrictName);
        bodyField.setEditable(restrictName);
        nameField.setToolTipText(finalTooltip);
        subjectField.setToolTipText(finalTooltip);
        bodyField.setToolTipText(editMsg);
    }

    /**
     * Only shared templates are locked, and only while Application.isAvailable() is false.
     */
    private String getEditRestriction(MailTemplate template) {
        if (!Application.isAvailable() && template.getType() == TemplateType.SHARED) {
            return "Koordinationsvorlagen können nur von der Koordination geändert werden.";
        }
        return null;
    }

    private String getPredefinedNotice(MailTemplate template) {
        if (template.getType() == TemplateType.PREDEFINED) {
            return "Bei Programmvorlagen können Betreff und Text geändert werden. Sie können aber weder gelöscht noch umbenannt werden.";
        }
        return null;
    }

    /**
     * Names are compared exactly, first against the built-in templates and then against the
     * templates of the current database. The wording of the second message depends on
     * Application.isAvailable().
     */
    private String checkNameConflict(String name) {
        if (name.equals(originalName)) {
            return null;
        }
        if (StreamEx.of(MailTemplate.getAvailable()).map(MailSettingConfig::getName).has(name)) {
            return "Es existiert schon eine Programmvorlage mit diesem Namen.";
        }
        if (StreamEx.of(MailTemplate.listForEvaluation(Application.getDatabase())).map(MailTemplate::getDefinition)
                .map(MailSettingConfig::getName).has(name)) {
            return "Es existiert schon eine selbst erstellte "
                + (Application.isAvailable() ? "oder freigegebene E-Mail-Vorlage" : "E-Mail-Vorlage oder eine Programmvorlage")
                + " mit diesem Namen.";
        }
        return null;
    }

    /**
     * The type check uses the template's definition. The first built-in whose name matches
     * ignoring case fills the HTML: its getDescription goes into the subject slot and its getKey
     * into the text slot, both HTML-escaped. No match gives null.
     */
    private String buildSystemDefaultText(MailTemplate template) {
        if (template.getDefinition().getType() != TemplateType.PREDEFINED) {
            return null;
        }
        Optional<MailSettingConfig> predefined = StreamEx.of(MailTemplate.getAvailable())
            .findFirst(ml -> ml.getName().equalsIgnoreCase(template.getName()));
        return predefined.map(tmpl -> String
                .format("<html><b>Betreff:</b><br><br>%s<br><br><br><b>E-Mail-Text:</b><br><br>%s</html>", Stuff.escapeHtml(tmpl.getDescription()), Stuff.escapeHtml(tmpl.getKey())))
            .orElse(null);
    }

    protected JButton createSystemDefaultButton() {
        // The text function reads systemDefaultText when it is called, not when the button is
        // made, so it reflects the template applied last.
        JButton b = ComponentFactory.createTextButton("Systemvorgabe anzeigen", evaluation -> {
            return systemDefaultText;
        });
        // The icon is the small icon size made 2 wider and 4 higher.
        b.setIcon(ImageLoader.loadIconSized("specifications_normal", new Dimension(IconSizes.SMALL_ICON_SIZE.width + 2, IconSizes.SMALL_ICON_SIZE.height + 4)));
        return b;
    }
}
