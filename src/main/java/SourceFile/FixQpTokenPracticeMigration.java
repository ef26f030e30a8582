/*
 * Rewrites the stored values of result parameters keyed qpTokenPractice from three fixed labels to
 * short codes, running one prepared UPDATE per label.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class FixQpTokenPracticeMigration extends Migration {

  @Override
  public String getName() {
    return "fix_qp_token_practice";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2023, Calendar.SEPTEMBER, 7, 15, 0).getTime();
  }

  @Override
  public void migrate(Connection connection, SqlDialect dialect, MigrationContext context)
      throws SQLException {
    // Each key is an old stored label and each value is its replacement code. No replacement code
    // equals any label, so the unordered iteration of Map.of cannot rewrite a row twice.
    Map<String, String> mapping = Map.of(
        "Ohne Zugangskennwort", "noPass",
        "Festes Zugangskennwort", "fixedPass",
        "Je ein Zugangskennwort", "globalToken"
    );

    PreparedStatement update = prepare(connection, dialect,
        "UPDATE resultparam SET value=? WHERE keyrep='qpTokenPractice' AND value=?");
    // Parameter 1 is the new code and parameter 2 the old label. Rows holding any other value are
    // left as they are.
    for (Map.Entry<String, String> e : mapping.entrySet()) {
      update.setString(1, e.getValue());
      update.setString(2, e.getKey());
      update.executeUpdate();
    }
  }
}
