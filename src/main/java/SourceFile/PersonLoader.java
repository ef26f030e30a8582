/*
 * Loads the persons of one area in name order, with one Person.getById lookup per row; saving and
 * deleting do nothing.
 */
package SourceFile;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PersonLoader extends LoadableEntity<Area2, Object> {
  private final List<Person> persons = new ArrayList<>();

  protected PersonLoader(Area2 area2) {
    super(area2);
  }

  @Override
  protected boolean loadData(Object dummy) {
    persons.clear();
    try(AbstractQuery s=
        Database.statement(
            "SELECT id FROM person WHERE fachid=? ORDER BY name")) {
      s.setIntParam(1, entity.getId());
      ResultSetWrapper rs = s.executeQuery();
      // On a query error the list stays empty and the load reports failure.
      if(s.hasError()) {
        return false;
      }
      while(rs.next()) {
        persons.add(Person.getById(rs.getInt(1)));
      }
    }
    return true;
  }

  @Override
  protected boolean saveData() {
    return true;
  }

  @Override
  protected void deleteRows(Connection connection) {

  }

  /**
   * Returns a copy, so callers can change it without affecting the loader's list.
   */
  public List<Person> getPersons() {
    load();
    return new LinkedList<>(persons);
  }
}
