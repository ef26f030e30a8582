package SourceFile;

import de.talvano.zensus.model.Frage;

/**
 * Extends the reordering filter: image questions are shown only if allowed,
 * questions in licensed blocks are hidden.
 */
public class ImageAwareFilter extends ReorderingFilter {
  private BesideToggles toggles;

  public ImageAwareFilter(ExtendedResultReport report) {
    super(report);
    toggles = report;
  }
  public ImageAwareFilter(AnswerDisplayReport report) {
    super(report);
    toggles = report;
  }

  /**
   * Image questions depend only on the toggle, so they skip both the licensed-block check and the
   * inherited rules.
   */
  @Override
  public boolean isVisible(Frage fr, Person subject) {
    if(fr.getType() == QuestionType3.IMAGE) {
      return toggles.isImageAllowed();
    } else if(fr.isInLicensedBlock()) {
      return false;
    }
    return super.isVisible(fr, subject);
  }
}
