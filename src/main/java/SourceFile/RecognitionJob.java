package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class RecognitionJob extends ActionTask implements ProgressListener2 {

  /** The logger. */
  @SuppressWarnings("javadoc")
  private static final Logger LOG = Logger.getLogger(RecognitionJob.class.getName());

  /** The progress dialog title string. */
  protected static final String TITLE = Messages.getString("reco.ti.recognize");

  protected File imageFile;
  private String newFilePath = null;
  protected PageFilter recFilter;
  protected Integer[] forcedId = null;

  /**
   * Writes the data into a given file.
   *
   * @param zensusPage
   *        The zensus page
   * @param file
   *        The file, where the data gets saved
   * @throws DataException
   *         Signals, that the page could not be written
   */
  protected File writePage(AbstractRecognizedPage zensusPage, File file) throws DataException {
    File inputFile;
    try {
      if (recFilter != null) {
        recFilter.accept(zensusPage);
      }
      // 90 and TITLE are passed to the write call along with this job as progress listener.
      inputFile = RecFile.writeRecoResult(zensusPage, file, this, 90, TITLE);
    } catch (final IOException e) {
      LOG.log(Level.SEVERE, "Exception", e);
      throw new DataException(Messages.getString("reco.er.could.not.write.file"), e);
    } catch (java.lang.OutOfMemoryError e) {
      throw new DetailedException(Messages.getString("reco.er.oom", Stuff.formatNumber(MemoryUtil.getMaxMemoryMb())));
    }
    return inputFile;
  }

  /**
   * Gets the new file path.
   *
   * @return the new file path
   */
  public String getNewFilePath() {
    return newFilePath;
  }

  /**
   * Sets the rec filter.
   *
   * @param recFilter
   *        the new rec filter
   */
  public void setRecFilter(final PageFilter recFilter) {
    this.recFilter = recFilter;
  }

  /**
   * Sets the image file.
   *
   * @param imageFile
   *        the new image file
   */
  public void setImageFile(final File imageFile) {
    this.imageFile = imageFile;
  }

  /**
   * Gets the image file.
   *
   * @return the image file
   */
  public File getImageFile() {
    return imageFile;
  }

  @Override
  public void fireProgressFromLoadedImage(final int progress) {
    // Image loading reports with an empty title, unlike the other stages.
    fireProgress(progress, "", Messages.getString("reco.pr.loading.image"));
  }

  @Override
  public void fireProgressFromRecoData(final int progress) {
    fireProgress(progress, TITLE, Messages.getString("reco.pr.recognizing.marks"));
  }

  @Override
  public void fireProgressFromDigitReco(final int progress) {
    fireProgress(progress, Messages.getString("reco.ti.digits.recognizing"), //$NON-NLS-1$
        Messages.getString("reco.ti.digits.recognize.one"));
  }

  @Override
  public void fireProgressFromCharReco(final int progress) {
    fireProgress(progress, Messages.getString("reco.ti.chars.recognizing"), //$NON-NLS-1$
        Messages.getString("reco.ti.chars.recognize.one"));
  }

  @Override
  public void fireProgressFromCalibrationReco(final int progress, final String errorMessage) {
    // The given message is shown as the progress detail text.
    fireProgress(progress, Messages.getString("reco.pr.analysing.calibration"), errorMessage);
  }

  @Override
  public DuplexMode progressDialogLevel() {
    return DuplexMode.SINGLE;
  }

  public void setForcedId(Integer[] forcedId) {
    this.forcedId = forcedId;
  }

}
