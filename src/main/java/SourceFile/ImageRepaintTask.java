package SourceFile;

/**
 * Repaints the image of the given view.
 *
 * @see HtmlImageView
 */
class ImageRepaintTask implements Runnable {
  final HtmlImageView view;

  /**
   * Handed to a scheduler so that the repaint runs later instead of inside the caller.
   */
  ImageRepaintTask(HtmlImageView view) {
    this.view = view;
  }

  @Override
  public void run() {
    view.repaintImage();
  }
}
