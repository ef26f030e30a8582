package SourceFile;

import de.talvano.zensus.gui.KlausMain;

/**
 * Scan preview whose annotation mode follows the global setting.
 */
public class QuestionPanel5 extends ScanPreviewPanel {

  public QuestionPanel5(boolean editMode) {
    super(editMode);
  }

  /**
   * Creates the page view, showing either all annotations or only the question frame.
   *
   * @return the page view
   */
  @Override
  protected AnnotatedPageView createViewer() {
    AnnotationMode annotationMode;
    if (KlausMain.showsAllAnnotations()) {
      annotationMode = AnnotationMode.ALL_ANNOTATIONS;
    } else {
      annotationMode = AnnotationMode.QUESTION_FRAME;
    }
    // The view is created with no page or data; these are set later.
    return new AnnotatedPageView(null, null, null, true, annotationMode);
  }
}
