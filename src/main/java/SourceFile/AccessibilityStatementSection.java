/*
 * Provides the mandatory-statement page for the accessibility statement, backed by the
 * AccessibilityStatement singleton and always keyed to the root area from Area2.getRoot(). Each
 * getter and setter pair maps one page slot onto one storage slot: title to answer text, content
 * to extra text, external URL to question text, and the same-for-all choice to the answer flag.
 * Title, content and URL are stored per language. The page's own portal address comes from
 * PortalUrls.ACCESSIBILITY and the current evaluation's key.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import org.jetbrains.annotations.NotNull;

public class AccessibilityStatementSection extends MandatoryStatementPage {

	private final AccessibilityStatement statement = AccessibilityStatement.getInstance();

    @Override
    Evaluation getHtmlErrorMessage() {
        return Evaluation.getCurrent();
    }

    @Override
    protected String getPageName() {
        return "Barrierefreiheit";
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
    	// Builds the portal address from the language and the current evaluation's key, then turns
    	// it into text with Stuff.toText.
    	return Stuff.toText(PortalUrls.ACCESSIBILITY.getUrl(
    			language, Evaluation.getCurrent().getKey()));
    }

    @Override
    String getTitleValue(Language language) {
        return statement.getAnswerText(Area2.getRoot(), language);
    }

    @Override
    String getContentValue(Language language) {
        return statement.getExtraText(Area2.getRoot(), language);
    }


    @Override
    boolean isCoordinated() {
        return true;
    }

    @Override
    void setTitleValue(Language language, String value) {
    	statement.setAnswerText(Area2.getRoot(), language, value);
    }

    @Override
    void setContentValue(Language language, String value) {
    	statement.setExtraText(Area2.getRoot(), language, value);
    }
    
    @Override
    void clearUrl() {
    	// Resets the external URL for every language of the current evaluation, not only the one
    	// being edited, by writing null into each question-text slot; title and content stay as
    	// they are.
    	for (Language language : Evaluation.getCurrent().getLanguages()) {
    		statement.setQuestionText(Area2.getRoot(), language, null);
    	}
    }

    @Override
    boolean isSameForAll() {
        return statement.getAnswerFlag(Area2.getRoot());
    }

    @Override
    void setSameForAll(boolean customised) {
    	// Stores the value exactly as passed in the answer flag, so isSameForAll returns whatever
    	// was last set here.
    	statement.setAnswerFlag(Area2.getRoot(), customised);
    }

    @Override
    @NotNull
    String getFirstRadioText() {
        return "Eigene Erkl\u00e4rung zur Barrierefreiheit verwenden";
    }

 	@Override
	@NotNull
	String getThirdRadioText() {
		return "Erkl\u00e4rung zur Barrierefreiheit auf externer Seite";
	}

	@Override
	String getUrlValue(Language language) {
		return statement.getQuestionText(Area2.getRoot(), language);
	}

	@Override
	void setUrlValue(Language language, String value) {
		statement.setQuestionText(Area2.getRoot(), language, value);
	}

	@Override
	void setExternalEnabled(boolean customFlag) {
	}
    
}
