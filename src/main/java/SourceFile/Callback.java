package SourceFile;

/**
 * Callback receiving a progress panel.
 */
public interface Callback {
  /**
   * Runs the callback's action.
   */
  void run();

  /**
   * Receives the progress panel to report to.
   */
  void accept(ProgressPanel progressPanel);

  /**
   * Shows the progress panel: same as {@link #accept(ProgressPanel)}.
   */
  default void showProgressPanel(ProgressPanel progressPanel) {
    accept(progressPanel);
  }

  /**
   * Hides the progress panel again: same as {@link #run()}.
   */
  default void hideProgressPanel() {
    run();
  }
}
