/*
 * Edits the custom error page, identified by the page key ErrorPage within CustomPageEditor. The
 * backup hooks read and dismiss an error page backup through BackupSettings. The help text lists
 * the error variable, and the fallback is DefaultTexts' error page body for the evaluation and
 * language. A language selection is written to OnlineSettings' error HTML language settings and
 * then passed on to the base class. The preview URL is built for the current language with an
 * example error message key.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

public class ErrorPage extends CustomPageEditor
{

    @Override
    protected String getPageKey()
    {
        return "ErrorPage";
    }

    @Override
    protected String getHelpText()
    {
        // The help lists a single variable, error, as HTML built by SettingSupport.
        return HtmlTags.wrapH2("Variablen") + HtmlTags.wrapH4(Messages.getString("generic.usablevariables")) + SettingSupport.buildHtml(new String[]{"error"});
    }

    @Override
    String getUseCustomHelpText()
    {
        // The default project gets the coord help text and every other project gets the normal
        // one.
        if (Application.isDefaultProject())
        {
            return Messages.getString("questorpro.customportalpageview.usecustom.error.help.coord");
        }
        else
        {
            return Messages.getString("questorpro.customportalpageview.usecustom.error.help");
        }
    }

    @Override
    protected boolean isBackupPending()
    {
        Evaluation evaluation = getEvaluation();
        // A backup counts as pending only while the simple error page layout is off;
        // isBackupDetected ignores the layout.
        return !OnlineSettings.isSimpleLayoutErrorPage(evaluation) && BackupSettings.hasErrorPageBackup(evaluation) && !Stuff.isNullOrEmpty(
                BackupSettings.getErrorPage(evaluation));
    }

    @Override
    protected boolean isBackupDetected()
    {
        Evaluation evaluation = getEvaluation();
        return BackupSettings.hasErrorPageBackup(evaluation) && !Stuff.isNullOrEmpty(BackupSettings
                                                                                   .getErrorPage(
                                                                                           evaluation));
    }

    @Override
    protected String getBackupText()
    {
        return BackupSettings.getErrorPage(getEvaluation());
    }

    @Override
    protected void onBackupDismissed()
    {
        BackupSettings.backupErrorPage(getEvaluation());
    }

    @Override
    protected String isShowErrorDialog()
    {
        return Messages.getString("questorpro.errorpageview.ti");
    }

    @Override
    public String getFinishError()
    {
        return Messages.getString("questorpro.errorpageview.bt");
    }

    @Override
    public String getIconName()
    {
        return "error";
    }

    @Override
    public String getAction()
    {
        return Messages.getString("questorpro.errorpageview.ti");
    }

    @Override
    protected String getOnlineUrl()
    {
        // Built from the current editor language, the evaluation identifier and the
        // errorMsg.example key, so the preview shows an example error.
        return PortalUrls.ERROR.build(getCurrentLanguage(), getEvaluation().getIdentifier(), "errorMsg.example");
    }

    @Override
    protected void onStateChanged(Evaluation evaluation, boolean custom)
    {
        languageSelector.initialize(evaluation, OnlineSettings.getComplexErrorHtmlLanguage(evaluation), OnlineSettings.isComplexUseErrorHtmlLanguage(evaluation));
        languageSelector.setEnabled(custom);
    }

    @Override
    protected void onLanguageSetChanged()
    {
        Evaluation evaluation = getEvaluation();
        OnlineSettings.setComplexErrorHtmlLanguage(evaluation, languageSelector.getSelectedLanguage());
        OnlineSettings.setComplexUseErrorHtmlLanguage(evaluation, !languageSelector.isNoLanguageSelected());
        // Called after the settings are written, so the base class sees the new language choice.
        super.onLanguageSetChanged();
    }

    @Override
    protected String getFallbackText(Language language)
    {
        // The fallback depends on both the evaluation and the requested language.
        return DefaultTexts.getErrorPageBody(getEvaluation(), language);
    }

    @Override
    protected String getResetText(Language language)
    {
        return Messages.getString("questorpro.customportalpageview.custom.reset.text", language.getDisplayName());
    }

    @Override
    protected String getResetAllText()
    {
        return Messages.getString("questorpro.customportalpageview.custom.reset.text.all");
    }

    @Override
    protected String getHeaderText()
    {
        return Messages.getString("questorpro.errorpageview.help");
    }
}
