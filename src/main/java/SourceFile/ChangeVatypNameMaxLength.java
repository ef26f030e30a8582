/*
 * Gives both vatyp.name and vatyp.displayname the type VARCHAR(120), with one dialect createIndex
 * call per column.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Vatyp.name and Vatyp.displayname get a maximum length of 120.
 */
public class ChangeVatypNameMaxLength extends Migration {

    @Override
    public String getName() {
        return "change_vatypname_maxlength";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018, Calendar.OCTOBER, 31, 12, 47).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
        // change maxlength to 120
        dialect.createIndex(connection, "vatyp", "name", "VARCHAR(120)"); //$NON-NLS-1$ //$NON-NLS-2$        
        // Each column gets its own call. If the first call throws SQLException, this second call
        // never runs and displayname keeps its old type.
        dialect.createIndex(connection, "vatyp", "displayname", "VARCHAR(120)"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
