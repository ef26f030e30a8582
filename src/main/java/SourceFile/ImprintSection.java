package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import org.jetbrains.annotations.NotNull;

public class ImprintSection extends ImprintPage {

    @Override
    protected String getSectionTitle() {
        return "Impressum";
    }

    @Override
    boolean isOptional() {
        return false;
    }

    @Override
    boolean isEnabledByDefault() {
        return true;
    }

    @Override
    boolean isDefaultOn() {
        return true;
    }

    @Override
    String getDefaultText(Language language) {
        return null;
    }
    
    @Override
    protected String getStoredText(Language language) {
    	return Stuff.toText(PortalUrls.IMPRESSUM.getUrl(
    			language, Evaluation.getCurrent().getKey()));
    }

    @Override
    Evaluation getEvaluation() {
        return Evaluation.getCurrent();
    }

    @Override
    String getTextValue(Language language) {
        return LegalNoticeSettings.getTitle(Area2.getRoot(), language);
    }

    @Override
    String getAltText(Language language) {
        return LegalNoticeSettings.getLink(Area2.getRoot(), language);
    }

    @Override
    String getFallbackText(Language language) {
        return LegalNoticeSettings.getContent(Area2.getRoot(), language);
    }

    @Override
    boolean hasCustomText() {
        return true;
    }

    @Override
    void setTextValue(Language language, String value) {
        LegalNoticeSettings.setTitle(Area2.getRoot(), language, value);
    }

    /**
     * The setters swap their fields: setAltText writes the content and setFallbackText writes the
     * link, mirroring getAltText and getFallbackText.
     */
    @Override
    void setAltText(Language language, String value) {
        LegalNoticeSettings.setContent(Area2.getRoot(), language, value);
    }

    @Override
    void setFallbackText(Language language, String value) {
        LegalNoticeSettings.setLink(Area2.getRoot(), language, value);
    }

    @Override
    void resetTexts() {
        // Clears the link for each of the current evaluation's languages.
        for (Language language : Evaluation.getCurrent().getLanguages()) {
            LegalNoticeSettings.setLink(Area2.getRoot(), language, null);
        }
    }

    @Override
    void setCustomFlag(boolean customFlag) {
    }

    @Override
    boolean isCustomised() {
        // Customised means one notice is used for all languages.
        return LegalNoticeSettings.isAllLanguagesNotice(Area2.getRoot());
    }

    @Override
    void setCustomised(boolean customised) {
        LegalNoticeSettings.setAllLanguagesNotice(Area2.getRoot(), customised);
    }

    @Override
    @NotNull
    String getFirstRadioText() {
        return "Eigenes Impressum verwenden";
    }

}
