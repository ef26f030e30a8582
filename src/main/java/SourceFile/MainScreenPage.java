package SourceFile;

public interface MainScreenPage extends ViewCallbacks {
  String getHeading();

  String getShortTitle();

  String getKey();

  boolean isActive();

  /**
   * Pages have no sidebar unless they override this.
   */
  default TextFieldHolder getSidebar() {
    return null;
  }

  void updateLabels();
  void updateState();

  void rebuild();
  void dispose();

  String getDescription();

  String getTitle();

  /** A non-null value disables the page's button and is shown as its tooltip. */
  String getSubtitle();

  /**
   * Whether the page lets the document be saved: only while its edits are valid, as for leaving
   * the page (see {@link #isActive()}).
   */
  default boolean canSave() {
    return isActive();
  }

  /**
   * The task that commits the page's edits before a save; it is the page's close action (see
   * {@link #createAction()}), null when the page has nothing to commit.
   */
  default ActionTask getCommitTask() {
    return createAction();
  }

  /**
   * Commits the page's edits at once when it has no commit task: the page is reloaded, as when it
   * is left without a close action.
   */
  default void commitChanges() {
    reload();
  }

  /**
   * Brings the page's state up to date once a save has ended, whether it succeeded or failed.
   */
  default void finishSaving() {
    updateState();
  }

  /**
   * Brings the page's state up to date when the window is activated again.
   */
  default void refreshState() {
    updateState();
  }
}
