/*
 * Task that ends the JVM with the given exit code. Before that, it can show an information dialog,
 * clears FileCache, and launches a pending update directory if the settings name one.
 * isRealShutdownAction marks it as the task that actually terminates.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.UpdateFile;
import de.talvano.zensus.Initializer;

import java.io.File;

import javax.swing.JOptionPane;

class ShutdownAction extends ActionTask {
   final String message;
   final String title;
   final int exitCode;

	ShutdownAction(String message, String title, int exitCode) {
	   this.message = message;
	   this.title = title;
	   this.exitCode = exitCode;
    }

	@Override
    public void execute() {
		if (message != null) {
         // The dialog is modal, so shutdown waits until the user dismisses it.
         JOptionPane.showMessageDialog(Application.getMainFrame(), message, title, JOptionPane.INFORMATION_MESSAGE);
		}
      // The settings key depends on test mode, so test and normal runs keep separate update
      // locations.
      final File incomingUpdateDir = Settings.getFile(UpdateFile.getUpdateFileKey(Initializer.isTestMode()), false);
      FileCache.clearAll();
      if (incomingUpdateDir != null) {
         // Launched before System.exit so the update process is started while this JVM still runs.
         Stuff.launch(incomingUpdateDir.getAbsolutePath());
      }
      System.exit(exitCode);
   }

	@Override
	public boolean isRealShutdownAction() {

		return true;
	}

	@Override
	public String getName() {
		return "Das Programm wird beendet";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}
}
