package SourceFile;

/**
 * Holds the value passed to apply, so getValue returns null until apply has been called.
 */
public abstract class ParameterizedAction<T> extends ActionTask implements
    Validator<T> {
  protected T value;

  public String getTitle() {
    return getName();
  }

  @Override
  public void apply(T value) {
    this.value = value;
  }

  /**
   * Same as {@link #apply(Object)}.
   */
  public void setParameter(T value) {
    apply(value);
  }

  public abstract String getDescription();

  /**
   * Why the action does not apply to the value, or null when it does; see {@link #check(Object)}.
   */
  public String getDescriptionFor(T value) {
    return check(value);
  }

  /**
   * Default reason, used when nothing is selected.
   */
  public String getNotApplicableReason() {
    return Messages.getString("actions.in.not.applicable.for.nothing");
  }

  public T getValue() {
    return value;
  }
}
