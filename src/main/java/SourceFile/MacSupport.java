/*
 * Two static hooks that act only on macOS: one sets the screen-menu-bar property before any window
 * exists, and the other registers a frame's menu bar with Desktop.
 */
package SourceFile;

import java.awt.Desktop;

import javax.swing.JFrame;

/**
 * macOS integration of the programs: the menus are shown in the screen menu bar, and the main
 * window's menu bar stays there while no window has the focus. On other systems nothing changes.
 */
public class MacSupport {

	/**
	 * Must run before the first window is created.
	 */
	public static void install() {
		if (DesktopIntegration.isMac()) {
			System.setProperty("apple.laf.useScreenMenuBar", "true");
		}
	}

	/**
	 * Makes the menu bar of the given main window the default menu bar of the program.
	 */
	public static void install(JFrame frame) {
		// Skips a null frame, a frame without a menu bar, and platforms where Desktop or
		// APP_MENU_BAR is unsupported, so setDefaultMenuBar is only reached where it is supported.
		if (DesktopIntegration.isMac() && frame != null && frame.getJMenuBar() != null
				&& Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_MENU_BAR)) {
			Desktop.getDesktop().setDefaultMenuBar(frame.getJMenuBar());
		}
	}
}
