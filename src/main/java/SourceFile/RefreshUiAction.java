/*
 * Background action that resets the perspectives: it disposes every non-null panel in the three
 * groups while reporting progress, then rebuilds the first perspective. It then reopens the
 * previously active perspective and revalidates the main frame on the event thread.
 */
package SourceFile;

import java.awt.EventQueue;

import javax.swing.JFrame;

class RefreshUiAction extends ActionTask {
  final Application application;

  RefreshUiAction(Application application) {
    this.application = application;
  }
  
  private int totalSteps;
  
  private int completedSteps;
  
  @Override
  public void execute() {
    // The extra step stands for the first perspective's rebuild, which reports no progress, so the
    // bar stays below 100. For example, three perspectives give a total of 4 and reports of 0, 25
    // and 50.
    this.totalSteps = this.application.getMainPerspectives().size() + this.application.getSubordPerspectives().size() + this.application.getSpecialPerspectives().size() + 1;
    this.completedSteps = 0;
    fireProgress(0, "", Messages.getString("mainscreen.refresh.user.interface"));
    for (MainScreenPage screen : this.application.getMainPerspectives()) {
      if (screen != null) {
        screen.dispose();
        advanceProgress();
      } 
    } 
    for (MainScreenPage screen : this.application.getSubordPerspectives()) {
      if (screen != null) {
        screen.dispose();
        advanceProgress();
      } 
    } 
    for (MainScreenPage screen : this.application.getSpecialPerspectives()) {
      if (screen != null) {
        screen.dispose();
        advanceProgress();
      } 
    } 
    this.application.createFirstPerspective().rebuild();
    MainScreenPage activePerspective = this.application.activePerspective;
    // Clearing the field makes openPerspective treat this as "nothing active", so it shows the
    // card directly instead of running a close action first.
    this.application.activePerspective = null;
    this.application.openPerspective(activePerspective, false, null);
    EventQueue.invokeLater(() -> {
          JFrame screen = Application.getMainFrame();
          screen.invalidate();
          screen.validate();
          screen.repaint();
        });
  }
  
  private void advanceProgress() {
    // The percentage reflects the steps completed before this one, so the first report is always
    // 0.
    int percent = (int)(this.completedSteps * 100.0 / this.totalSteps);
    this.completedSteps++;
    fireProgress(percent, "", Messages.getString("mainscreen.refresh.user.interface"));
  }
  
  @Override
  public String getName() {
    return Application.instance.getResetPerspectivesTitle();
  }
  
  @Override
  public String succeededMessage() {
    return null;
  }
  
  @Override
  public DuplexMode progressDialogLevel() {
    return DuplexMode.SINGLE;
  }
}
