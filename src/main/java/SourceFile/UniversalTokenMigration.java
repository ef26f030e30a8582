/*
 * Adds a VARCHAR column named universal to token. No default is set, so existing tokens hold NULL
 * there. UniversalConstraintMigration builds a foreign key on this column.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class UniversalTokenMigration extends Migration {

    @Override
    @NonNls
    public String getName() {
        return "adduniversaltotoken";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015,GregorianCalendar.MARCH,3,9,30).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext ctx) throws SQLException {
        // token.universal ADD VARCHAR
        executeUpdate3(con, dialect,"ALTER TABLE token ADD COLUMN universal VARCHAR");
    }
}
