/*
 * Loads the ids of the degrees stored for one evaluation, turns them into Degree objects and sorts
 * them with DegreeComparator. getDegrees loads on first use and returns a read-only view of the
 * list. Nothing is written back.
 */
package SourceFile;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Lädt alle Degrees, die mit einer Evaluation verlinkt sind */
public class DegreeLoader extends LoadableEntity<Evaluation, Object> {
  private ArrayList<Degree> degrees = new ArrayList<>();

  public DegreeLoader(Evaluation evaluation) {
    super(evaluation);
  }

  @Override
  protected boolean loadData(Object param) {
    try (AbstractQuery query = loaderCache.createQuery("SELECT id FROM degree WHERE evalid=?")) {
      query.setIntParam(1, entity.getId());
      ResultSetWrapper resultSet = query.executeQuery();
      // On a query error the method returns before clearing, so the list keeps its previous
      // contents.
      if (query.hasError()) {
        return false;
      }
      degrees.clear();
      degrees.addAll(Degree.fromResultSet(resultSet, "id"));
      Collections.sort(degrees, new DegreeComparator(this));
      return true;
    }
  }

  public List<Degree> getDegrees() {
    load();
    return Collections.unmodifiableList(degrees);
  }

  @Override
  protected void deleteRows(Connection connection) {

  }

  @Override
  protected boolean saveData() {
    return true;
  }
}
