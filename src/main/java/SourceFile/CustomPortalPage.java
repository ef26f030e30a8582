/*
 * Error page editor bound to the published evaluations of the root area, with reset texts from the
 * coord message keys. It has no backups and uses DefaultTexts' error block as both default and
 * fallback text. It keeps the error page translations in OnlineSettings in step with the editor:
 * showing a fallback stores it as the only translation, while applying the canonical language with
 * overrides, applying any language without overrides, or turning custom off clears them. Every
 * language is allowed.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.HashMap;
import java.util.Map;

public class CustomPortalPage extends ErrorPage
{

    /**
     * Fixed at construction and returned by getEvaluation, so the page always works on the
     * evaluation set that existed then.
     */
    private final Evaluation evaluation;

    public CustomPortalPage()
    {
        evaluation = Area2.getRoot().getPublishedEvaluations();
    }

    @Override
    protected boolean isBackupPending()
    {
        return false;
    }

    @Override
    protected boolean isBackupDetected()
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
    protected void onBackupDismissed()
    {

    }

    @Override
    protected Evaluation getEvaluation()
    {
        return evaluation;
    }

    @Override
    protected void onStateChanged(Evaluation evaluation, boolean enabled)
    {
        // Same selector setup as ErrorPage, reading the error HTML language settings of the held
        // evaluation.
        languageSelector.initialize(evaluation, OnlineSettings.getComplexErrorHtmlLanguage(evaluation), OnlineSettings.isComplexUseErrorHtmlLanguage(evaluation));
        languageSelector.setEnabled(enabled);
    }

    @Override
    protected void onLanguageSetChanged()
    {
        Evaluation evaluation = getEvaluation();
        OnlineSettings.setComplexErrorHtmlLanguage(evaluation, languageSelector.getSelectedLanguage());
        OnlineSettings.setComplexUseErrorHtmlLanguage(evaluation, !languageSelector.isNoLanguageSelected());
    }

    @Override
    protected String getFallbackText(Language language)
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
    protected void showFallbackText(Language lang)
    {
        // A one-entry map holding only the error block for this language, passed to OnlineSettings
        // before the base class shows the fallback.
        Map<Language, String> translations = new HashMap<>(1);
        translations.put(lang, DefaultTexts.getErrorBlock());
        OnlineSettings.setErrorPageTranslations(translations);
        super.showFallbackText(lang);
    }

    @Override
    protected void applyLanguage(Language lang)
    {
        // Checked before super.applyLanguage, which can change whether the page is available.
        boolean hasOverrides = DefaultTexts.isPageAvailable(getPageKey(), getEvaluation());
        // With existing overrides only confirming the canonical language clears the translations,
        // and this happens before the base apply.
        if (hasOverrides && lang == Language.CANONICAL_LANGUAGE)
        {
            OnlineSettings.setErrorPageTranslations((Map<Language, String>) null);
        }
        super.applyLanguage(lang);
        // Without overrides the translations are cleared after the base apply.
        if (!hasOverrides)
        {
            OnlineSettings.setErrorPageTranslations((Map<Language, String>) null);
        }
    }

    @Override
    protected void onCustomToggled()
    {
        super.onCustomToggled();
        // Translations are dropped when the toggle leaves the custom page unused.
        if (!useCustomCheckBox.isSelected())
        {
            OnlineSettings.setErrorPageTranslations((Map<Language, String>) null);
        }
    }

    @Override
    protected boolean isAllLanguagesAllowed()
    {
        return true;
    }
}
