/*
 * Replaces the webProEnab result parameter with webSelectResultTypes, translating "ja" to
 * EvaluationTypeEnum.ALL's id and "nein" to DETAIL's. One prepared UPDATE is executed twice with
 * different bindings.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WebSelectResultTypesMigration extends Migration {

  @Override
  public String getName() {
    return "change_web_select_result_types"; //$NON-NLS-1$
  }

  @Override
  public Date getDate()
  {
    return new GregorianCalendar(2018, Calendar.APRIL, 9, 16, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) throws SQLException {
    PreparedStatement updateStmt = prepare(aCon, aDialect, "UPDATE resultparam SET keyrep=?, value=? WHERE keyrep=? AND value=?"); //$NON-NLS-1$
    updateStmt.setString(1, "webSelectResultTypes"); //$NON-NLS-1$
    updateStmt.setString(2, EvaluationTypeEnum.ALL.getDbId());
    updateStmt.setString(3, "webProEnab"); //$NON-NLS-1$
    updateStmt.setString(4, "ja"); //$NON-NLS-1$
    updateStmt.executeUpdate();
    
    // Parameters 1 and 3 keep their first bindings, so only the value and the old value change.
    // Rows already renamed by the first run no longer match webProEnab. Values other than "ja" or
    // "nein" remain under the old key.
    updateStmt.setString(2, EvaluationTypeEnum.DETAIL.getDbId());
    updateStmt.setString(4, "nein"); //$NON-NLS-1$
    updateStmt.executeUpdate();
  }
}
