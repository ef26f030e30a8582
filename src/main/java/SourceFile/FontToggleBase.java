/*
 * Binds StyleSettingsPanel to the global Evaluation by returning Evaluation.getGlobal() from
 * getSettings; everything else is left to the base class and its subclasses.
 */
package SourceFile;

/**
 * The portal-wide page for fonts and colours with the switch for own fonts and colours: the page
 * of {@link StyleSettingsPanel} on the global settings, which are the defaults of every unit.
 * Subclasses react to the switch through {@link #onToggle(boolean)}.
 */
abstract class FontToggleBase extends StyleSettingsPanel {

	@Override
	protected Evaluation getSettings() {
		return Evaluation.getGlobal();
	}
}
