/*
 * Refreshes the labels of the window's active perspective each time the window is activated, and
 * does nothing while none is active.
 */
package SourceFile;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainWindowActivationListener extends WindowAdapter {

	final MainWindow window;

	MainWindowActivationListener(MainWindow window) {
		this.window = window;
	}
	@Override
	public void windowActivated(WindowEvent e) {
		if (window.activePerspective != null) {
			window.activePerspective.updateLabels();
		}
	}
}
