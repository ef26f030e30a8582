/*
 * Fills the configured application database from a zipped file database by way of TableCopyTask.
 * The constructor unzips the archive into a temporary folder and points sourceConfig at the
 * database "questordb" inside it. The overridden hooks shape the copy: no schema is created,
 * column names are lower-cased and table names kept, six target tables are emptied, sequences are
 * restarted past the copied IDs, and the source database is shut down with compaction.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ImportDatabaseTask extends TableCopyTask {


    public ImportDatabaseTask(File file) throws IOException {
        // Target is the database the application is already configured to use.
        targetConfig = Initializer.getInstance().getDatabaseConfig();

        File tempDir = TempFiles.createTempDir("importfach");
		ZipUtil.unzip(file, tempDir);

		sourceConfig = KlausMain.createFileDbConfig(tempDir, "questordb");
	}

	@Override
	void createSchema() {
	}

    @Override
    String mapColumnName(String columnName) {
		// Column names are lower-cased, e.g. "EVALUATIONID" becomes "evaluationid"; table names
		// pass through unchanged.
		return columnName.toLowerCase();
	}

	@Override
    String mapTableName(String tableName) {
        return tableName;
    }

    @Override
    protected void postCopy() throws DataException {
        try {
            // SHUTDOWN COMPACT closes the HSQLDB source file; a failure is turned into a
            // DataException.
            sourceConnection.createStatement().executeUpdate("SHUTDOWN COMPACT");
		} catch (SQLException e) {
			throw new DataException("Konnte Quelldatei nicht schließen. " + e.getLocalizedMessage());
		}
	}

    @Override
    public String getName() {
        return "Datenbank aus Datei importieren";
	}

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    @Override
    protected void preCopy() throws SQLException {
        // These six target tables are emptied with plain DELETE statements, in this order.
        targetConnection.createStatement().executeUpdate("DELETE FROM category");
        targetConnection.createStatement().executeUpdate("DELETE FROM resultparam");
        targetConnection.createStatement().executeUpdate("DELETE FROM evaluationatt");
        targetConnection.createStatement().executeUpdate("DELETE FROM mailtemplate");
        targetConnection.createStatement().executeUpdate("DELETE FROM evaluation");
        targetConnection.createStatement().executeUpdate("DELETE FROM globalevaluation");
    }

    @Override
    protected void postCopyTables(ArrayList<SchemaMigration> cached) throws SQLException {
        // for all tables, set sequence start values to max(ID) + 1
		for (int i = 0; i < cached.size(); i++) {
			SchemaMigration sm = cached.get(i);

			// Only tables with a sequence need a restart.
			if (sm.sequenceName != null) {
				try (ResultSet rs = sourceConnection.createStatement().executeQuery("SELECT max(id) FROM " + sm.tableName)) {
					// An aggregate query always yields one row. For an empty table max(id) is SQL
					// NULL, which getInt reads as 0, so the sequence restarts at 1.
					rs.next();

					int maxId = rs.getInt(1);
					// The next ID continues after the highest copied one, e.g. max 41 restarts the
					// sequence at 42.
					targetConfig.getSequences().restartSequence(sm.sequenceName, maxId + 1);
				}
			}
		}

	}
}
