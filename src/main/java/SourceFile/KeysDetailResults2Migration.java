/*
 * Renames one stored key through the inherited renameKeyrep, from dozProInclFTA to
 * details:freetext_answers_type. The name and timestamp returned below identify this migration.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class KeysDetailResults2Migration extends WebmessageMigration {

    @Override
    public String getName() {
        return "change_keys_detail_results_2";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2023, Calendar.JUNE, 30, 13, 15).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext context) throws SQLException {
        renameKeyrep(con, dialect, "dozProInclFTA", "details:freetext_answers_type");
    }
}
