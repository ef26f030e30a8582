/*
 * On a connection accepted by Initializer.isUnizensusConnection, sets archived to false on every
 * archived fragenkatalog row whose evaluation belongs to the global evaluation named
 * unpubcatalogs.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Resets the archived flag of the archived catalogs belonging to the global evaluation "unpubcatalogs".
 */
public class ChangeUnpubCatalogsArchived extends Migration {

    @Override
    public String getName() {
        return "change_unpub_catalogs_archived_false";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2023, Calendar.MARCH, 22, 15, 0).getTime();
    }

    @Override
    public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext migrationContext)
        throws SQLException {
        if (!Initializer.isUnizensusConnection(connection)) {
            // nothing to do for other connections
            return;
        }

        // The subquery joins evaluation to globalevaluation through globalevalid and keeps the ids
        // of evaluations under unpubcatalogs. Rows whose archived value is already false are not
        // matched.
        String sql = "UPDATE fragenkatalog SET archived = ? WHERE archived = ? AND evalid IN (SELECT e.id                FROM evaluation e,                     globalevaluation ge                WHERE e.globalevalid = ge.id                AND ge.name = 'unpubcatalogs');"; //$NON-NLS-1$

        // try-with-resources closes the statement even when executeUpdate throws.
        try (PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
            preparedStatement.setBoolean(1, false);
            preparedStatement.setBoolean(2, true);

            preparedStatement.executeUpdate();
        }
    }
}
