/*
 * Once the confirmation action finishes, this enqueues the stored exit task with a null value; the
 * dialog argument is not kept.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

class ExitFinishedListener implements ActionFinishedListener {

  final ExitApplicationTask action;

  ExitFinishedListener(ExitDialog dlg, ExitApplicationTask action) {
    this.action = action;
  }

  @Override
  public void actionFinished() {
    ActionRunner.enqueueWithValue(action, null);
  }

}
