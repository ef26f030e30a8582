/*
 * Builds the portal options form, loads it from the settings in refresh and writes it back in
 * reload. Which sections exist depends on product flags from Initializer, the extensions switch,
 * dialog suppression, the static pictureLanguagesEnabled flag and a feature check. Fields of
 * absent sections stay null, so refresh and reload either check them or repeat the building
 * condition. The base URL and known contexts are saved by field callbacks, and the home text and
 * the localized extra text are saved in markValid. Brute-force settings and picture languages are
 * handled by their own section objects.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.configweb.style.WebStylesZensusKlops;

import java.awt.Component;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

/**
 * Options page for the portal settings.
 */
public class PortalOptionsPage extends TextFieldValidator {

    private GenericTextField baseUrlField;
    private GenericTextField basePathField;
    private GenericTextField contextsField;
    private ShortLinkPrefixToggle viewPanel;
    private TextArea baseUrlArea;
    private LocalizedTextEditor extraSection;
    private BruteForceProtectionSection bruteForceSection;
    private AutoSizeComboBox languageCombo;
    private RadioOption rangesRadio;
    private RadioOption tokenOnlyRadio;
    private ListenedCheckBox useBaseUrlCheckBox;
    @Nullable
    private ListenedCheckBox zensusCheckBox;
    @Nullable
    private GenericTextField zensusField;
    @Nullable
    private PictureLanguagesSection languageSection;
    private ListenedCheckBox contextsCheckBox;
    private CssEditDialog customCssPanel;

    /**
     * Static, so every instance shares it. It gates the sort order and start-page controls in
     * createContent, refresh and reload alike.
     */
    private static boolean pictureLanguagesEnabled;

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("portaloptions.ti");
    }

    @Override
    protected JComponent createContent() {
        ScrollablePanel result = new ScrollablePanel(new LC().wrapAfter(2));

        // The callback writes the field text straight to PortalUrls.setBaseUrl, and reload does
        // not save this value.
        baseUrlField = GuiFactory.createSizedField(50, () -> {
            PortalUrls.setBaseUrl(baseUrlField.getText());
        });
        // The callback switches which of the redirect path and the home text is editable.
        useBaseUrlCheckBox = GuiFactory.createOptionBox(OnlineSettings.homeUseRedirect.getLabel(),
                this::getHtmlErrorMessage);
        basePathField = GuiFactory.createSizedField2(50);
        bruteForceSection = new BruteForceProtectionSection();

        // The title field exists only for these two products, and refresh and reload skip it when
        // it is null.
        if (Initializer.isUnizensus() || Initializer.isQuestorPro()) {
            result.add(GuiFactory.createLabel2(PortalSettings.portalTitle.getLabel()));
            zensusField = GuiFactory.createSizedField2(50);
            result.add(zensusField, new CC().growX().pushX());
        }

        result.add(GuiFactory.createLabel2(Messages.getString("portaloptions.portalurl")));
        result.add(baseUrlField, new CC().growX().pushX());
        viewPanel = new ShortLinkPrefixToggle();
        // skip(1) leaves the label column empty, so the toggle and its button share the value
        // cell.
        result.add(viewPanel, new CC().skip(1).split(2));
        result.add(viewPanel.createButton());

        if (SwingHelpers.suppressDialogs()) {
            addKnownContextsSection(result);
        }

        // The combo offers the EvaluationSortOrder values, which are loaded from and saved to
        // PortalSettings.evalSorting on the project settings.
        if (pictureLanguagesEnabled) {
            languageCombo = GuiFactory.createActionBox(null);
            languageCombo.setItemArray(EvaluationSortOrder.values());
            result.add(GuiFactory.createLabel2(PortalSettings.evalSorting.getLabel()));
            result.add(languageCombo, new CC().pushX());

            rangesRadio = GuiFactory.createOptionField("Teilbereiche und Zeiträume");
            tokenOnlyRadio = GuiFactory.createOptionField("Nur Tokeneingabe");
            // The button group makes the two start-page options mutually exclusive.
            ButtonGroup group = new ButtonGroup();
            group.add(rangesRadio);
            group.add(tokenOnlyRadio);

            JPanel options = new ScrollablePanel();
            options.add(rangesRadio);
            options.add(tokenOnlyRadio);

            result.add(GuiFactory.createLabel2("Portalstartseite"));
            result.add(options, new CC().split(2));
            result.add(GuiFactory.createButton(PortalSettings.loginAsHome.getLabel(), PortalSettings.loginAsHome.getTooltip()),
                    new CC().tag("right"));

            extraSection = new LocalizedTextEditor();
            extraSection.buildPanel(result, this);
        }

        // zensusCheckBox holds the show-navigation setting and is created only when extensions are
        // enabled.
        if (Initializer.getExtensions().isEnabled()) {
            result.add(GuiFactory.createLabel2(PortalSettings.portalShowNavigation.getLabel()));
            zensusCheckBox = GuiFactory.createOptionBox(PortalSettings.portalShowNavigation
                    .getLabel());
            result.add(zensusCheckBox, new CC().growX().pushX());
        }

        if (Initializer.isQuestorPro()) {
            addQuestorSection(result);
        }

        if (Initializer.isUnizensus()) {
            result.add(GuiFactory.createLabel2("Zusätzliches CSS"));
            customCssPanel = new CssEditDialog();
            result.add(customCssPanel.getPanel(), new CC().split(2));
            result.add(GuiFactory.createButton("Zusätzliches CSS", CssEditDialog.INFO_HTML));
        }

        // The brute-force rows are always added last.
        bruteForceSection.addToPanel(result);

        return result;
    }

    private void getHtmlErrorMessage() {
        // When the box is checked the redirect path is editable and the home text is disabled;
        // when unchecked it is the reverse.
        boolean selected = useBaseUrlCheckBox.isSelected();
        baseUrlArea.setEnabled(!selected);
        basePathField.setEnabled(selected);
    }

    @Override
    public String getErrorMessage() {
        String message = super.getErrorMessage();

        if (message != null) {
            return message;
        }

        // A non-null message from the superclass wins. Otherwise, if confirmUncheck returns true,
        // a fixed non-null marker text is returned instead of null; its wording asks to keep the
        // view active without an error dialog.
        if (viewPanel.confirmUncheck()) {
            return "DO NOT DEACTIVATE VIEW BUT SHOW NO ERROR DIALOG EITHER";
        }

        return null;
    }

    private void addKnownContextsSection(ScrollablePanel result) {
        // The whole block requires Application.isAvailable(); otherwise contextsField and
        // contextsCheckBox stay null.
        if (Application.isAvailable()) {
            contextsField = GuiFactory.createSizedField(10, () -> {
                // Known contexts are saved by this callback on the current evaluation, not in
                // reload. The field is filled once here, not in refresh.
                ServerSettings.PORTAL_KNOWN_CONTEXTS.setValue(Evaluation.getCurrent(), contextsField.getText());
            });
            contextsField.setText(ServerSettings.PORTAL_KNOWN_CONTEXTS.getValue(Evaluation.getCurrent()));
            result.add(GuiFactory.createLabel2("Bekannte Kontexte (kommasepariert):"));
            result.add(contextsField, new CC().growX());
            contextsCheckBox = GuiFactory
                    .createOptionBox(PortalSettings.mediaQueryDebug.getLabel());
            result.add(contextsCheckBox, new CC().skip(1).split(2));
            result.add(
                    GuiFactory.createButton(PortalSettings.mediaQueryDebug.getLabel(), PortalSettings.mediaQueryDebug.getTooltip()));
        }
    }

    private void addQuestorSection(ScrollablePanel result) {
        result.add(GuiFactory.createLabel2(Messages.getString("questorpro.simplewebsettings.logo.ti")));

        // The section is created on every QuestorPro page, but its language panel only with the
        // i18n feature. Without that feature the section has no selector and its language calls do
        // nothing.
        languageSection = new PictureLanguagesSection();

        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            JComponent languageOptions = languageSection.createPanel();
            result.add(languageOptions, new CC().split(2));
        }

        result.add(languageSection);

        SwingHelpers.addHeading(result, "Optionen für den Aufruf der Basis-URL");
        result.add(useBaseUrlCheckBox, new CC().skip(1).split(2));
        result.add(GuiFactory.createButton(OnlineSettings.homeUseRedirect.getLabel(), OnlineSettings.homeUseRedirect.getTooltip()));
        result.add(GuiFactory.createLabel2(OnlineSettings.homeRedirectUrl.getLabel()));
        result.add(basePathField);

        result.add(GuiFactory.createLabel2(OnlineSettings.homeText.getLabel()), new CC().alignY("top"));
        // Starts with the setting's default text, which refresh replaces with the stored value.
        // Edits are saved in markValid, not in reload.
        baseUrlArea = createDefaultTextArea(OnlineSettings.homeText.getDefaultValue());
        result.add(GuiFactory.createScrollPane((Component) baseUrlArea), new CC().grow().spanX().push().split(2));
        result.add(
                GuiFactory.createButton(OnlineSettings.homeText.getLabel(), OnlineSettings.homeText.getTooltip()),
                new CC().alignY("top"));
    }

    @Override
    public String getFinishError() {
        return Messages.getString("portaloptions.catti");
    }

    @Override
    public String getTitleKey() {
        return Messages.getString("generic.change");
    }

    @Override
    public String getAction() {
        return Messages.getString("portaloptions.tt");
    }

    @Override
    public void refresh() {
        if (extraSection != null) {
            extraSection.refresh();
        }

        // Loads each present control from the settings, as the counterpart of reload.
        baseUrlField.setText(PortalUrls.getBaseUrl());

        if (zensusField != null) {
            zensusField.setText(PortalSettings.portalTitle.getValue(Evaluation.getCurrent()));
        }

        if (zensusCheckBox != null) {
            zensusCheckBox.setSelected(PortalSettings.portalShowNavigation.getValue(Evaluation.getCurrent()));
        }

        viewPanel.resetState();

        if (Initializer.isQuestorPro()) {
            // The checkbox is set before getHtmlErrorMessage runs, so the enabled states match the
            // loaded value.
            useBaseUrlCheckBox.setSelected(OnlineSettings.homeUseRedirect.getValue(Evaluation.getCurrent()));
            getHtmlErrorMessage();
            basePathField.setText(OnlineSettings.homeRedirectUrl.getValue(Evaluation.getCurrent()));
            baseUrlArea.setText(OnlineSettings.homeText.getValue(Evaluation.getCurrent()));
        }

        bruteForceSection.load();

        if (customCssPanel != null) {
            customCssPanel.setTextSilently(WebStylesZensusKlops.getCustomCss());
        }

        // The sort order comes from the project settings. loginAsHome true selects the token-only
        // option and false selects the ranges option.
        if (pictureLanguagesEnabled) {
            languageCombo.setSelectedItem(PortalSettings.evalSorting.getValue(Application
                    .getProject().getSettings()));

            boolean loginHome = PortalSettings.loginAsHome.getValue(Evaluation.getCurrent());
            tokenOnlyRadio.setSelected(loginHome);
            rangesRadio.setSelected(!loginHome);
        }

        if (contextsCheckBox != null) {
            contextsCheckBox.setSelected(PortalSettings.mediaQueryDebug.getValue(Evaluation.getCurrent()));
        }

        // Reloaded last, so its selector is filled before the logo is refreshed.
        if (languageSection != null) {
            languageSection.reload();
        }
    }

    @Override
    public void reload() {
        // Writes the form back into the settings, mostly on Evaluation.getCurrent(). Each optional
        // control is skipped under the same condition that decided whether it was built.
        if (zensusField != null) {
            PortalSettings.portalTitle.setValue(Evaluation.getCurrent(), zensusField.getText());
        }

        if (zensusCheckBox != null) {
            PortalSettings.portalShowNavigation.setValue(Evaluation.getCurrent(), zensusCheckBox.isSelected());
        }

        if (Initializer.isQuestorPro()) {
            OnlineSettings.homeUseRedirect.setValue(Evaluation.getCurrent(), useBaseUrlCheckBox.isSelected());
            OnlineSettings.homeRedirectUrl.setValue(Evaluation.getCurrent(), basePathField.getText());
        }

        // viewPanel saves its own state, and refresh resets it with resetState.
        viewPanel.applyState();

        if (pictureLanguagesEnabled) {
            // With no selected item, EvaluationSortOrder.defaultOrder() is saved.
            PortalSettings.evalSorting.setValue(Application.getProject().getSettings(),
                    (EvaluationSortOrder) Objects.requireNonNullElse(languageCombo.getSelectedItem(),
                            EvaluationSortOrder.defaultOrder()));
            // Saves true when token-only is chosen, matching how refresh reads it.
            PortalSettings.loginAsHome.setValue(Evaluation.getCurrent(), tokenOnlyRadio.isSelected());
        }

        bruteForceSection.save();

        if (languageSection != null) {
            languageSection.commit();
        }

        if (contextsCheckBox != null) {
            PortalSettings.mediaQueryDebug.setValue(Evaluation.getCurrent(), contextsCheckBox.isSelected());
        }
    }

    @Override
    public String getIconName() {
        return "basic_settings";
    }

    public static String translate(AccessToken token, Integer filter) {
        // Resolves the shortlink URL for the token and filter with no language given.
        return ShortlinkService.resolveShortlinkUrl(token, filter, (Language) null);
    }

    public static ShortlinkTarget getUrlErrorTitle() {
        // QuestorPro uses the login shortlink target; other products use the zensus shortlink
        // target.
        return Initializer.isQuestorPro() ? ShortlinkTarget.QUESTOR_LOGIN : ShortlinkTarget.ZENSUS_SHORTLINK;
    }

    @Override
    public void markValid(TextInput input) {
        // Called for a validated input; null is ignored. The home text and the localized extra
        // text are saved here because reload does not save them.
        if (input == null) {
            return;
        }

        if (input.equals(baseUrlArea)) {
            OnlineSettings.homeText.setValue(Evaluation.getCurrent(), input.getText());
        }

        if (extraSection != null && extraSection.isEditorComponent(input)) {
            extraSection.saveText();
        }
    }
}
