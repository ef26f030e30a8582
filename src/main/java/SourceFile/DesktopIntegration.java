/*
 * Subclass of PlatformUtils that inherits all its behaviour and adds one alias,
 * installResetHandler, which returns installQuitHandler's result.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

/**
 * The operating system and desktop integration (about, preferences and quit handlers, data
 * directory) under the name the applications use; the work is done by {@link PlatformUtils}.
 */
public class DesktopIntegration extends PlatformUtils {

	/**
	 * Same as {@link #installQuitHandler(ActionDialog)}: the handler installed at startup, which the
	 * windows replace with their own exit dialogs.
	 */
	public static boolean installResetHandler(ActionDialog dlg) {
		return installQuitHandler(dlg);
	}
}
