package SourceFile;

/**
 * Listener um an Änderungen in der Katalogliste informiert zu werden.
 */
public interface CatalogListener {
  /**
   * Wird aufgerufen, wenn Kataloge hinzugefügt bzw. geändert wurden.
   */
  void onCatalogsChanged();

  /**
   * Wird aufgerufen, wenn ein Katalog aus der Liste entfernt wurde.
   *
   * @param Katalog der entfernte Katalog
   */
  void onCatalogRemoved(Survey Katalog);

  /**
   * Wird aufgerufen, wenn ein Katalog hinzugefügt oder geändert wurde.
   *
   * @param Katalog der Katalog
   */
  void onCatalogUpdated(Survey Katalog);

  /**
   * Same as {@link #onCatalogsChanged()}, under the name the catalog list uses.
   */
  default void catalogsChanged() {
    onCatalogsChanged();
  }

  /**
   * A catalog was added to the list: reported as {@link #onCatalogUpdated(Survey)}.
   */
  default void catalogAdded(Survey katalog) {
    onCatalogUpdated(katalog);
  }

  /**
   * Same as {@link #onCatalogRemoved(Survey)}, under the name the catalog list uses.
   */
  default void catalogRemoved(Survey katalog) {
    onCatalogRemoved(katalog);
  }

}
