/*
 * Makes token.universal a foreign key to token, so each non-null universal value must match the
 * primary key of an existing token row. The universal column is added by UniversalTokenMigration
 * and must exist before this constraint.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class UniversalConstraintMigration extends Migration {

    @Override
    @NonNls
    public String getName() {
        return "addunivconsttotoken";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015,GregorianCalendar.APRIL,4,16,30).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext ctx) throws SQLException {
        // add constraint to token ADD (universal REFERENCES token)
        executeUpdate3(con, dialect,"ALTER TABLE token ADD CONSTRAINT token_token_ref FOREIGN KEY (universal) REFERENCES token");
    }
}
