/*
 * Copies the current database, through the inherited table copy, into a fresh file database inside
 * a temporary directory, then compacts it and zips that directory's files into the chosen target
 * file. The constructor fixes the source and target configs, createSchema builds the schema in the
 * target before copying, and postCopy runs last.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;
import de.talvano.zensus.gui.KlausMain;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class ExportDatabaseTask extends TableCopyTask {

    private final File exportDir;
    private final File targetFile;

    public ExportDatabaseTask(final File targetFile) throws IOException {
        exportDir = TempFiles.createTempDir("exportfach");
        this.targetFile = targetFile;
        sourceConfig = Initializer.getDbmsConfig().hasDbmsConfig();
        targetConfig = KlausMain.createFileDbConfig(exportDir, "questordb");
    }

    @Override
    String mapColumnName(String originalName) {
        return originalName;
    }

    @Override
    String mapTableName(String originalName) {
        // Table names are upper-cased in the target, while column names pass through unchanged.
        return originalName.toUpperCase();
    }

    @Override
    protected void preCopy() {
        // nothing to do here
    }

    @Override
    protected void postCopy() throws DataException {
        try {
            // SHUTDOWN COMPACT closes the file database and writes it out, so its files are
            // complete before they are zipped.
            targetConnection.createStatement().executeUpdate("SHUTDOWN COMPACT");
        }
        catch (SQLException sqle) {
            throw new DataException("Konnte Zieldatei nicht anlegen. " + sqle.getLocalizedMessage());
        }
        ZipUtil.zipFiles(targetFile, exportDir.listFiles(), null);
    }

    @Override
    public String getName() {
        return "Datenbank in Datei exportieren";
    }

    @Override
    protected void postCopyTables(final ArrayList<SchemaMigration> tables) {
        // NOP - ist hier nicht notwendig
    }

    @Override
    void createSchema() throws IOException, SQLException {
        DatabaseSchema.create(Initializer.getDistributionType(), targetConnection, targetConfig.getDatabaseType());
    }

}
