/*
 * Provides the mandatory-statement page for the privacy policy. It reads and writes through
 * PrivacyPolicySettings.getInstance(), fetched again on each call, and is always keyed to the root
 * area from Area2.getRoot(). Title maps to answer text, content to extra text and the external URL
 * to question text, each per language; the same-for-all choice is the single answer flag. The
 * page's own portal address comes from PortalUrls.DATA_PROTECTION and the current evaluation's
 * key.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import org.jetbrains.annotations.NotNull;

public class PrivacyPolicySection extends MandatoryStatementPage {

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
        return false;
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
        return null;
    }
    
    @Override
    protected String getUrlText(Language language) {
    	// Builds the address from the language and the current evaluation's key, then turns it
    	// into text with Stuff.toText.
    	return Stuff.toText(PortalUrls.DATA_PROTECTION.getUrl(
    			language, Evaluation.getCurrent().getKey()));
    }

    @Override
    String getTitleValue(Language language) {
        // The title is kept in the answer-text slot, the same layout AccessibilityStatementSection
        // uses with its own store.
        return PrivacyPolicySettings.getInstance().getAnswerText(Area2.getRoot(), language);
    }

    @Override
    String getContentValue(Language language) {
        return PrivacyPolicySettings.getInstance().getExtraText(Area2.getRoot(), language);
    }

    @Override
    boolean isCoordinated() {
        return true;
    }

    @Override
    void setTitleValue(Language language, String value) {
        PrivacyPolicySettings.getInstance().setAnswerText(Area2.getRoot(), language, value);
    }

    @Override
    void setContentValue(Language language, String value) {
        PrivacyPolicySettings.getInstance().setExtraText(Area2.getRoot(), language, value);
    }
    
    @Override
    void clearUrl() {
    	// Resets the external URL for every language of the current evaluation, not only the shown
    	// one, by writing null into each question-text slot.
    	for (Language language : Evaluation.getCurrent().getLanguages()) {
    		PrivacyPolicySettings.getInstance().setQuestionText(Area2.getRoot(), language, null);
    	}
    }

    @Override
    boolean isSameForAll() {
        return PrivacyPolicySettings.getInstance().getAnswerFlag(Area2.getRoot());
    }

    @Override
    void setSameForAll(boolean customised) {
        // Stored exactly as passed in the answer flag, which isSameForAll reads back.
        PrivacyPolicySettings.getInstance().setAnswerFlag(Area2.getRoot(), customised);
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
		// The external URL lives in the question-text slot, the same slot that clearUrl sets to
		// null.
		return PrivacyPolicySettings.getInstance().getQuestionText(Area2.getRoot(), language);
	}

	@Override
	void setUrlValue(Language language, String value) {
		PrivacyPolicySettings.getInstance().setQuestionText(Area2.getRoot(), language, value);
	}

	@Override
	void setExternalEnabled(boolean customFlag) {
	}
}
