/*
 * Writes internal errors into the internalerror table through a single, lazily created instance.
 * handle fills one row with the message, stack trace, action, timestamp, current user, project
 * area and database id, truncating each text to its column limit. Any failure while logging is
 * written only to the local logger, so reporting an error never throws. deleteOldEntries trims the
 * table to roughly the last month.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Zum Loggen von internen Fehlern in die Datenbank.
 */
public class InternalErrorLogger implements ErrorHandler, ErrorHandler2 {
  private final static Logger logger = Logger.getLogger(InternalErrorLogger.class.getName());

  /**
   * Errors reported by the database layer itself are dropped, so a failing database does not loop
   * back into this logger through itself.
   */
  private static final Set<Class<?>> ignoredClasses = Set.of(InternalErrorLogger.class, Database.class,
      HikariConnectionPool.class);
  private static InternalErrorLogger instance;

  private InternalErrorLogger() {
  }

  public static synchronized InternalErrorLogger getInstance() {
    if (instance == null)
      instance = new InternalErrorLogger();
    return instance;
  }

  @Override
  public void onError(SQLException e) {
    onNamedError("Unbekannte Ursache", e);
  }

  @Override
  public void onNamedError(String message, SQLException e) {
    handle(message, e, false, null, null);
  }


  @Override
  public void handle(String message, Throwable throwable, boolean silent, Class<?> source, ActionTask action) {
    if (source != null && ignoredClasses.contains(source))
      return;

    // HTML messages are converted to plain text before they are stored.
    if (Stuff.guessContentType(message).equals("text/html"))
      message = Stuff.htmlToText(message);
    final Database dbConfig = Initializer.getDbmsConfig();
    Connection conn = null;
    try {
      conn = dbConfig.getConnection(InternalErrorLogger.class);
      // The columns are message up to 1000 chars, stack trace up to 10000, and action up to 500.
      // They are followed by the database-side timestamp, user name, area id and evaluation id,
      // and each absent value is stored as SQL NULL.
      try (PreparedStatement stmt = conn.prepareStatement(
          "INSERT INTO internalerror (message,stacktrace,actionname,timestmp,username,areaid,evalid) " +
              "VALUES (?,?,?,?,?,?,?)")) {
        stmt.setString(1, Stuff.truncate(message, 1000));
        if (throwable != null) {
            stmt.setString(2, Stuff.truncate(Stuff.stackTraceToString(throwable), 10000));
        } else
          stmt.setNull(2, Types.VARCHAR);

        if (action != null)
          stmt.setString(3, Stuff.truncate(action.getName() + " (" + action.getClass() + ")", 500));
        else
          stmt.setNull(3, Types.VARCHAR);
        stmt.setTimestamp(4, dbConfig.currentTimestamp(conn));

        Area2 area = null;
        if (Application.hasProject())
          area = Application.getProject();
        final User u = Application.getUser();
        if (u != null)
          stmt.setString(5, u.getName13());
        else
          stmt.setNull(5, Types.VARCHAR);
        if (area != null)
          stmt.setInt(6, area.getId());
        else
          stmt.setNull(6, Types.INTEGER);
        if (Application.hasDatabase())
          stmt.setInt(7, Application.getDatabase().getId());
        else
          stmt.setNull(7, Types.INTEGER);

        stmt.executeUpdate();
      }
    } catch (Throwable e) {
      logger.log(Level.SEVERE, "While trying to log to db: " + e);
    } finally {
        // Runs on every path, including when getConnection failed and conn is still null.
        dbConfig.returnConnection(conn, (SQLException) null);
    }
  }

  /**
   * Deletes rows older than one month before the last database timestamp, or before the current
   * time if there is none. The cutoff is never earlier than the timestamp of the first row the
   * paginated query returns. For example, a last timestamp of day 40 gives day 10, and a first-row
   * timestamp of day 12 raises the cutoff to day 12.
   */
  public void deleteOldEntries() {
    Database dbConfig = Initializer.getDbmsConfig();
    long globalMinTstmp = 0;
    try (AbstractQuery q =
             dbConfig.createStatement(Initializer.getDbmsSettings().paginate(
                                      "SELECT timestmp FROM internalerror", 1, 5000, "timestmp", true))) {
      ResultSetWrapper rows = q.executeQuery();
      if (rows.next())
        globalMinTstmp = rows.getTimestamp("timestmp").getTime();

    }
    try (AbstractQuery q = dbConfig.createStatement("DELETE FROM internalerror WHERE timestmp < ?")) {
      Timestamp last = dbConfig.getLastTimestamp();
      long targetDate = last != null ? last.getTime() : System.currentTimeMillis();
      // 1000*60*60*24*30 = 2,592,000,000 ms, i.e. 30 days; the L suffix keeps the product from
      // overflowing int.
      targetDate -= 1000L*60*60*24*30; // ein Monat
      targetDate = Math.max(globalMinTstmp, targetDate);
      q.setTimestamp(1, new Timestamp(targetDate));
      int cnt = q.executeUpdate();
      if (cnt > 0)
        logger.log(Level.INFO, "Removed " + cnt + " entries from internalerror.");
    }
  }
}
