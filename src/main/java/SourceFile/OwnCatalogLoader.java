/*
 * Loads the question catalogs owned by one evaluation, ordered by place; getFragen loads on first
 * use, and saveData writes nothing.
 */
package SourceFile;

class OwnCatalogLoader extends LoadableEntity<Evaluation, Object> {
  private RecipientList fragen = new RecipientList();

  OwnCatalogLoader(Evaluation evaluation) {
    super(evaluation);
  }

  @Override
  protected boolean loadData(Object param) {
    fragen.clear();
    try (AbstractQuery query = loaderCache.createQuery(
      "SELECT id FROM fragenkatalog WHERE evalid=? ORDER BY place")) {
      query.setIntParam(1, entity.getId());
      ResultSetWrapper resultSet = query.executeQuery();
      if (query.hasError()) {
        // The list was cleared before the query, so a failed load leaves it empty.
        return false;
      }
      while (resultSet.next()) {
        fragen.add(FragenkatalogQuestionCatalog.findById(resultSet.getInt(1)));
      }
      return true;
    }
  }

  @Override
  protected boolean saveData() {
    return true;
  }

  RecipientList getFragen() {
    load();
    return fragen;
  }


}
