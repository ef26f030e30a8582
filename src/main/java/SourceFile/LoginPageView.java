/*
 * Edits the custom HTML body of the portal login page for each language, adding an always-show
 * checkbox, help on usable variables and handling of a stored login backup. The superclass drives
 * the editing flow. This class supplies the page key, default body and online URL, and writes the
 * language choice and checkbox state into OnlineSettings for the current evaluation.
 * addExtraBottom creates alwaysShow, so it must run before refresh, onCustomToggled or
 * applyLanguage touch the checkbox.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class LoginPageView extends CustomPageEditor {
    protected ListenedCheckBox alwaysShow;

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("questorpro.loginpageview.ti");
    }

    @Override
    public String getFinishError() {
        return Messages.getString("questorpro.loginpageview.ti");
    }

    @Override
    public String getAction() {
        return Messages.getString("questorpro.loginpageview.ti");
    }

    @Override
    public String getIconName() {
        return "login";
    }

    @Override
    protected String getPageKey() {
        return "QuestorLogin";
    }

    /**
     * The portal's login page, in the language being edited.
     */
    @Override
    protected String getOnlineUrl() {
        return PortalUrls.LOGIN.build(getCurrentLanguage());
    }

    @Override
    protected String getHelpText() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Messages.getString("questorpro.loginpageview.custom.he"));
        stringBuilder.append("<br/>");
        // The formatting message is passed as an argument into the rules message, so it appears
        // inside that text.
        stringBuilder.append(Messages.getString("questorpro.loginpageview.he.note.rules", Messages.getString("questorpro.loginpageview.he.formatting")));
        stringBuilder.append("<br/>");
        stringBuilder.append(HtmlTags.wrapH2("Variablen"));
        stringBuilder.append(HtmlTags.wrapH4(Messages.getString("generic.usablevariables")));

        final List<String> p = new ArrayList<>();
        p.add("logintoken");
        p.add("loginsubmit");
        // languagelinks is listed only when QUESTIONNAIRE_I18N is allowed; otherwise the help
        // names just logintoken and loginsubmit.
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N))
            p.add("languagelinks");
        stringBuilder.append(SettingSupport.buildHtml(p));

        stringBuilder.append(HtmlTags.wrapH2("Seitentitel"));
        stringBuilder.append("Der Titel der Login-/Willkommensseite ist einstellbar in der Sicht \"Portaltexte\"");

        return stringBuilder.toString();
    }

    @Override
    public void refresh() {
        super.refresh();
        // The checkbox shows the stored setting, but it is enabled only when DefaultTexts reports
        // the login page as available for this evaluation.
        alwaysShow.setSelected(OnlineSettings.isCustomLayoutLoginAlwaysShow(getEvaluation()));
        alwaysShow.setEnabled(DefaultTexts.isPageAvailable(getPageKey(), getEvaluation()));
    }

    @Override
    protected void onCustomToggled() {
        super.onCustomToggled();
        // Enables alwaysShow only while the custom layout checkbox is selected; a later refresh
        // sets it again from page availability.
        alwaysShow.setEnabled(useCustomCheckBox.isSelected());
    }

    @Override
    protected void applyLanguage(final Language language) {
        super.applyLanguage(language);
        // Runs after the superclass has applied the language, and the always-show flag is stored
        // whatever language is selected.
        OnlineSettings.setCustomLayoutLoginAlwaysShow(getEvaluation(), alwaysShow.isSelected());
    }

    @Override
    protected void addExtraBottom(final JPanel panel) {
        alwaysShow = new ListenedCheckBox(Messages.getString("questorpro.customloginpageview.alwaysshow.ti"), null);
        // split(3) lets the checkbox and its usage button share one cell; wrap() after the button
        // starts a new row.
        panel.add(alwaysShow, new CC().split(3));
        panel.add(ComponentFactory.createUsageButton(Messages.getString("questorpro.customloginpageview.alwaysshow.ti"),
                Messages.getString("questorpro.customloginpageview.alwaysshow.he", Messages.getString("questorpro.customportalpageview.usecustom.ti"),
                        Messages.getString("questorpro.customloginpageview.alwaysshow.ti"))), new CC().wrap());
    }

    @Override
    protected boolean isBackupPending() {
        final Evaluation settings = getEvaluation();
        // Pending needs the simple login layout off and a non-blank login backup; isBackupDetected
        // drops the layout condition. Example: with the simple layout on and a stored backup,
        // pending is false but detected is true.
        return !OnlineSettings.isSimpleLayoutQuestorLogin(settings) && BackupSettings.hasLoginBackup(settings) && !Stuff.isBlank(BackupSettings.getLogin(settings));
    }

    @Override
    protected boolean isBackupDetected() {
        final Evaluation settings = getEvaluation();
        return BackupSettings.hasLoginBackup(settings) && !Stuff.isBlank(BackupSettings.getLogin(settings));
    }

    @Override
    protected String getBackupText() {
        return BackupSettings.getLogin(getEvaluation());
    }


    @Override
    protected void onBackupDismissed() {
        final Evaluation settings = getEvaluation();
        BackupSettings.backupLogin(settings);
    }

    @Override
    protected String processText(final String body) {
        final Language language = getCurrentLanguage();
        String rawWelcomeText = OnlineSettings.getWelcomeText(getEvaluation(), language);
        // The welcomeMessage variable in the body is filled with the evaluation's welcome text for
        // the language being edited.
        return Stuff.replaceVariable(body, "welcomeMessage", rawWelcomeText);
    }

    protected boolean canEdit() {
        return false;
    }

    protected String getFormatErrorTitle() {
        return null;
    }

    @Override
    protected void onStateChanged(final Evaluation project, final boolean i18n) {
        // The selector is loaded from the stored login language and its use flag; it can be
        // changed only when i18n is true.
        languageSelector.initialize(project, OnlineSettings.getComplexLoginHtmlLanguage(project), OnlineSettings.isComplexUseLoginHtmlLanguage(project));
        languageSelector.setEnabled(i18n);
    }


    @Override
    protected void onLanguageSetChanged() {
        final Evaluation settings = getEvaluation();
        // The language settings are written before super.onLanguageSetChanged(), so the superclass
        // runs with the new values already set. The language setting is used only when the
        // selector is not set to all languages.
        OnlineSettings.setComplexLoginHtmlLanguage(settings, languageSelector.getSelectedLanguage());
        OnlineSettings.setComplexUseLoginHtmlLanguage(settings, !languageSelector.isNoLanguageSelected());
        super.onLanguageSetChanged();
    }

    protected String getDefaultMessage(final Language customLayoutUseLanguage) {
        // The language argument is not used, so every language starts from the same default login
        // body.
        return DefaultTexts.getLoginPageBody();
    }

}
