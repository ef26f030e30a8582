package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import org.jetbrains.annotations.NotNull;

/**
 * Privacy policy page. All values are stored on the root area.
 */
public class PrivacyPolicySection extends MandatoryStatementPage {

    @Override
    Evaluation getEvaluation() {
        return Evaluation.getCurrent();
    }

    @Override
    protected String getSectionTitle() {
        return "Datenschutzerkl\u00e4rung";
    }

    @Override
    boolean isOptional() {
        return false;
    }

    @Override
    boolean isUrlEnabled() {
        return true;
    }
    
    @Override
    boolean isExternalLinkVisible() {
    	return true;
    }

    @Override
    String getTooltip(Language language) {
        return null;
    }
    
    @Override
    protected String getUrlText(Language language) {
    	return Stuff.toText(PortalUrls.DATA_PROTECTION.getUrl(
    			language, Evaluation.getCurrent().getKey()));
    }

    @Override
    String getTitleValue(Language language) {
        return PrivacyPolicySettings.getInstance().getTitle(Area2.getRoot(), language);
    }

    @Override
    String getContentValue(Language language) {
        return PrivacyPolicySettings.getInstance().getContent(Area2.getRoot(), language);
    }

    @Override
    boolean isCoordinated() {
        return true;
    }

    @Override
    void setTitleValue(Language language, String value) {
        PrivacyPolicySettings.getInstance().setTitle(Area2.getRoot(), language, value);
    }

    @Override
    void setContentValue(Language language, String value) {
        PrivacyPolicySettings.getInstance().setContent(Area2.getRoot(), language, value);
    }
    
    @Override
    void clearUrl() {
    	// Clears the URL only for the current evaluation's languages. Languages not in the list
    	// keep their URL.
    	for (Language language : Evaluation.getCurrent().getLanguages()) {
    		PrivacyPolicySettings.getInstance().setUrl(Area2.getRoot(), language, null);
    	}
    }

    @Override
    boolean isSameForAll() {
        return PrivacyPolicySettings.getInstance().isSameForAllLanguages(Area2.getRoot());
    }

    @Override
    void setCustomised(boolean customised) {
        // The same-for-all-languages flag is set from the customised argument.
        PrivacyPolicySettings.getInstance().setSameForAllLanguages(Area2.getRoot(), customised);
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
		return PrivacyPolicySettings.getInstance().getUrl(Area2.getRoot(), language);
	}

	@Override
	void setUrlValue(Language language, String value) {
		PrivacyPolicySettings.getInstance().setUrl(Area2.getRoot(), language, value);
	}

	@Override
	void setCustomFlag(boolean customFlag) {
	}
}
