/*
 * Detects the host operating system once, at class load, and offers platform checks, a per-user
 * data directory, and registration of dialogs as the desktop's about, quit and preferences
 * handlers. The static block fixes the OS type, and the is-methods read it. getDataDir and
 * getPropertyFilePath build on isWindows. The installers use java.awt.Desktop and run the given
 * dialog through ActionRunner.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.AbstractDialog;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitResponse;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class PlatformUtils {
	final private static Logger logger = Logger.getLogger(PlatformUtils.class.getName());

	private static OperatingSystem osType;

	// determine platform
	static {
		String osname = System.getProperty("os.name");
		// Checks run in order. Names starting with "Mac OS" map to MAC. A name starting with
		// "Windows" becomes WINDOWS7 if it ends in 7, VISTA if it contains Vista, and otherwise
		// stays WINDOWS, so "Windows 10" gives WINDOWS. Every other name, not only Linux, becomes
		// LINUX.
		if (osname.startsWith("Mac OS")) {
			osType = OperatingSystem.MAC;
		} else if (osname.startsWith("Windows")) {
			osType = OperatingSystem.WINDOWS;
			if (osname.endsWith("7"))
				osType = OperatingSystem.WINDOWS7;
			else if (osname.contains("Vista"))
				osType = OperatingSystem.VISTA;
		} else {
			osType = OperatingSystem.LINUX;
		}
	}

	public static boolean isMac() {
		return osType == OperatingSystem.MAC;
	}

	public static boolean isWindows() {
		return osType == OperatingSystem.WINDOWS || osType == OperatingSystem.WINDOWS7 || osType == OperatingSystem.VISTA;
	}

	@SuppressWarnings("WeakerAccess")
	public static boolean isLinux() {
		return osType == OperatingSystem.LINUX;
	}


	/**
	 * the directory that should be used for user properties files etc. On windows it's the
	 * "Documents" directory if available. Otherwise the user home directory.
	 */
	public static File getDataDir() {
		// The result is computed on the first call and kept in the static dataDir field. Later
		// calls return that same File without checking the folder again.
		if (dataDir != null)
			return dataDir;
		dataDir = new File(System.getProperty("user.home"));
		if (isWindows()) {
			String docdir = DocumentsFolderLocator.getDocumentsPath();
			if (docdir != null) {
				File file = new File(docdir);
				if (file.isDirectory()) {
					dataDir = file;
				}
			}
		}
		return dataDir;
	}

	private static File dataDir = null;

	/**
	 * Get Path to the properties file of the current user. On windows we use the documents directory for this.
	 */
	public static String getPropertyFilePath(@NonNls String propName) {
		File f = new File(getDataDir(), propName);
		// The copy from the home directory happens only on Windows, and only when the file is
		// missing in the data dir. If no Documents folder was found, both paths are the same, f2
		// is missing too, and nothing is copied.
		if (isWindows() && !f.exists()) {
			File f2 = new File(new File(System.getProperty("user.home")), propName);
			if (f2.exists()) { // migrate
				try {
					Stuff.copyFile(f2, f);
				} catch (IOException ex) {
					logger.log(Level.SEVERE, "Could not copy old prop file to new location", ex);
				}
				f2.deleteOnExit();
			}
		}
		return f.getAbsolutePath();
	}

	public static boolean installAboutHandler(@SuppressWarnings("TypeMayBeWeakened") final AbstractDialog dlg) {
		// Returns false without registering anything when the desktop API or this action is not
		// supported; a null dialog clears any earlier handler.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT)) {
			//noinspection Java8ReplaceLambdaWithMethodRef
			if (dlg == null)
				Desktop.getDesktop().setAboutHandler(null);
			else
				Desktop.getDesktop().setAboutHandler((AboutEvent aboutEvent) -> {
					ActionRunner.execute(dlg);
				});
			return true;
		}
		return false;
	}

	public static boolean installQuitHandler(@SuppressWarnings("TypeMayBeWeakened") final ActionDialog dlg) {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
			if (dlg == null)
				Desktop.getDesktop().setQuitHandler(null);
			else
				Desktop.getDesktop().setQuitHandler((QuitEvent quitEvent, QuitResponse quitResponse) -> {
					// The listener is added before the dialog runs, so cancelling the dialog's
					// action also cancels the quit request.
					dlg.addActionCanceledListener(e -> quitResponse.cancelQuit());
					ActionRunner.execute(dlg);
				});
			return true;
		}
		return false;
	}


	public static boolean installPreferencesHandler(@SuppressWarnings("TypeMayBeWeakened") final AbstractDialog dlg) {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_PREFERENCES)) {
			//noinspection Java8ReplaceLambdaWithMethodRef
			if (dlg == null)
				Desktop.getDesktop().setPreferencesHandler(null);
			else {
				Desktop.getDesktop().setPreferencesHandler((PreferencesEvent preferencesEvent) -> {
					ActionRunner.execute(dlg);
				});
			}
			return true;
		}
		return false;
	}

}
