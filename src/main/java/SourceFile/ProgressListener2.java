package SourceFile;

/**
 * The Interface ProgressListener2.
 */
public interface ProgressListener2 {

  /**
   * Fire progress from loaded image.
   *
   * @param progress
   *        the progress
   */
  public void fireProgressFromLoadedImage(int progress);

  /**
   * Fire progress from reco data.
   *
   * @param progress
   *        the progress
   */
  public void fireProgressFromRecoData(int progress);

  /**
   * Fire progress from digit reco.
   *
   * @param progress
   *        the progress
   */
  public void fireProgressFromDigitReco(int progress);

  /**
   * Fire progress from char reco.
   *
   * @param progress
   *        the progress
   */
  public void fireProgressFromCharReco(int progress);

  /**
   * Fire progress from calibration reco.
   *
   * @param progress
   *        the progress
   * @param message
   *        will be placed as additional string in the status in the gui
   */
  public void fireProgressFromCalibrationReco(int progress, String message);

  /**
   * Check canceled.
   */
  public void checkCanceled();
}
