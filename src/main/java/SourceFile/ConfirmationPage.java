/*
 * Edits the custom confirmation page, whose body holds the thank-you text, through
 * CustomPageEditor's page key, backup and language hooks. The backup hooks read and dismiss a
 * stored confirm backup through BackupSettings. processText fills the thankYouMessage placeholder
 * for the current language. The language selector is loaded from and written back to
 * OnlineSettings. showUrlWarnings runs on reload and from the static create: it checks each
 * overridden confirm layout for the summary and download-summary variables against their settings
 * and shows one note dialog listing every mismatch.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

public class ConfirmationPage extends CustomPageEditor
{

    @Override
    protected String isShowErrorDialog()
    {
        return Messages.getString("questorpro.confirmpageview.ti");
    }

    @Override
    public String getFinishError()
    {
        return Messages.getString("questorpro.confirmpageview.bt");
    }

    @Override
    public String getAction()
    {
        return Messages.getString("questorpro.confirmpageview.ti");
    }

    @Override
    protected boolean isBackupPending()
    {
        Evaluation evaluation = getEvaluation();
        // Pending differs from detected only by also requiring that the simple confirm layout is
        // not in use, so a backup under the simple layout is detected but not pending.
        return !OnlineSettings.isSimpleLayoutQuestorConfirm(evaluation) && BackupSettings.hasConfirmBackup(evaluation) && !Stuff.isNullOrEmpty(
                BackupSettings.getConfirm(evaluation));
    }

    @Override
    protected boolean isBackupDetected()
    {
        Evaluation evaluation = getEvaluation();
        return BackupSettings.hasConfirmBackup(evaluation) && !Stuff.isNullOrEmpty(BackupSettings
                                                                                 .getConfirm(
                                                                                         evaluation));
    }

    @Override
    protected String getBackupText()
    {
        return BackupSettings.getConfirm(getEvaluation());
    }

    @Override
    protected void onBackupDismissed()
    {
        BackupSettings.backupConfirm(getEvaluation());
    }



    @Override
    public void reload()
    {
        super.reload();
        // Runs after the base reload, so the URL mismatches are reported every time the page is
        // reloaded.
        showUrlWarnings(getEvaluation());
    }

    /**
     * The URL checks that a reload of the questionnaire pages runs, see
     * {@link #showUrlWarnings(Evaluation)}.
     */
    public static void create(Evaluation eval)
    {
        showUrlWarnings(eval);
    }

    public static void showUrlWarnings(Evaluation eval)
    {
        // Under simple settings or the simple confirm layout no custom layout text is checked, so
        // no dialog can appear.
        if (OnlineSettings.isSimpleSettingsUsed(eval) || OnlineSettings.isSimpleLayoutQuestorConfirm(eval))
        {
            return;
        }
        // Translations are checked only when the feature is allowed and the confirm HTML uses a
        // language set; otherwise only the canonical language is checked.
        boolean areTranslationsRelevant = Initializer
                .isFeatureAllowed(Feature.QUESTIONNAIRE_I18N) && OnlineSettings.isComplexUseConfirmHtmlLanguage(eval);
        Set<Language> langs = new HashSet<>();
        if (!areTranslationsRelevant)
        {
            langs.add(Language.CANONICAL_LANGUAGE);
        }
        else
        {
            langs.addAll(eval.getLanguages());
        }
        // New check objects are made on each call because each collects languages in its own
        // lists. The download check is switched off when the PDF receipt feature is not allowed,
        // and then it records nothing.
        List<UrlSettingCheck> checks = List.of(
                new UrlSettingCheck("summary", PortalSettings.showReceiptPrint, "questorpro.confirmpageview.info.wrong.summaryurl.setting", "questorpro.confirmpageview.info.missing.summaryurl"),
                new UrlSettingCheck("downloadsummary", PdfReceiptSettings.showReceiptLink, "questorpro.confirmpageview.info.wrong.downloadurl.setting", "questorpro.confirmpageview.info.missing.summary.downloadurl", Initializer.isFeatureAllowed(Feature.PDF_RECEIPT))
        );
        for (Language lang : langs)
        {
            // Languages whose confirm layout is not overridden are skipped and never produce a
            // warning.
            if (!OnlineSettings.isConfirmLayoutOverridden(eval, lang))
            {
                continue;
            }
            String text = OnlineSettings.getConfirmLayout(eval, lang);

            for (UrlSettingCheck urlSettingValue : checks)
            {
                urlSettingValue.record(eval, lang, text);
            }
        }
        String message = "";
        // Decided before formatting because list markup is used only for two or more issues. For
        // example, one wrong summary message plus one missing download message counts 2, so both
        // become list items.
        boolean isList = hasMultipleIssues(checks);
        for (UrlSettingCheck urlSettingValue : checks)
        {
            if (!Stuff.isNullOrEmpty(urlSettingValue.getWrongMessage()))
            {
                message += formatIssue(urlSettingValue.getWrongMessage(), isList);
            }
            if (!Stuff.isNullOrEmpty(urlSettingValue.getMissingMessage()))
            {
                message += formatIssue(urlSettingValue.getMissingMessage(), isList);
            }
        }

        if (!Stuff.isNullOrEmpty(message))
        {
            // A single issue is wrapped in HTML without list markup.
            String finalMessage = isList ? HtmlTags.wrapHtml(HtmlTags.wrapUnorderedList(message)) : HtmlTags
                    .wrapHtml(message);

            ComponentFactory.showTitledDialog(Messages.getString("generic.note"), finalMessage);
        }
    }

    /**
     * Counts the non-empty wrong and missing messages over all checks; each check adds 0, 1 or 2.
     */
    private static boolean hasMultipleIssues(List<UrlSettingCheck> checks)
    {
        int counter = 0;
        for (UrlSettingCheck check : checks)
        {
            if (!Stuff.isNullOrEmpty(check.getWrongMessage()))
            {
                counter++;
            }
            if (!Stuff.isNullOrEmpty(check.getMissingMessage()))
            {
                counter++;
            }
        }
        return counter > 1;
    }

    private static String formatIssue(String strings, boolean isList)
    {
        return isList ? HtmlTags.wrapListItem(strings) : strings;
    }

    /**
     * Builds the language part of a warning: the display names, comma-separated, inside the
     * missing.language message. If the first language is the canonical one it returns an empty
     * string, which happens when only the canonical language was checked. The list must not be
     * empty, because get(0) throws on an empty list; UrlSettingCheck calls this only with a
     * non-empty list.
     */
    static String missingLanguageMessage(List<Language> langs)
    {
        String message = "";
        if (!langs.get(0).equals(Language.CANONICAL_LANGUAGE))
        {
            boolean first = true;
            for (Language lang : langs)
            {
                // The first name gets no separator and each later one is preceded by ", ", so two
                // languages A and B give "A, B".
                message += (first ? "" : ", ") + lang.getDisplayName(Messages.getLocale2());
                first = false;
            }
            message = Messages.getString("questorpro.confirmpageview.info.missing.language", message);
        }
        return message;
    }

    @Override
    protected String getPageKey()
    {
        return "QuestorConfirm";
    }

    @Override
    protected String getHelpText()
    {
        return BasicSettingsPanel.getThankYouHelpText(false);
    }

    @Override
    protected String processText(String body)
    {
        Language language = getCurrentLanguage();
        // Only the thankYouMessage placeholder is replaced, using the thank-you text for the
        // language currently selected in the editor.
        return Stuff.replacePlaceholder(body, "thankYouMessage", OnlineSettings.getThankYouText(getEvaluation(), language));
    }

    @Override
    protected String getFallbackText(Language language)
    {
        // Uses the raw thank-you text for the given language, not the current one, converted to
        // HTML by MarkupFormatter.
        return MarkupFormatter.toFormattedHtml(OnlineSettings.getRawThankYouText(getEvaluation(), language));
    }

    @Override
    protected boolean isOnlineUrlEnabled()
    {
        // This page has no online URL of its own, so no URL field or button is shown.
        return false;
    }

    @Override
    protected String getOnlineUrl()
    {
        // No URL, which matches isOnlineUrlEnabled returning false.
        return null;
    }

    @Override
    protected void onStateChanged(Evaluation evaluation, boolean currentlyCustomized)
    {
        // The selector is reloaded from the stored confirm language settings and can be changed
        // only while the page is customized.
        languageSelector.initialize(evaluation, OnlineSettings.getComplexConfirmHtmlLanguage(evaluation), OnlineSettings.isComplexUseConfirmHtmlLanguage
                (evaluation));
        languageSelector.setEnabled(currentlyCustomized);
    }

    @Override
    public String getIconName()
    {
        return "completion";
    }

    @Override
    protected void onLanguageSetChanged()
    {
        Evaluation evaluation = getEvaluation();
        // Stores the selection back; the use flag is set exactly when some language is selected.
        OnlineSettings.setComplexConfirmHtmlLanguage(evaluation, languageSelector.getSelectedLanguage());
        OnlineSettings.setComplexUseConfirmHtmlLanguage(evaluation, !languageSelector.isNoLanguageSelected());
    }

    @Override
    protected void addExtraBottom(JPanel panel)
    {

    }
}
