/*
 * Loads the secretariats of one area through Secretariat.loadFromDB2; saving and deleting do
 * nothing.
 */
package SourceFile;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class SecretariatLoader extends LoadableEntity<Area2, Object> {
  private final List<Secretariat> secretariats = new ArrayList<>();

  protected SecretariatLoader(Area2 area2) {
    super(area2);
  }

  @Override
  protected boolean loadData(Object dummy) {
    secretariats.clear();
    try(AbstractQuery s=
        Database.statement(
            "SELECT id FROM sekretariat WHERE fachid=? ORDER BY LOWER(ort)")) {
      s.setIntParam(1, entity.getId());
      ResultSetWrapper rs=s.executeQuery();
      // On a query error the list stays empty and the load reports failure.
      if(s.hasError()) {
        return false;
      }
      while(rs.next()) {
        secretariats.add(Secretariat.loadFromDB2(rs.getInt(1)));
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

}
