/*
 * Loads the question catalogs linked to one evaluation, ordered by place, into three parallel
 * lists: catalogs, places and paper settings ids. Each lookup first finds the catalog's index in
 * the catalog list and then reads the other lists at that index. setPlace changes a place only in
 * memory and marks the entity modified. saveData writes the place of every linked catalog back
 * with one reused update.
 */
package SourceFile;

import java.util.ArrayList;

/** Verantwortlich für die Verkettung einer Evaluation mit Fragenkatalogen. */
class LinkedCatalogLoader extends LoadableEntity<Evaluation, Object> {
  /**
   * All three lists are cleared and filled row by row together, so one index always refers to the
   * same link.
   */
  private RecipientList catalogs = new RecipientList();
  private ArrayList<Integer> places = new ArrayList<>();
  private ArrayList<Integer> resultTypes = new ArrayList<>();

  LinkedCatalogLoader(Evaluation evaluation) {
    super(evaluation);
  }

  @Override
  protected boolean loadData(Object param) {
    catalogs.clear();
    places.clear();
    resultTypes.clear();
    try (AbstractQuery query = loaderCache.createQuery(
      "SELECT catalogid, place, pqsid FROM linkedcatalogs "
        + "WHERE evalid=? ORDER BY place")) {
      query.setIntParam(1, entity.getId());
      ResultSetWrapper resultSet = query.executeQuery();
      if (query.hasError()) {
        return false;
      }
      while (resultSet.next()) {
        catalogs.add(FragenkatalogQuestionCatalog.findById(resultSet.getInt(1)));
        places.add(resultSet.getInt(2));
        // pqsid may be null; getResultType then returns null for this catalog.
        resultTypes.add(resultSet.getNullableInt("pqsid"));
      }
      return true;
    }
  }

  @Override
  protected boolean saveData() {
    try (AbstractQuery query = loaderCache.createQuery(
      "UPDATE linkedcatalogs SET place=? "
        + " WHERE catalogid=? AND evalid=?")) {
      // The evaluation id is bound once, and only the catalog id and place change per loop step.
      query.setIntParam(3, entity.getId());
      for (FragenkatalogQuestionCatalog catalog : getCatalogs().getAll()) {
        query.setIntParam(2, catalog.getId());
        query.setIntParam(1, getPlace(catalog));
        query.executeUpdate();
        // Stops at the first failed update and reports failure.
        if (query.hasError()) {
          return false;
        }
      }
      return true;
    }
  }

  RecipientList getCatalogs() {
    load();
    return catalogs;
  }

  public int indexOfCatalog(FragenkatalogQuestionCatalog catalog) {
    load();
    return catalogs.indexOf2(catalog);
  }

  public Integer getPlace(FragenkatalogQuestionCatalog catalog) {
    load();
    int index = indexOfCatalog(catalog);
    // The index is -1 or out of range for a catalog that is not linked, so null comes back.
    if (index >= 0 && index < places.size()) {
      return places.get(index);
    }
    return null;
  }

  public void setPlace(FragenkatalogQuestionCatalog catalog, int place) {
    load();
    int index = indexOfCatalog(catalog);
    // A catalog that is not linked is ignored, and nothing is marked modified.
    if (index >= 0 && index < places.size()) {
      places.set(index, place);
      markModified();
    }
  }

  public PaperSettings2 getResultType(FragenkatalogQuestionCatalog catalog) {
    load();
    int index = indexOfCatalog(catalog);
    if (index >= 0 && index < resultTypes.size()) {
      Integer resultType = resultTypes.get(index);
      // With no stored paper settings id there is nothing to look up.
      if (resultType == null)
        return null;
      else
        return PaperSettings2.findById(resultType);
    }
    return null;
  }
}
