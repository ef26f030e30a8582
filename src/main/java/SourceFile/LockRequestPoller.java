/*
 * Polls the lock state of the dialog's area after each one-second sleep and reports in the dialog
 * whether the request is pending, accepted, denied or undecided. It also times how long the
 * current state has lasted. The loop ends when stop() is called, the lock disappears or the area
 * has no owner, and then returns the dialog to its idle state.
 */
package SourceFile;

import de.talvano.common.Stuff;

class LockRequestPoller
  implements Runnable
{
  private boolean running;
  // 1 = not confirmed yet, 2 = neither confirmed nor denied, 3 = denied, 4 = accepted or timed out, 5 = cancelled
  private int lastState;
  /**
   * Epoch seconds at which the current state began; 0 until the first pass.
   */
  private long waitStart;
  final LockRequestDialog dialog;
  
  LockRequestPoller(LockRequestDialog dialog)
  {
    this.dialog = dialog;
    
    this.running = true;
  }
  
  public void run()
  {
    int counter = 0;
    while (this.running)
    {
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException ignored) {}
      int state = 0;
      long seconds = System.currentTimeMillis() / 1000L;
      if (this.waitStart == 0L) {
        this.waitStart = seconds;
      }
      long elapsed = seconds - this.waitStart;
      // counter is reset to 0 inside the branch, so counter++ yields 0 on every pass and the lock
      // is queried each second.
      if (counter++ % 5 == 0)
      {
        counter = 0;
        
        ActionLogEntry lock = LockDao.getConcurrentLock(this.dialog.lockArea);
        if (lock == null)
        {
          // After stop() lastState is 5, so a missing lock then counts as cancelled instead of
          // denied.
          if (this.lastState != 5)
          {
            this.dialog.showStatus(Messages.getString("requestlockdialog.requestdenied", new Object[0]));
            this.dialog.requestButton.setEnabled(false);
            state = 3;
          }
          else
          {
            state = 5;
          }
        }
        else
        {
          if (!lock.hasCloseTime()) {
            // An open log entry means the request is still pending; after 60 seconds in this state
            // a longer message is shown.
            if (elapsed > 60L)
            {
              if (this.dialog.globalArea) {
                this.dialog.showStatus(Messages.getString("requestlockdialog.notconfirmedyet.longerthan60seconds.globalarea", new Object[0]));
              } else {
                this.dialog.showStatus(Messages.getString("requestlockdialog.notconfirmedyet.longerthan60seconds", new Object[0]));
              }
            }
            else {
              this.dialog.showStatus(Messages.getString("requestlockdialog.notconfirmedyet", new Object[0]));
            }
            state = 1;
          } else if (this.dialog.lockArea.getOwner() == null) {
            if (this.dialog.globalArea) {
              this.dialog.showStatus(Messages.getString("requestlockdialog.requestacceptedortimeout.globalarea", new Object[0]));
            } else {
              this.dialog.showStatus(Messages.getString("requestlockdialog.requestacceptedortimeout", new Object[0]));
            }
            this.dialog.requestButton.setEnabled(false);
            state = 4;
          } else {
            if (this.dialog.globalArea) {
              this.dialog.showStatus(Messages.getString("requestlockdialog.requestneitherconfirmednordenied.globalarea", new Object[] { Integer.valueOf(5) }));
            } else {
              this.dialog.showStatus(Messages.getString("requestlockdialog.requestneitherconfirmednordenied", new Object[] { Integer.valueOf(5) }));
            }
            state = 2;
          }
        }
        // lastState starts at 0, so the first check always restarts the timer. Example: after 70
        // seconds pending, a switch to state 2 drops elapsed back to 0.
        if (this.lastState != state)
        {
          this.waitStart = seconds;
          this.lastState = state;
        }
        // Stops once stop() was called, the lock is gone or the area is no longer owned; the
        // current pass still updates the label.
        this.running = ((this.running) && (lock != null) && (this.dialog.lockArea.getOwner() != null));
      }
      String status = null;
      // After a denial the elapsed-time line is cleared.
      if (this.lastState != 3) {
        status = Messages.getString("requestlockdialog.statenotchanged", new Object[] { Stuff.formatDuration(elapsed) });
      }
      this.dialog.pollStatusLabel.setText(status);
      this.dialog.repaint();
    }
    this.dialog.resetState();
  }
  
  /**
   * Sets lastState so the final pass reports cancellation, not denial.
   */
  void stop()
  {
    this.running = false;
    this.lastState = 5;
  }
}
