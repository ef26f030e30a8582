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
}
