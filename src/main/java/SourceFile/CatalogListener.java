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
   * Wird aufgerufen, wenn ein Katalog selektiert wurde.
   *
   * @param Katalog Neue Selektion
   */
  void onCatalogSelected(Survey Katalog);

}
