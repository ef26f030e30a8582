/*
 * Imprint page that reads and writes its title, link and content per language through
 * LegalNoticeSettings, always for the root area from Area2.getRoot(). It has a link field, is
 * always visible, has no inherit option and reports the default as in use. The page's own portal
 * address comes from PortalUrls.IMPRESSUM and the current evaluation's key. The same-for-all
 * choice is one flag for the root area, not one per language.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import org.jetbrains.annotations.NotNull;

public class ImprintSection extends ImprintPage {

    @Override
    protected String getPageName() {
        return "Impressum";
    }

    @Override
    boolean hasInheritOption() {
        return false;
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
        return null;
    }
    
    @Override
    protected String getUrl(Language language) {
    	// Builds the address from the language and the current evaluation's key, then turns it
    	// into text with Stuff.toText.
    	return Stuff.toText(PortalUrls.IMPRESSUM.getUrl(
    			language, Evaluation.getCurrent().getKey()));
    }

    @Override
    Evaluation getUrlErrorTitle() {
        return Evaluation.getCurrent();
    }

    @Override
    String getTitle(Language language) {
        return LegalNoticeSettings.getTitle(Area2.getRoot(), language);
    }

    @Override
    String getLink(Language language) {
        return LegalNoticeSettings.getLink(Area2.getRoot(), language);
    }

    @Override
    String getContent(Language language) {
        return LegalNoticeSettings.getContent(Area2.getRoot(), language);
    }

    @Override
    boolean isUsingDefault() {
        // Reported as true whatever the stored settings hold.
        return true;
    }

    @Override
    void saveTitle(Language language, String value) {
        LegalNoticeSettings.setTitle(Area2.getRoot(), language, value);
    }

    @Override
    void saveContent(Language language, String value) {
        LegalNoticeSettings.setContent(Area2.getRoot(), language, value);
    }

    @Override
    void saveLink(Language language, String value) {
        LegalNoticeSettings.setLink(Area2.getRoot(), language, value);
    }

    @Override
    void clearLink() {
        // Clears the link for every language of the current evaluation by writing null; title and
        // content stay in place.
        for (Language language : Evaluation.getCurrent().getLanguages()) {
            LegalNoticeSettings.setLink(Area2.getRoot(), language, null);
        }
    }

    @Override
    void setExternalEnabled(boolean customFlag) {
    }

    @Override
    boolean isSameForAll() {
        return LegalNoticeSettings.isAllLanguagesNotice(Area2.getRoot());
    }

    @Override
    void setSameForAll(boolean customised) {
        // Stored exactly as passed, so isSameForAll reads back the last value set here.
        LegalNoticeSettings.setAllLanguagesNotice(Area2.getRoot(), customised);
    }

    @Override
    @NotNull
    String getFirstRadioText() {
        return "Eigenes Impressum verwenden";
    }

}
