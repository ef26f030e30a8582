/*
 * Shuts down the given SQL dialect, if one is set, then closes and cleans up the shared database
 * configuration. When dialogs are suppressed, any database errors that were collected are raised
 * as an exception.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

/**
 *
 * Aktion zum Schließen der Datenbank.
 *
 */
public class CloseDatabaseAction extends ActionTask {
  private final SqlDialect database;

  public CloseDatabaseAction(SqlDialect database) {
    this.database = database;
  }

  @Override
  public void execute() {
    final Database db = Initializer.getDbmsConfig();
    // The error summary is read before shutdown and close, and is thrown only after all resources
    // have been released.
    String errors = db.getErrorSummary();
    if (database != null)
      database.shutdown();
    db.close();
    db.cleanup();
    if (SwingHelpers.getSuppressDialogs() && errors != null)
      throw new IllegalStateException("Fehler in der Datenbank:\n" + errors);
  }

  @Override
  public String getName() {
    return "Schlie\u00dfe Datenbank";
  }

  @Override
  public DuplexMode progressDialogLevel() {
    return DuplexMode.DELAYED;
  }
}
