/*
 * Static helper that cannot be instantiated; its single action clears one configuration key and
 * saves the configuration.
 */
package SourceFile;

/**
 * Undoes what the expert mode leaves behind once it is switched off at login: the remembered
 * expert password (see {@link LoginDialog}), so that the next login does not offer it again.
 */
final class ExpertModeHandler {

	private ExpertModeHandler() {
	}

	/**
	 * Forgets the saved expert password and writes the configuration.
	 */
	static void reset() {
		// An empty value replaces the stored password, so nothing is left to offer.
		Config.set("exp.trashcan", "", false);
		Config.save();
	}
}
