package SourceFile;

/**
 * Protected default class for the scaled value format.
 */
class ScaledValueFormat extends RoundMethod {

  /**
   * C'tor
   *
   * @param value       value
   * @param description description
   */
  protected ScaledValueFormat(int value, String description) {
    super(value, description);
  }

  /**
   * Values are always rounded down to the interval.
   */
  @Override
  public int round(double d, ExamCourse interval) {
    return interval.floorTo(d);
  }

}
