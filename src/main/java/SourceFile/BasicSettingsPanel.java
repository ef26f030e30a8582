/*
 * Builds and drives a Swing settings page that edits the online survey settings of the evaluation
 * returned by Application.getDatabase(). createContent assembles the rows once, refresh pushes the
 * stored values into the widgets, and execute writes the widget state back: link settings, online
 * title, language checkbox flags and the three message texts. Radio button listeners write some
 * settings as soon as a button changes, before execute runs. When the questionnaire-language
 * feature is allowed, a language panel decides per text whether it uses the selected language or
 * Language.CANONICAL_LANGUAGE. saveToDraft runs execute and then copies settings into the area's
 * published evaluation.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import one.util.streamex.EntryStream;
import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings page for the simple web layout: layout choice, end link, token input,
 * language selection, logo, title next to the logo and the welcome, summary and
 * thank-you texts.
 */
public class BasicSettingsPanel extends TextFieldValidator implements Executable {
    private static final Logger logger = Logger.getLogger(BasicSettingsPanel.class.getName());

    /**
     * Three mutually exclusive layout choices. refresh selects exactly one of them from the stored
     * embedded and simple flags, checked in that order.
     */
    private RadioOption simpleLayoutButton;
    private RadioOption complexLayoutButton;
    private RadioOption embeddedButton;
    private TextArea welcomeMessageField;
    private TextArea summaryMessageField;
    /**
     * Chooses the ReviewPageMode. Its callback, onReviewModeChanged, stores the mode and enables
     * or disables the summary text.
     */
    private OptionComboBox summaryOptionChooser;
    TextArea thankYouMessageField;
    /**
     * Labels and panels of the welcome, summary and thank-you rows, collected by
     * addOptionalLabeledRow. updateEnabledState shows them only while the simple or the embedded
     * layout is selected.
     */
    private List<Component> conditionalComponents;
    /**
     * Optional observer set through setChangeListener. The layout listeners call it with a null
     * event, so an installed listener must not rely on the event argument.
     */
    private ActionListener changeListener;
    private RadioOption passwordButton;
    private RadioOption textButton;
    /**
     * Stays null unless the questionnaire-language feature is allowed. Every use checks for null,
     * and without it all texts are read and written for the canonical language or, for the title,
     * the first evaluation language.
     */
    @Nullable
    LanguageSelectionPanel languagePanel;
    private RadioOption defaultLinkButton;
    private RadioOption customLinkButton;
    private GenericTextField customUrlField;
    /**
     * Created as a DefaultLanguageSource, so the logo editor takes its language from the logo
     * checkbox through getLanguageFor.
     */
    LogoEditorPanel logoSettingsPanel;
    private GenericTextField titleNextToLogoField;

    @Override
    protected String isShowErrorDialog() {
        // The same localized string also serves as the result of getFinishError and getAction.
        return Messages.getString("questorpro.simplewebsettings.ti");
    }

    /**
     * Every read and write on this page goes to the evaluation returned here. saveToDraft is the
     * only place that also targets a second one, the published evaluation.
     */
    Evaluation getEvaluation() {
        return Application.getDatabase();
    }

    @Override
    protected JComponent createContent() {
        // Must be created before any addOptionalLabeledRow call, because that method appends to
        // this list.
        this.conditionalComponents = new ArrayList<>();
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            // Created first so that the language checkboxes added to the logo, title, welcome,
            // summary and thank-you panels below all belong to this one panel.
            this.languagePanel = new LanguageSelectionPanel(new LanguageSettingHandler(this), "", false, false);
        }

        ScrollablePanel layoutChoices = new ScrollablePanel();
        this.simpleLayoutButton = new RadioOption(
                Messages.getString("questorpro.simplewebsettings.simple.bt"));
        // ItemListener fires on both selection and deselection. It stores both flags from the
        // current button states, so leaving the simple layout also writes false for it.
        this.simpleLayoutButton.addItemListener(
                e -> {
                    OnlineSettings.setSimpleSettingsUsed(this.getEvaluation(),
                            simpleLayoutButton.isSelected());
                    OnlineSettings.setEmbeddedLayout(this.getEvaluation(),
                            embeddedButton.isSelected());

                    this.updateEnabledState();
                    if (this.changeListener != null) {
                        this.changeListener.actionPerformed(null);
                    }
                });
        // Has no listener of its own. A switch to the complex layout is recorded by the
        // deselection event of the simple or embedded button, whose listener then finds both of
        // those buttons unselected and writes false to both flags.
        this.complexLayoutButton = new RadioOption(
                Messages.getString("questorpro.simplewebsettings.complex.bt"));
        this.embeddedButton = new RadioOption("Eingebundene Befragung");
        // Choosing the embedded layout also stores the simple-settings flag as true, so the simple
        // texts and the conditional rows stay in use for embedded surveys.
        this.embeddedButton.addItemListener(
                e -> {
                    OnlineSettings.setSimpleSettingsUsed(this.getEvaluation(),
                            embeddedButton.isSelected());
                    OnlineSettings.setEmbeddedLayout(this.getEvaluation(),
                            embeddedButton.isSelected());

                    this.updateEnabledState();
                    if (this.changeListener != null) {
                        this.changeListener.actionPerformed(null);
                    }
                });
        ComponentFactory.createButtonGroup1(new AbstractButton[]{this.simpleLayoutButton,
                this.complexLayoutButton, this.embeddedButton});
        layoutChoices.add(this.simpleLayoutButton);
        layoutChoices.add(this.complexLayoutButton);
        layoutChoices.add(this.embeddedButton);
        layoutChoices.add(
                ComponentFactory.createButton("Wählen Sie aus, welches Layout Sie benutzen möchten",
                        getLayoutChoiceHelpText()),
                new CC().pushX().tag("right"));

        JPanel linkOptions = new ScrollablePanel();
        this.defaultLinkButton = new RadioOption(
                Messages.getString("questorpro.link.default.bt"));
        this.customLinkButton = new RadioOption(Messages.getString("questorpro.link.custom.bt"));
        ButtonGroup linkGroup = new ButtonGroup();
        linkGroup.add(this.defaultLinkButton);
        linkGroup.add(this.customLinkButton);
        // Runs on deselection too, so choosing the default link stores useCustomEndlinkUrl as
        // false through this listener. The default button needs no listener of its own.
        this.customLinkButton.addItemListener(e -> this.applyLinkSettings());
        // Starts with the stored finish URL. The length argument limits the field, as for the
        // other created fields.
        this.customUrlField = this.createUrlTextField(
                PortalSettings.confirmFinishUrlName.getValue(this.getEvaluation()),
                200);
        JButton urlHelp = ComponentFactory.createButton(
                PortalSettings.confirmFinishUrlName.getLabel(),
                PortalSettings.confirmFinishUrlName.getTooltip());
        linkOptions.add(this.defaultLinkButton);
        linkOptions.add(this.customLinkButton);
        linkOptions.add(this.customUrlField, new CC().growX());
        linkOptions.add(urlHelp, new CC().pushX().tag("right"));

        ScrollablePanel tokenOptions = new ScrollablePanel();
        this.textButton = new RadioOption(Messages.getString("questorpro.tokeninput.opt.text"));
        this.passwordButton = new RadioOption(
                Messages.getString("questorpro.tokeninput.opt.password"));
        ComponentFactory.createButtonGroup1(new AbstractButton[]{this.textButton, this.passwordButton});
        // Only the password button has a listener. Its deselection, when text input is chosen,
        // stores false.
        this.passwordButton.addItemListener(event -> PortalSettings.tokenAsPassword
                .setValue(this.getEvaluation(), event.getStateChange() == ItemEvent.SELECTED));
        tokenOptions.add(this.textButton);
        tokenOptions.add(this.passwordButton);
        tokenOptions.add(
                ComponentFactory.createButton(Messages.getString("questorpro.tokeninput.ti"),
                        PortalSettings.tokenAsPassword.getTooltip()),
                new CC().pushX().tag("right").wrap());

        ScrollablePanel languageOptions = new ScrollablePanel();
        if (Objects.nonNull(this.languagePanel)) {
            languageOptions.add(this.languagePanel);
            languageOptions.add(
                    ComponentFactory.createButton("Speichern der Einstellungen", getLayoutHelpText()),
                    new CC().pushX().tag("right").wrap());
        }

        // wrapAfter(1) lays the optional checkbox and the logo editor out in a single column that
        // fills the width.
        ScrollablePanel logoPanel = new ScrollablePanel(new LC().wrapAfter(1).fillX());
        if (Objects.nonNull(this.languagePanel)) {
            logoPanel.add(this.languagePanel.addCheckBox(
                    OnlineSettings.getSimpleLayoutLogoLanguage(),
                    Messages.getString("questorpro.simplewebsettings.picture.all.languages")),
                    "north");
        }
        this.logoSettingsPanel = new DefaultLanguageSource(this);
        logoPanel.add(this.logoSettingsPanel, new CC().growX());

        // hideMode(3) removes invisible components from the layout entirely, so they take no
        // space.
        ScrollablePanel titlePanel = new ScrollablePanel(new LC().hideMode(3));
        if (Objects.nonNull(this.languagePanel)) {
            titlePanel.add(this.languagePanel.addCheckBox(
                    OnlineSettings.getSimpleLayoutOnlineTitleLanguage(),
                    Messages.getString("questorpro.simplewebsettings.title.all.languages")),
                    "north");
        }
        this.titleNextToLogoField = ComponentFactory.createSizedField(50, 1000);
        titlePanel.add(this.titleNextToLogoField, new CC());
        titlePanel.add(
                ComponentFactory.createButton("Hilfe zum Titel neben dem Logo",
                        getTitleHelpText()),
                new CC().pushX().tag("right").wrap());

        ScrollablePanel welcomePanel = new ScrollablePanel();
        if (Objects.nonNull(this.languagePanel)) {
            welcomePanel.add(this.languagePanel.addCheckBox(
                    OnlineSettings.getSimpleLayoutWelcomeLanguage(),
                    Messages.getString("questorpro.simplewebsettings.text.all.languages")),
                    "north");
        }
        this.welcomeMessageField = this.createDefaultTextArea(
                Messages.getString("questorpro.simplewebsettings.welcome_message.ti"));
        // The text area fills the free cell, while the checkbox above and the help column at the
        // east edge are docked around it.
        addFullRow(welcomePanel, this.welcomeMessageField);

        ScrollablePanel welcomeHelpColumn = new ScrollablePanel(new LC().wrapAfter(1));
        welcomeHelpColumn.add(ComponentFactory.createButton("Hilfe zum Willkommenstext",
                getWelcomeHelpText(true)), new CC().tag("right").wrap());
        welcomeHelpColumn.add(ComponentFactory.createLinkEditor(this.welcomeMessageField),
                new CC().tag("right").wrap());
        welcomePanel.add(welcomeHelpColumn, "east");

        ScrollablePanel summaryPanel = new ScrollablePanel();
        this.summaryMessageField = this.createDefaultTextArea(
                Messages.getString("questorpro.simplewebsettings.summary.message.ti"));
        addFullRow(summaryPanel, this.summaryMessageField);

        ScrollablePanel summaryOptions = new ScrollablePanel();
        // The method reference runs whenever the user picks another review mode.
        this.summaryOptionChooser = new OptionComboBox(this::onReviewModeChanged);
        summaryOptions.add(this.summaryOptionChooser);
        summaryOptions.add(ComponentFactory.createButton(
                PortalSettings.questConfirm.getLabel(),
                PortalSettings.questConfirm.getTooltip()),
                new CC().gapX("0", "10"));
        // The email validation button receives the summary field and the evaluation at creation
        // time.
        summaryOptions.add(new EmailValidationDialog().createValidationButton(
                this.summaryMessageField, this.getEvaluation()),
                new CC().gapX("0", "10"));
        if (Objects.nonNull(this.languagePanel)) {
            summaryOptions.add(this.languagePanel.addCheckBox(
                    OnlineSettings.getSimpleLayoutSummaryLanguage(),
                    Messages.getString("questorpro.simplewebsettings.text.all.languages")));
        }
        summaryPanel.add(summaryOptions, "north");

        ScrollablePanel summaryHelpColumn = new ScrollablePanel(new LC().wrapAfter(1));
        summaryHelpColumn.add(ComponentFactory.createButton("Hilfe zum Prüfseitentext",
                getSummaryHelpText(true)), new CC().tag("right").wrap());
        summaryHelpColumn.add(ComponentFactory.createLinkEditor(this.summaryMessageField),
                new CC().tag("right").wrap());
        summaryPanel.add(summaryHelpColumn, "east");

        ScrollablePanel thankYouPanel = new ScrollablePanel();
        ScrollablePanel thankYouHelpColumn = new ScrollablePanel(new LC().wrapAfter(1));
        this.thankYouMessageField = this.createDefaultTextArea(
                Messages.getString("questorpro.simplewebsettings.thankyou_message.ti"));
        if (Objects.nonNull(this.languagePanel)) {
            thankYouPanel.add(this.languagePanel.addCheckBox(
                    OnlineSettings.getSimpleLayoutThankYouLanguage(),
                    Messages.getString("questorpro.simplewebsettings.text.all.languages")),
                    "north");
        }
        thankYouHelpColumn.add(
                ComponentFactory.createButton(
                        Messages.getString("abstracteditor.ti.formattinghelp"),
                        getThankYouHelpText(true)));
        IconButton resetThankYouButton = new IconButton(
                IconLoader.loadIconSized("tb_revert", SwingHelpers.TINY_ICON_SIZE), true);
        resetThankYouButton.setToolTipText("zurücksetzen");
        // The reset handler gets this panel, so it can reach the thank-you field and the language
        // helpers.
        resetThankYouButton.addActionListener(new ResetLanguageListener(this));
        thankYouHelpColumn.add(resetThankYouButton);
        thankYouHelpColumn.add(ComponentFactory.createLinkEditor(this.thankYouMessageField),
                new CC().tag("right").wrap());
        // Added after the help column is filled but before it is docked east. Docked components
        // are laid out apart from the grid cells, so the text area still fills the remaining
        // space.
        addFullRow(thankYouPanel, this.thankYouMessageField);
        thankYouPanel.add(thankYouHelpColumn, "east");

        // Two-column grid: labels on the left, setting panels on the right. The rows below are
        // added top to bottom in display order.
        ScrollablePanel content = new ScrollablePanel(new LC().insetsAll("5").maxWidth("99%"));
        addLabeledRow(content, "Layout", layoutChoices);
        addLabeledRow(content, "Beenden-Link", linkOptions);
        addLabeledRow(content, "Zugangskennwort", tokenOptions);
        if (Objects.nonNull(this.languagePanel)) {
            addLabeledRow(content,
                    Messages.getString("questorpro.simplewebsettings.language.label"),
                    languageOptions);
        }
        // Logo and title labels use labelConstraints, so they align to the top of their taller
        // panels.
        addLabeledRowWithConstraints(
                content,
                Messages.getString("questorpro.simplewebsettings.logo.ti"),
                logoPanel,
                labelConstraints());
        addLabeledRowWithConstraints(content, "Titel neben dem Logo", titlePanel,
                labelConstraints());
        // These three rows are registered as conditional and are hidden for the complex layout.
        addOptionalLabeledRow(content,
                Messages.getString("questorpro.simplewebsettings.welcome_message.ti"),
                welcomePanel);
        addOptionalLabeledRow(content,
                Messages.getString("questorpro.simplewebsettings.summary.message.ti"),
                summaryPanel);
        addOptionalLabeledRow(content,
                Messages.getString("questorpro.simplewebsettings.thankyou_message.ti"),
                thankYouPanel);
        if (Initializer.isQuestorPro()) {
            IconButton saveAsDefaultButton = ComponentFactory.createIconButton(
                    "Einstellungen als Vorgabe speichern", "tb_set_settings_as_default");
            saveAsDefaultButton.addActionListener(new SaveAsDefaultListener(this));
            // Skips the label column, so the button sits under the setting panels.
            content.add(saveAsDefaultButton, new CC().skip(1).wrap());
        }

        // With the horizontal scrollbar disabled, the content is laid out to the viewport width
        // and only scrolls vertically.
        JScrollPane scrollPane = SwingHelpers.createScrollPane(content, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);
        scrollPane.setBackground(Application.getConfig().getBackgroundColor());
        return scrollPane;
    }

    /**
     * Stores the chosen mode at once, without waiting for execute, and mirrors it in the summary
     * widgets through updateReceiptState.
     */
    private void onReviewModeChanged() {
        ReviewPageMode mode = this.summaryOptionChooser.getSelectedOption();
        PortalSettings.questConfirm.setValue(this.getEvaluation(), mode);
        this.updateReceiptState(mode);
    }

    @Override
    protected MigLayout createLayout() {
        return new MigLayout(new LC().fill().insetsAll("0").gridGap("0", "0"));
    }

    /**
     * A null language writes the title field's text into every language of the evaluation;
     * otherwise only into the given one.
     */
    void updateOnlineTitle(@Nullable Language language) {
        Evaluation evaluation = this.getEvaluation();
        DefaultableSetting message = PageMessages.getMessageDefinition("QuestorBorder",
                "QuestorBorder.online.title");

        if (language != null) {
            message.writeValue(evaluation, language, this.titleNextToLogoField.getText());
        } else {
            for (Language candidate : evaluation.getLanguages()) {
                message.writeValue(evaluation, candidate, this.titleNextToLogoField.getText());
            }
        }
    }

    /**
     * Picks the target language the same way loadOnlineTitle reads it. Without a language panel it
     * writes to the first evaluation language. With the title checkbox ticked it writes to the
     * selected language. Otherwise it writes the same text to all languages, so an unticked box
     * keeps the languages in sync. The no-panel case assumes at least one language.
     */
    private void saveOnlineTitle() {
        Evaluation evaluation = this.getEvaluation();
        DefaultableSetting message = PageMessages.getMessageDefinition("QuestorBorder",
                "QuestorBorder.online.title");
        if (this.languagePanel == null) {
            Language defaultLanguage = evaluation.getLanguages().get(0);
            message.writeValue(evaluation, defaultLanguage, this.titleNextToLogoField.getText());
        } else if (this.languagePanel.isCheckBoxSelected(
                OnlineSettings.getSimpleLayoutOnlineTitleLanguage())) {
            Language selectedLanguage = this.languagePanel.getSelectedLanguage();
            message.writeValue(evaluation, selectedLanguage, this.titleNextToLogoField.getText());
        } else {
            for (Language language : evaluation.getLanguages()) {
                message.writeValue(evaluation, language, this.titleNextToLogoField.getText());
            }
        }
    }

    /**
     * Reads from the first evaluation language unless the language panel exists and its title
     * checkbox is ticked, in which case the selected language is used. An evaluation without
     * languages cannot be shown here.
     */
    void loadOnlineTitle() {
        Evaluation evaluation = this.getEvaluation();
        DefaultableSetting message = PageMessages.getMessageDefinition("QuestorBorder",
                "QuestorBorder.online.title");
        Language language = evaluation.getLanguages().get(0);
        if (this.languagePanel != null && this.languagePanel.isCheckBoxSelected(
                OnlineSettings.getSimpleLayoutOnlineTitleLanguage())) {
            language = this.languagePanel.getSelectedLanguage();
        }

        String text = message.readValue(evaluation, language);
        this.titleNextToLogoField.setText(text);
    }

    /**
     * After a change of the language settings, shows the online title in the language that now
     * applies, see {@link #loadOnlineTitle()}.
     */
    void focusField() {
        loadOnlineTitle();
    }

    /**
     * skip() leaves the first cell empty, so the scrollable text area starts in the next cell,
     * grows in both directions and is at least 100 pixels high.
     */
    private static void addFullRow(ScrollablePanel container, JComponent component) {
        container.add(ComponentFactory.createScrollPane(component, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),
                new CC().skip().grow().push().wrap().minHeight("100"));
    }

    private void addLabeledRow(ScrollablePanel container, String label, JComponent field) {
        addLabeledRowWithConstraints(container, label, field, null);
    }

    /**
     * Adds a label and its field as one grid row. Null constraints place the label with default
     * settings. The field grows horizontally and ends the row.
     */
    private void addLabeledRowWithConstraints(
            ScrollablePanel container,
            String label,
            JComponent field,
            @Nullable CC labelConstraints) {
        if (labelConstraints == null) {
            container.add(ComponentFactory.createLabel2(label));
        } else {
            container.add(ComponentFactory.createLabel2(label), labelConstraints);
        }

        container.add(field, new CC().growX().wrap());
    }

    /**
     * Both the label and the field go into conditionalComponents, so updateEnabledState can hide
     * the whole row. hideMode(2) gives the hidden field zero size and zero gaps. Without a label
     * the field skips the label cell, keeping it in the second column.
     */
    private void addOptionalLabeledRow(
            ScrollablePanel container, @Nullable String label, JComponent field) {
        if (label != null) {
            JLabel labelComponent = ComponentFactory.createLabel2(label);
            container.add(labelComponent, labelConstraints());
            this.conditionalComponents.add(labelComponent);
        }

        CC fieldConstraints = new CC().growX().wrap().hideMode(2);
        if (label == null) {
            fieldConstraints.skip(1);
        }

        container.add(field, fieldConstraints);
        this.conditionalComponents.add(field);
    }

    @NotNull
    private static CC labelConstraints() {
        // Aligns a label to the top of its row with a 5 pixel gap above it, matching multi-line
        // panels beside it.
        return new CC().alignY("top").gapY("5", "0");
    }

    /**
     * Writes the link choice and URL immediately. updateEnabledState then reloads the field from
     * the stored value, so the field shows exactly what was saved.
     */
    private void applyLinkSettings() {
        PortalSettings.useCustomEndlinkUrl
                .setValue(this.getEvaluation(), this.customLinkButton.isSelected());
        PortalSettings.confirmFinishUrlName
                .setValue(this.getEvaluation(), this.customUrlField.getText());
        this.updateEnabledState();
    }

    /**
     * Built for the language row's help button. It is wrapped in html so the bold and line-break
     * tags render in Swing.
     */
    @NotNull
    private String getLayoutHelpText() {
        StringBuilder builder = new StringBuilder();
        builder.append(HtmlTags.wrapBold("Einfaches Layout"));
        builder.append("<br/>");
        builder.append("<br/>");
        builder.append(
                "Die Einstellungen für <b>Logo</b>, <b>Titel neben dem Logo</b>, <b>Willkommenstext</b>, <b>Prüfseite</b> oder <b>Abschlusstext</b> "
                        + "können für die hier ausgewählte Sprache gespeichert werden. Dazu muss das jeweilige Kästchen angehakt "
                        + "sein. Ist keins der Auswahlfelder markiert, werden die Einstellungen für die Standardsprache gespeichert.");
        builder.append("<br/>");
        builder.append("<br/>");
        builder.append(HtmlTags.wrapBold("Komplexes Layout"));
        builder.append("<br/>");
        builder.append("<br/>");
        builder.append(
                "Im komplexen Layout können die Einstellungen zu <b>Willkommenstext</b>, <b>Abschlusstext</b> und <b>Prüfseite</b> "
                        + "in den Sichten \"Login/Willkommen\", \"Abschluss\" und \"Prüfseite\" vorgenommen werden.");
        return HtmlTags.wrapHtml(builder.toString());
    }

    @NotNull
    private static String getTitleHelpText() {
        // The null argument leaves out the middle part of the help text. The last part lists the
        // "project" variable.
        return ComponentFactory.buildHelpText(
                "Geben Sie hier den Titel ein, der im Portal neben dem Logo angezeigt werden soll.",
                (String) null,
                SettingSupport.buildHtml(new String[]{"project"}));
    }

    /**
     * The flag decides whether the formatting section with the link syntax hint is included. The
     * check variable is always listed, and languagelinks only when the questionnaire-language
     * feature is allowed.
     */
    @NotNull
    private static String getWelcomeHelpText(boolean withFormatting) {
        StringBuilder builder = new StringBuilder(
                "Geben Sie hier einen Text ein, der auf der Login- bzw. Willkommens-Seite angezeigt werden soll.");
        builder.append("<br/>");
        builder.append(
                "Die Standard-Überschrift zu dem Text lautet \"Herzlich willkommen\". ");
        builder.append(
                "Wenn Sie eine andere Überschrift wünschen, dann konfigurieren Sie diese in der Online-");
        builder.append("Perspektive \"Voransicht/Einstellungen\" in der Sicht \"Portaltexte\" unter dem Schlüssel ");
        builder.append("\"Login/Willkommen->Überschrift\".");
        builder.append("<br/>");
        if (withFormatting) {
            builder.append(HtmlTags.wrapH2("Formatierungsanweisungen"));
            builder.append(HelpPages.getLinkSyntaxHint(true));
            builder.append("<br/>");
        }

        builder.append(HtmlTags.wrapH2("Variablen"));
        builder.append(HtmlTags.wrapBold(Messages.getString("generic.usablevariables")))
                .append("<br/>");

        List<String> variables = new ArrayList<>();
        variables.add("check");
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            variables.add("languagelinks");
        }

        builder.append(SettingSupport.buildHtml(variables, new String[0]));
        return HtmlTags.wrapHtml(builder.toString());
    }

    @NotNull
    private static String getSummaryHelpText(boolean withFormatting) {
        StringBuilder builder = new StringBuilder();
        if (withFormatting) {
            builder.append(HtmlTags.wrapH2("Formatierungsanweisungen"));
            builder.append(HelpPages.getLinkSyntaxHint(true));
            builder.append("<br/>");
        }

        builder.append(HtmlTags.wrapH2("Variablen"));
        builder.append(HtmlTags.wrapH4(Messages.getString("generic.usablevariables")));

        List<String> variables = new ArrayList<>();
        variables.add("htmlsummary");
        variables.add("receiptdownloadlink");
        variables.add("emailvalidation");

        builder.append(SettingSupport.buildHtml(variables, new String[0]));
        builder.append("<br/>");
        builder.append(HtmlTags.wrapH2("Seitentitel"));
        builder.append("Der Titel ist einstellbar in der Sicht \"Portaltexte\"");
        return builder.toString();
    }

    /**
     * Public and static, so it can build this help without a panel instance. The localized message
     * receives the formatted variable names together with the current project's page texts, read
     * with Language.SHOW_TRANSLATION_KEYS_LANGUAGE.
     */
    public static String getThankYouHelpText(boolean withFormatting) {
        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        if (withFormatting) {
            builder.append(HtmlTags.wrapH2("Formatierungsanweisungen"));
            builder.append(HelpPages.getLinkSyntaxHint(true));
            builder.append("<br/>");
        }

        builder.append(HtmlTags.wrapH2("Variablen"));
        builder.append(Messages.getString(
                "questorpro.simplewebsettings.thankyou_message.he",
                Messages.getDdValueFormatted("finish", true),
                PageMessages.getPageMessage(
                        "QuestorConfirm",
                        "endlink.text",
                        Application.getProject(),
                        null,
                        Language.SHOW_TRANSLATION_KEYS_LANGUAGE,
                        false),
                Messages.getDdValueFormatted("moresurveys", true),
                PageMessages.getPageMessage(
                        "QuestorConfirm",
                        "more.surveys",
                        Application.getProject(),
                        null,
                        Language.SHOW_TRANSLATION_KEYS_LANGUAGE,
                        false),
                Messages.getDdValueFormatted("summary", true),
                PortalSettings.showReceiptPrint.getLabel(),
                PageMessages.getPageMessage(
                        "QuestorConfirm",
                        "summarylink.text",
                        Application.getProject(),
                        null,
                        Language.SHOW_TRANSLATION_KEYS_LANGUAGE,
                        false)));

        // Adds one list item per chart of the current database, numbered from 1. With 3 charts the
        // items are numbered 1, 2 and 3; with none, nothing is added.
        for (int i = 1; i <= Application.getDatabase().getCharts().size(); i++) {
            builder.append("<li>")
                    .append(SettingSupport.formatAuswertung(i))
                    .append(" - Auswertungsdiagramm #")
                    .append(i)
                    .append("</li>");
        }

        // The receipt-download section appears only when the PDF receipt feature is allowed.
        if (Initializer.isFeatureAllowed(Feature.PDF_RECEIPT)) {
            builder.append(HtmlTags.wrapH2("Quittung herunterladen"));
            builder.append(Messages.getString(
                    "questorpro.simplewebsettings.thankyou_message.pdfreceipt.he",
                    Messages.getDdValueFormatted("downloadsummary", true),
                    PdfReceiptSettings.showReceiptLink.getLabel(),
                    PageMessages.getPageMessage(
                            "QuestorConfirm",
                            "summary.download.link.text",
                            Application.getProject(),
                            null,
                            Language.SHOW_TRANSLATION_KEYS_LANGUAGE,
                            false)));
        }

        // Closes the list, then the html element opened at the start.
        builder.append("</ul>");
        builder.append("</html>");
        return builder.toString();
    }

    private static String getLayoutChoiceHelpText() {
        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append(HtmlTags.wrapBold("Einfaches Layout")).append("<br/>").append(
                HtmlTags.wrapParagraph(
                        "Für den typischen Einsatz ist diese Einstellung geeignet. Im vorkonfigurierten Layout können Sie ein eigenes "
                                + "Logo inklusive Verlinkung setzen und je einen Text für die Start- und die Abschlussseite angeben."));
        builder.append("<br/><br/>");
        builder.append(HtmlTags.wrapBold("Komplexes Layout")).append("<br/>");
        builder.append(
                HtmlTags.wrapParagraph(
                                "Diese Einstellungen sind nur für Benutzerinnen und Benutzer geeignet, die eine individuelle Darstellung der Befragung "
                                        + "wünschen <i>und</i> sich mit der Verwendung von HTML und CSS auskennen."))
                .append("<br/><br/>");
        builder.append(
                HtmlTags.wrapParagraph(
                        "Dann können die Start-, die Abschluss- und die Fehlerseite sowie Kopf und Fuß aller Befragungsseiten genauso wie die "
                                + "Stilkonfiguration (CSS) frei bearbeitet werden."));
        builder.append("<br/><br/>")
                .append(HtmlTags.wrapBold("Eingebundene Befragung"))
                .append(
                        HtmlTags.wrapParagraph(
                                "Die Befragung kann auf externen Webseiten eingebunden werden. Kopf- und Fußzeile werden dabei nicht angezeigt."));
        builder.append("</html>");
        return builder.toString();
    }

    private void updateEnabledState() {
        // Embedded counts as active too, since its listener also stores the simple-settings flag
        // as true.
        boolean isActive = this.simpleLayoutButton.isSelected() || this.embeddedButton.isSelected();

        for (Component current : this.conditionalComponents) {
            current.setVisible(isActive);
        }

        // Enablement and text come from the stored settings, not from the radio buttons, so
        // callers must store the link settings first, as applyLinkSettings does.
        this.customUrlField.setEnabled(
                PortalSettings.useCustomEndlinkUrl.getValue(this.getEvaluation()));
        this.customUrlField.setText(
                PortalSettings.confirmFinishUrlName.getValue(this.getEvaluation()));
    }

    @Override
    public String getFinishError() {
        return this.isShowErrorDialog();
    }

    @Override
    public String getTitleKey() {
        // An empty key, not null.
        return "";
    }

    @Override
    public String getIconName() {
        return "basic_settings";
    }

    @Override
    public String getAction() {
        return this.isShowErrorDialog();
    }

    @Override
    public void refresh() {
        if (OnlineSettings.isEmbeddedLayout(this.getEvaluation())) {
            this.embeddedButton.setSelected(true);
        } else if (OnlineSettings.isSimpleSettingsUsed(this.getEvaluation())) {
            this.simpleLayoutButton.setSelected(true);
        } else {
            this.complexLayoutButton.setSelected(true);
        }

        boolean useCustomLink = PortalSettings.useCustomEndlinkUrl
                .getValue(this.getEvaluation());
        this.customUrlField.setText(
                PortalSettings.confirmFinishUrlName.getValue(this.getEvaluation()));
        // These setSelected calls also trigger the link and token listeners, which store the
        // values just read back again.
        this.customLinkButton.setSelected(useCustomLink);
        this.customUrlField.setEnabled(useCustomLink);
        this.defaultLinkButton.setSelected(!useCustomLink);
        boolean tokenAsPassword = PortalSettings.tokenAsPassword
                .getValue(this.getEvaluation());
        this.passwordButton.setSelected(tokenAsPassword);
        this.textButton.setSelected(!tokenAsPassword);
        updateLanguageSelection(this.languagePanel, this.getEvaluation());
        this.updateEnabledState();
        this.loadOnlineTitle();
        this.refreshWelcomePreview();
        this.refreshSummaryPreview();
        this.refreshThankYouPreview();
        this.logoSettingsPanel.refreshLogo();
        // Applied to the summary widgets before the chooser is set, so the enabled state matches
        // even if the chooser does not call back.
        ReviewPageMode mode = PortalSettings.questConfirm
                .getValue(this.getEvaluation());
        this.updateReceiptState(mode);
        this.summaryOptionChooser.setSelectedOption(mode);
    }

    /**
     * Any mode other than NONE enables the summary text and, if present, its language checkbox.
     * For NONE both are disabled.
     */
    private void updateReceiptState(ReviewPageMode mode) {
        boolean enabled = !mode.equals(ReviewPageMode.NONE);
        this.summaryMessageField.setEnabled(enabled);

        if (this.languagePanel != null) {
            this.languagePanel.setCheckBoxEnabled(
                    OnlineSettings.getSimpleLayoutSummaryLanguage(), enabled);
        }
    }

    /**
     * Restores the language selection from stored settings. Only the logo, title, welcome and
     * thank-you checkboxes are passed to be ticked, matching the four flags saveSettings writes.
     * Without a panel nothing happens.
     */
    private static void updateLanguageSelection(
            @Nullable LanguageSelectionPanel selector, Evaluation evaluation) {
        if (selector == null) {
            return;
        }

        List<String> languages = new ArrayList<>();
        if (OnlineSettings.isSimpleLayoutUseLogoLanguage(evaluation)) {
            languages.add(OnlineSettings.getSimpleLayoutLogoLanguage());
        }

        if (OnlineSettings.isSimpleLayoutUseOnlineTitleLanguage(evaluation)) {
            languages.add(OnlineSettings.getSimpleLayoutOnlineTitleLanguage());
        }

        if (OnlineSettings.isSimpleLayoutUseWelcomeLanguage(evaluation)) {
            languages.add(OnlineSettings.getSimpleLayoutWelcomeLanguage());
        }

        if (OnlineSettings.isSimpleLayoutUseThankYouLanguage(evaluation)) {
            languages.add(OnlineSettings.getSimpleLayoutThankYouLanguage());
        }

        selector.initialize(
                evaluation, OnlineSettings.getSimpleLayoutLanguage(evaluation), languages);
        selector.setEnabled(true);
    }

    /**
     * Stores the selected language and the four checkbox flags into the given evaluation, which
     * may be the published one from saveToDraft. Without a language panel nothing is written.
     */
    void saveSettings(Evaluation evaluation) {
        if (this.languagePanel == null) {
            return;
        }

        OnlineSettings.setSimpleLayoutLanguage(
                evaluation, this.languagePanel.getSelectedLanguage());
        OnlineSettings.setSimpleLayoutUseLogoLanguage(evaluation,
                this.languagePanel.isCheckBoxSelected(OnlineSettings.getSimpleLayoutLogoLanguage()));
        OnlineSettings.setSimpleLayoutUseOnlineTitleLanguage(evaluation,
                this.languagePanel.isCheckBoxSelected(OnlineSettings.getSimpleLayoutOnlineTitleLanguage()));
        OnlineSettings.setSimpleLayoutUseWelcomeLanguage(evaluation,
                this.languagePanel.isCheckBoxSelected(OnlineSettings.getSimpleLayoutWelcomeLanguage()));
        OnlineSettings.setSimpleLayoutUseThankYouLanguage(evaluation,
                this.languagePanel.isCheckBoxSelected(OnlineSettings.getSimpleLayoutThankYouLanguage()));
    }

    /**
     * A null language gives the generic saved message, the canonical language the "saved for all"
     * message, and any other language a message that names it.
     */
    void showSavedMessage(Language targetLanguage) {
        String message;
        if (targetLanguage == null) {
            message = Messages.getString("questorpro.simplewebsettings.saved");
        } else if (targetLanguage.equals(Language.CANONICAL_LANGUAGE)) {
            message = Messages.getString("questorpro.simplewebsettings.saved.all");
        } else {
            message = Messages.getString("questorpro.simplewebsettings.saved.lang", targetLanguage);
        }

        MessageBus.info(message);
    }

    /**
     * Shows the overridden thank-you text for the target language if one exists, otherwise the raw
     * stored text.
     */
    void refreshThankYouPreview() {
        Evaluation evaluation = this.getEvaluation();
        Language targetLanguage = this.getLanguageFor(
                OnlineSettings.getSimpleLayoutThankYouLanguage());
        String text;
        if (OnlineSettings.isThankYouOverridden(evaluation, targetLanguage)) {
            text = OnlineSettings.getThankYouText(evaluation, targetLanguage);
        } else {
            text = OnlineSettings.getRawThankYouText(evaluation, targetLanguage);
        }

        this.thankYouMessageField.setText(text);
    }

    void refreshWelcomePreview() {
        Evaluation evaluation = this.getEvaluation();
        String welcomeText = OnlineSettings.getWelcomeText(
                evaluation,
                this.getLanguageFor(OnlineSettings.getSimpleLayoutWelcomeLanguage()));
        this.welcomeMessageField.setText(welcomeText);
    }

    void refreshSummaryPreview() {
        Evaluation evaluation = this.getEvaluation();
        String summaryText = OnlineSettings.getSummaryMessage(
                evaluation,
                this.getLanguageFor(OnlineSettings.getSimpleLayoutSummaryLanguage()));
        this.summaryMessageField.setText(summaryText);
    }

    /**
     * Returns null, meaning no error, unless the simple layout is selected. Checks run in order
     * and the first failure wins: an invalid custom finish URL while the custom link is stored as
     * active, then the superclass field validation, then the check-variable counts across
     * languages.
     */
    @Override
    public String getErrorMessage() {
        if (!this.simpleLayoutButton.isSelected()) {
            return null;
        } else if (PortalSettings.useCustomEndlinkUrl
                .getValue(this.getEvaluation()) && !Stuff.isValidUrl(this.customUrlField.getText())) {
            return "Unter \"Andere URL\" wurde keine korrekte Webadresse eingegeben. Bitte tragen Sie eine gültige URL ein "
                    + "oder wählen \"Startseite der Befragung.\"";
        } else {
            String error = super.getErrorMessage();
            return error != null ? error : this.validateLanguageVariables();
        }
    }

    private String validateLanguageVariables() {
        // Nothing to compare with a single language or when the welcome text is shared through the
        // unticked checkbox.
        if (this.languagePanel == null || this.languagePanel.isSingleLanguage()) {
            return null;
        }

        if (!this.languagePanel.isCheckBoxSelected(
                OnlineSettings.getSimpleLayoutWelcomeLanguage())) {
            return null;
        }

        // the welcome text must use the check variable equally often in every language
        String variableName = Messages.getDdValueFormatted("check", true);
        // Maps each evaluation language to how often its welcome text contains the variable name.
        // For example, German 1 and English 0 gives the map {German=1, English=0}.
        Map<Language, Integer> counts = StreamEx.of(this.getEvaluation().getLanguages())
                .mapToEntry(
                        language -> OnlineSettings.getWelcomeText(
                                this.getEvaluation(), language))
                .mapValues(
                        text -> StringUtils.countMatches(text, variableName))
                .toMap();
        boolean allEqual = true;
        // -1 marks that no count has been taken yet. The first entry sets the expected count, and
        // the first different count stops the loop. An empty map counts as equal.
        int expected = -1;

        for (Map.Entry<Language, Integer> entry : counts.entrySet()) {
            if (expected < 0) {
                expected = entry.getValue().intValue();
            } else if (expected != entry.getValue().intValue()) {
                allEqual = false;
                break;
            }
        }

        if (allEqual) {
            return null;
        } else {
            // Lists every language with its count, e.g. "German: 1" and "English: 0", as HTML list
            // items for the error dialog.
            String details = EntryStream.of(counts)
                    .mapKeys(Language::getDisplayName)
                    .mapKeyValue(
                            (name, count) -> HtmlTags.wrapListItem(name + ": " + count))
                    .joining();
            return "<html><p>Die Variable \""
                    + variableName
                    + "\" wird nicht in allen Sprachen gleich oft verwendet:</p>"
                    + "<ul>"
                    + details
                    + "</ul></html>";
        }
    }

    @Override
    public void reload() {
        // Stores the current widget state before showing URL warnings, so the warnings are based
        // on the saved values.
        this.execute();
        ConfirmationPage.showUrlWarnings(this.getEvaluation());
    }

    void saveToDraft() {
        // Everything is first stored in the edited evaluation, and only then are the language
        // flags, link and token settings, texts and logo copied to the published evaluation.
        this.execute();
        Evaluation srcEditedEvaluation = this.getEvaluation();
        Area2 area = srcEditedEvaluation.getArea();
        Evaluation destPublishedEvaluation = area.getPublishedEvaluations();
        this.saveSettings(destPublishedEvaluation);
        // Welcome and thank-you texts are copied only when the edited evaluation uses the simple
        // settings, which includes the embedded layout.
        if (OnlineSettings.isSimpleSettingsUsed(srcEditedEvaluation)) {
            OnlineSettings.copyWelcomeText(area, srcEditedEvaluation);
            OnlineSettings.copyThankYouText(area, srcEditedEvaluation);
        }

        PortalSettings.useCustomEndlinkUrl
                .setValue(destPublishedEvaluation, this.customLinkButton.isSelected());
        PortalSettings.confirmFinishUrlName
                .setValue(destPublishedEvaluation, this.customUrlField.getText());
        PortalSettings.tokenAsPassword
                .setValue(destPublishedEvaluation, this.passwordButton.isSelected());
        // The logo is copied for the language the logo checkbox currently selects, or for the
        // canonical language.
        Language language = this.getLanguageFor(OnlineSettings.getSimpleLayoutLogoLanguage());
        OnlineSettings.logoWrapper.copyLogo(area, srcEditedEvaluation, language);
    }

    /**
     * Saves the text area that matches the given input for its current language and reports it.
     * Any other input is ignored. execute calls this once per text area, so one execute shows
     * three saved messages.
     */
    @Override
    public void markValid(TextInput t) {
        Language currentLanguage;
        if (this.welcomeMessageField.equals(t)) {
            currentLanguage = this.getLanguageFor(OnlineSettings.getSimpleLayoutWelcomeLanguage());
            this.saveWelcomeText(currentLanguage);
            this.showSavedMessage(currentLanguage);
        } else if (this.summaryMessageField.equals(t)) {
            currentLanguage =
                    this.getLanguageFor(OnlineSettings.getSimpleLayoutSummaryLanguage());
            this.saveSummaryText(currentLanguage);
            this.showSavedMessage(currentLanguage);
        } else if (this.thankYouMessageField.equals(t)) {
            currentLanguage =
                    this.getLanguageFor(OnlineSettings.getSimpleLayoutThankYouLanguage());
            this.saveThankYouText(currentLanguage);
            this.showSavedMessage(currentLanguage);
        }
    }

    /**
     * Returns the panel's selected language only when the panel exists and the checkbox for the
     * given key is ticked; otherwise Language.CANONICAL_LANGUAGE.
     */
    Language getLanguageFor(String languageSelectorKey) {
        return this.languagePanel != null && this.languagePanel.isCheckBoxSelected(languageSelectorKey)
                ? this.languagePanel.getSelectedLanguage()
                : Language.CANONICAL_LANGUAGE;
    }

    @Override
    public void execute() {
        this.applyLinkSettings();
        this.saveOnlineTitle();
        this.saveSettings(this.getEvaluation());
        this.markValid(this.welcomeMessageField);
        this.markValid(this.summaryMessageField);
        this.markValid(this.thankYouMessageField);
    }

    void saveWelcomeText(Language targetLanguage) {
        OnlineSettings.setWelcomeText(
                this.welcomeMessageField.getText(), targetLanguage, this.getEvaluation());
    }

    void saveThankYouText(Language targetLanguage) {
        OnlineSettings.setThankYouText(
                this.thankYouMessageField.getText(), targetLanguage, this.getEvaluation());
    }

    private void saveSummaryText(Language targetLanguage) {
        OnlineSettings.setSummaryMessage(
                this.summaryMessageField.getText(), targetLanguage, this.getEvaluation());
    }

    void setChangeListener(ActionListener listener) {
        this.changeListener = listener;
    }
}
