/*
 * Window listener that handles each close request of the main window by running an ExitDialog
 * through ActionRunner; the application argument is not stored.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainWindowCloseListener extends WindowAdapter {
  MainWindowCloseListener(Application application) {}

  @Override
  public void windowClosing(WindowEvent e) {
    ActionRunner.execute(new ExitDialog());
  }
}
