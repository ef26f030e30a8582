package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

/**
 * Editor for the portal error page; it offers the "error" placeholder and backups of the custom
 * HTML.
 */
public class ErrorPage extends CustomPageEditor
{

    @Override
    protected String getPageId()
    {
        return "ErrorPage";
    }

    @Override
    protected String getHelpText()
    {
        return HtmlTags.wrapH2("Variablen") + HtmlTags.wrapH4(Messages.getString("generic.usablevariables")) + SettingSupport.buildHtml(new String[]{"error"});
    }

    @Override
    String getCoordHelpText()
    {
        // The default project gets different help text.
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
    protected boolean isBackupRestorable()
    {
        Evaluation evaluation = getEvaluation();
        // Restorable only when the simple error layout is off and a non-empty backup exists.
        return !OnlineSettings.isSimpleLayoutErrorPage(evaluation) && CustomHtmlBackup.hasErrorPageBackup(evaluation) && !Stuff.isNullOrEmpty(
                CustomHtmlBackup.getErrorPage(evaluation));
    }

    @Override
    protected boolean hasBackup()
    {
        Evaluation evaluation = getEvaluation();
        return CustomHtmlBackup.hasErrorPageBackup(evaluation) && !Stuff.isNullOrEmpty(CustomHtmlBackup
                                                                                   .getErrorPage(
                                                                                           evaluation));
    }

    @Override
    protected String getBackupText()
    {
        return CustomHtmlBackup.getErrorPage(getEvaluation());
    }

    @Override
    protected void backupCurrent()
    {
        CustomHtmlBackup.backupErrorPage(getEvaluation());
    }

    @Override
    protected String getTitleText()
    {
        return Messages.getString("questorpro.errorpageview.ti");
    }

    @Override
    public String getTabName()
    {
        return Messages.getString("questorpro.errorpageview.bt");
    }

    @Override
    public String getSectionId()
    {
        return "error";
    }

    @Override
    public String getTooltip()
    {
        return Messages.getString("questorpro.errorpageview.ti");
    }

    @Override
    protected String getExampleText()
    {
        // The example URL points at this evaluation's error page with an example message key.
        return PortalUrls.ERROR.build(getBaseUrl(), getEvaluation().getIdentifier(), "errorMsg.example");
    }

    @Override
    protected void applyOptions(Evaluation evaluation, boolean custom)
    {
        languageSelector.initialize(evaluation, OnlineSettings.getComplexErrorHtmlLanguage(evaluation), OnlineSettings.isComplexUseErrorHtmlLanguage(evaluation));
        languageSelector.setEnabled(custom);
    }

    @Override
    protected void saveToSettings()
    {
        Evaluation evaluation = getEvaluation();
        OnlineSettings.setComplexErrorHtmlLanguage(evaluation, languageSelector.getSelectedLanguage());
        OnlineSettings.setComplexUseErrorHtmlLanguage(evaluation, !languageSelector.isNoLanguageSelected());
        // The language settings are written before the base save.
        super.saveToSettings();
    }

    @Override
    protected String getPageBody(Language language)
    {
        return PageTemplates.getErrorPageBody(getEvaluation(), language);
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
    protected String getHelpLabel()
    {
        return Messages.getString("questorpro.errorpageview.help");
    }
}
