/*
 * Settings page bound to the tombola settings singleton. It reports itself disabled, with a
 * message naming the feature, unless the tombola feature is allowed.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

/**
 * The page of the online settings for the settings that no other page shows: those of the
 * tombola, which the online survey offers after a questionnaire was submitted.
 */
public class AdditionalSettingsPage extends ParamSettingsView {

	public AdditionalSettingsPage() {
		super(TomboSettings.getInstance());
	}

	/**
	 * Without the tombola feature the page cannot be opened.
	 */
	@Override
	String getDisabledReason() {
		if (!Initializer.isFeatureAllowed(Feature.TOMBOLA)) {
			return "Die Funktion \"" + Feature.TOMBOLA.getTitle() + "\" ist nicht freigeschaltet.";
		}
		// Null means the page is enabled.
		return null;
	}
}
