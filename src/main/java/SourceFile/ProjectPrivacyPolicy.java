/*
 * Binds the mandatory statement page to the current project's privacy policy. Every value goes
 * through PrivacyPolicySettings.getInstance(), fetched on each call, for Application.getProject()
 * and the given language: title, content and external URL map to answer text, extra text and
 * question text. The same-for-all choice is kept in the answer flag and the own-or-external choice
 * in the question flag, which isCoordinated reads back. The public address is the portal's data
 * protection address for the current evaluation.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import org.jetbrains.annotations.NotNull;

/**
 * Privacy policy page of the current project. Unlike {@link PrivacyPolicySection} it offers the
 * coordination's policy as a choice; the values are stored on the project's area.
 */
public class ProjectPrivacyPolicy extends MandatoryStatementPage {

    @Override
    Evaluation getHtmlErrorMessage() {
        return Evaluation.getCurrent();
    }

    @Override
    protected String getPageName() {
        return "Datenschutzerkl\u00e4rung";
    }

    @Override
    boolean hasInheritOption() {
        return true;
    }

    @Override
    boolean isUrlEnabled() {
        return true;
    }

    @Override
    boolean showExternalLink() {
        return true;
    }

    @Override
    String getTooltip(Language language) {
        // No tooltip is given in any language.
        return null;
    }

    @Override
    protected String getUrlText(Language language) {
        // Built for the given language and the current evaluation's key, then turned into text.
        return Stuff.toText(PortalUrls.DATA_PROTECTION.getUrl(
                language, Evaluation.getCurrent().getKey()));
    }

    @Override
    String getTitleValue(Language language) {
        return PrivacyPolicySettings.getInstance().getAnswerText(Application.getProject(), language);
    }

    @Override
    String getContentValue(Language language) {
        return PrivacyPolicySettings.getInstance().getExtraText(Application.getProject(), language);
    }

    @Override
    boolean isCoordinated() {
        // The project's own policy; without it the coordination's policy applies.
        return PrivacyPolicySettings.getInstance().isQuestionEnabled(Application.getProject());
    }

    @Override
    void setTitleValue(Language language, String value) {
        PrivacyPolicySettings.getInstance().setAnswerText(Application.getProject(), language, value);
    }

    @Override
    void setContentValue(Language language, String value) {
        PrivacyPolicySettings.getInstance().setExtraText(Application.getProject(), language, value);
    }

    @Override
    void clearUrl() {
        // Clears the URL only for the current evaluation's languages.
        for (Language language : Evaluation.getCurrent().getLanguages()) {
            // Setting null per language touches only the current evaluation's languages; addresses
            // stored for other languages stay.
            PrivacyPolicySettings.getInstance().setQuestionText(Application.getProject(), language, null);
        }
    }

    @Override
    boolean isSameForAll() {
        return PrivacyPolicySettings.getInstance().getAnswerFlag(Application.getProject());
    }

    @Override
    void setSameForAll(boolean customised) {
        // Stored as the answer flag, which isSameForAll reads back.
        PrivacyPolicySettings.getInstance().setAnswerFlag(Application.getProject(), customised);
    }

    @Override
    @NotNull
    String getFirstRadioText() {
        return "Eigene Datenschutzerkl\u00e4rung verwenden";
    }

    @Override
    @NotNull
    String getThirdRadioText() {
        return "Datenschutzerkl\u00e4rung auf externer Seite";
    }

    @Override
    String getUrlValue(Language language) {
        return PrivacyPolicySettings.getInstance().getQuestionText(Application.getProject(), language);
    }

    @Override
    void setUrlValue(Language language, String value) {
        PrivacyPolicySettings.getInstance().setQuestionText(Application.getProject(), language, value);
    }

    @Override
    void setExternalEnabled(boolean customFlag) {
        // Own content or an external link both replace the coordination's policy.
        PrivacyPolicySettings.getInstance().setQuestionFlag(Application.getProject(), customFlag);
    }
}
