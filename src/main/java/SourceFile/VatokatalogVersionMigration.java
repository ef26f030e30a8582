/*
 * Adds an integer column version to vatokatalog. No default is set, so existing rows hold NULL
 * there.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

public class VatokatalogVersionMigration extends Migration {

    @Override
    public String getName() {
        return "add_version_vatokatalog";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2022,12,5,12,0).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext ctx) throws SQLException {
        executeUpdate3(con, dialect,"ALTER TABLE vatokatalog ADD COLUMN version INT");
    }
}
