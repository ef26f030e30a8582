/*
 * Loads the portal accounts of one area in login order, with one PortalAccount.findById lookup per
 * row; saving and deleting do nothing.
 */
package SourceFile;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PortalAccountLoader extends LoadableEntity<Area2, Object> {
  private final List<PortalAccount> accounts = new ArrayList<>();

  protected PortalAccountLoader(Area2 area2) {
    super(area2);
  }

  @Override
  protected boolean loadData(Object dummy) {
    accounts.clear();
    try(AbstractQuery s=
        Database.statement(
            "SELECT id FROM portalaccount WHERE fachid=? ORDER BY login")) {
      s.setIntParam(1, entity.getId());
      ResultSetWrapper rs = s.executeQuery();
      // On a query error the list stays empty and the load reports failure.
      if(s.hasError()) {
        return false;
      }
      while(rs.next()) {
        accounts.add(PortalAccount.findById(rs.getInt(1)));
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
  public List<PortalAccount> getAccounts() {
    load();
    return new LinkedList<>(accounts);
  }
}
