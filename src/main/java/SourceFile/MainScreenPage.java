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
}
