/*
 * On a database for which Initializer.isZensusDatabase reports true, sets title to NULL in
 * antwortrange and antwortrangei18n; any other database kind is left unchanged.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class RemoveScaletitleZensusMigration extends Migration {


    @Override
    public Date getDate() {
        return new GregorianCalendar(2019, Calendar.MAY, 7, 17, 0).getTime();
    }


    @NonNls
    @Override
    public String getName() {
        return "remove_scaletitle_zensus";
    }


    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
        if (!Initializer.isZensusDatabase(connection)) {
            return;
        }

        // With no WHERE clause, every row is updated, including rows whose title is already null.
        executeUpdate3(connection, sqlDialect, "UPDATE antwortrange SET title=NULL");
        executeUpdate3(connection, sqlDialect, "UPDATE antwortrangei18n SET title=NULL");
    }


}
