/*
 * Builds the same node style as NodeStyle for each element kind and then sets the exclamation icon
 * when the element is badged. Passing -1 as channel index means the faded overlay icon is never
 * loaded here, so the exclamation mark is the only overlay icon these styles can carry.
 */
package SourceFile;

/**
 * Style für Exclamation Mark Icon.
 * 
 */
class ExclamationNodeStyle extends NodeStyle {

  /**
   * @param question
   *          question
   */
  public ExclamationNodeStyle(AbstractQuestion<?> question) {
    super(question, -1);
    if (question.isBadged()) {
      setExclamationIcon();
    }
  }

  public ExclamationNodeStyle(Overlay overlay) {
    super(overlay, -1);
    if (overlay.isBadged()) {
      setExclamationIcon();
    }
  }

  public ExclamationNodeStyle(SubHeadingQuestion subHeadingQuestion) {
    super(subHeadingQuestion, -1);
    if (subHeadingQuestion.isBadged()) {
      setExclamationIcon();
    }
  }

  public ExclamationNodeStyle(Stamp stamp) {
    super(stamp, -1);
    if (stamp.isBadged()) {
      setExclamationIcon();
    }
  }

  /**
   * Page breaks, distance items and answer ranges use the NodeStyle constructors that take no
   * channel index.
   */
  public ExclamationNodeStyle(PageBreakItem breakItem) {
    super(breakItem);
    if (breakItem.isBadged()) {
      setExclamationIcon();
    }
  }

  public ExclamationNodeStyle(DistanceItem distanceItem) {
    super(distanceItem);
    if (distanceItem.isBadged()) {
      setExclamationIcon();
    }
  }

  public ExclamationNodeStyle(QuestionBlock<?> block) {
    super(block, -1);
    if (block.isBadged()) {
      setExclamationIcon();
    }
  }

  public ExclamationNodeStyle(ExplanationElement explanationElement) {
    super(explanationElement, -1);
    if (explanationElement.isBadged()) {
      setExclamationIcon();
    }
  }

  public ExclamationNodeStyle(DAnswerRange range) {
    super(range);
    if (range.isBadged()) {
      setExclamationIcon();
    }
  }

}
