package SourceFile;

import de.talvano.common.Language;

import java.util.HashMap;
import java.util.Map;

/**
 * Error page editor for the published evaluations of the root area; backups are turned off.
 */
public class CustomPortalPage extends ErrorPage
{

    private final Evaluation evaluation;

    public CustomPortalPage()
    {
        // Resolved once at construction and not looked up again later.
        evaluation = Area2.getRoot().getPublishedEvaluations();
    }

    @Override
    protected boolean isBackupRestorable()
    {
        return false;
    }

    @Override
    protected boolean hasBackup()
    {
        return false;
    }

    @Override
    protected String getDefaultText(Language lang)
    {
        return DefaultTexts.getErrorBlock();
    }

    @Override
    protected String getBackupText()
    {
        return null;
    }

    @Override
    protected void backupCurrent()
    {

    }

    @Override
    protected Evaluation getEvaluation()
    {
        return evaluation;
    }

    @Override
    protected void applyOptions(Evaluation evaluation, boolean enabled)
    {
        languageSelector.initialize(evaluation, OnlineSettings.getComplexErrorHtmlLanguage(evaluation), OnlineSettings.isComplexUseErrorHtmlLanguage(evaluation));
        languageSelector.setEnabled(enabled);
    }

    @Override
    protected void saveToSettings()
    {
        Evaluation evaluation = getEvaluation();
        OnlineSettings.setComplexErrorHtmlLanguage(evaluation, languageSelector.getSelectedLanguage());
        OnlineSettings.setComplexUseErrorHtmlLanguage(evaluation, !languageSelector.isNoLanguageSelected());
    }

    @Override
    protected String getPageBody(Language language)
    {
        return DefaultTexts.getErrorBlock();
    }

    @Override
    protected String getResetText(Language language)
    {
        return Messages.getString("questorpro.customportalpageview.custom.reset.coord.text", language.getDisplayName());
    }

    @Override
    protected String getResetAllText()
    {
        return Messages.getString("questorpro.customportalpageview.custom.reset.coord.text.all");
    }

    @Override
    protected void resetLanguage(Language lang)
    {
        // Saves the language's error block as its translation before the base reset runs.
        Map<Language, String> translations = new HashMap<>(1);
        translations.put(lang, DefaultTexts.getErrorBlock());
        OnlineSettings.setErrorPageTranslations(translations);
        super.resetLanguage(lang);
    }

    @Override
    protected void confirmLanguage(Language lang)
    {
        // Checked before super.confirmLanguage, which can change whether the page is available.
        boolean hasOverrides = DefaultTexts.isPageAvailable(getPageId(), getEvaluation());
        // With existing overrides only confirming the canonical language clears the translations,
        // and this happens before the base confirm.
        if (hasOverrides && lang == Language.CANONICAL_LANGUAGE)
        {
            OnlineSettings.setErrorPageTranslations((Map<Language, String>) null);
        }
        super.confirmLanguage(lang);
        // Without overrides the translations are cleared after the base confirm.
        if (!hasOverrides)
        {
            OnlineSettings.setErrorPageTranslations((Map<Language, String>) null);
        }
    }

    @Override
    protected void onReset()
    {
        super.onReset();
        // Translations are dropped when the reset leaves the custom page unused.
        if (!useCustomCheckBox.isSelected())
        {
            OnlineSettings.setErrorPageTranslations((Map<Language, String>) null);
        }
    }

    @Override
    protected boolean isTranslatable()
    {
        return true;
    }
}
