/*
 * Binds the imprint page to the current project's imprint: every title, content and link read or
 * write goes through LegalNoticeSettings for Application.getProject() and the given language. The
 * own-imprint choice maps to the own-notice flag, and the same-for-all choice to the all-languages
 * flag. The public address is the portal's imprint address for the current evaluation, and the
 * page is always shown with an inherit option and a link field.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import org.jetbrains.annotations.NotNull;

/**
 * Imprint page of the current project. Unlike {@link ImprintSection} it offers the coordination's
 * imprint as a choice; the values are stored on the project's area.
 */
public class ProjectImprint extends ImprintPage {

    @Override
    protected String getPageName() {
        return "Impressum";
    }

    @Override
    boolean hasInheritOption() {
        return true;
    }

    @Override
    boolean hasLinkField() {
        return true;
    }

    @Override
    boolean isAlwaysVisible() {
        return true;
    }

    @Override
    String getDisabledReason(Language language) {
        // null: no reason for disabling is given in any language.
        return null;
    }

    @Override
    protected String getUrl(Language language) {
        // Built for the given language and the current evaluation's key, then turned into text.
        return Stuff.toText(PortalUrls.IMPRESSUM.getUrl(
                language, Evaluation.getCurrent().getKey()));
    }

    @Override
    Evaluation getUrlErrorTitle() {
        return Evaluation.getCurrent();
    }

    @Override
    String getTitle(Language language) {
        return LegalNoticeSettings.getTitle(Application.getProject(), language);
    }

    @Override
    String getLink(Language language) {
        return LegalNoticeSettings.getLink(Application.getProject(), language);
    }

    @Override
    String getContent(Language language) {
        return LegalNoticeSettings.getContent(Application.getProject(), language);
    }

    @Override
    boolean isUsingDefault() {
        // The project's own imprint; without it the coordination's imprint applies.
        return LegalNoticeSettings.hasOwnNotice(Application.getProject());
    }

    @Override
    void saveTitle(Language language, String value) {
        LegalNoticeSettings.setTitle(Application.getProject(), language, value);
    }

    @Override
    void saveContent(Language language, String value) {
        LegalNoticeSettings.setContent(Application.getProject(), language, value);
    }

    @Override
    void saveLink(Language language, String value) {
        LegalNoticeSettings.setLink(Application.getProject(), language, value);
    }

    @Override
    void clearLink() {
        // Clears the link for each of the current evaluation's languages.
        for (Language language : Evaluation.getCurrent().getLanguages()) {
            // Setting null per language touches only the current evaluation's languages; links
            // stored for other languages stay.
            LegalNoticeSettings.setLink(Application.getProject(), language, null);
        }
    }

    @Override
    void setExternalEnabled(boolean customFlag) {
        // Own content or an external link both replace the coordination's imprint.
        LegalNoticeSettings.setOwnNotice(Application.getProject(), customFlag);
    }

    @Override
    boolean isSameForAll() {
        return LegalNoticeSettings.isAllLanguagesNotice(Application.getProject());
    }

    @Override
    void setSameForAll(boolean customised) {
        // The flag is written unchanged and read back by isSameForAll.
        LegalNoticeSettings.setAllLanguagesNotice(Application.getProject(), customised);
    }

    @Override
    @NotNull
    String getFirstRadioText() {
        return "Eigenes Impressum verwenden";
    }

}
