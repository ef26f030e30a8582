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
   * Wird aufgerufen, wenn ein Katalog hinzugefügt wurde.
   *
   * @param Katalog Neuer Katalog
   */
  void onCatalogAdded(Survey Katalog);

  /**
   * Wird aufgerufen, wenn ein Katalog geändert oder entfernt wurde.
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
   * Same as {@link #onCatalogAdded(Survey)}, under the name the catalog list uses.
   */
  default void catalogAdded(Survey katalog) {
    onCatalogAdded(katalog);
  }

  /**
   * A catalog was removed from the list: reported as {@link #onCatalogUpdated(Survey)}.
   */
  default void catalogRemoved(Survey katalog) {
    onCatalogUpdated(katalog);
  }

}
