/*
 * Folds the email validation page text of each evaluation into its web summary message and drops
 * the old email validation parameters. Evaluations are chosen by emailValidationActive = 'ja'. For
 * each language of the page text, the summary is prepended to or created. Afterwards every
 * shortlink with target 'custom' gets the email validation target. The five prepared statements
 * are created once and re-bound inside the loops.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class EmailValidationMigration extends Migration {

  @Override
  public @NonNls String getName() {
    return "convert_email_validation";
  }

  @Override
  public Date getDate()
  {
    return new GregorianCalendar(2023, Calendar.JANUARY, 17, 12, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) throws SQLException {
    // The whole migration, including the shortlink update, is skipped unless
    // Initializer.isQuestorProConnection accepts the connection.
    if(!Initializer.isQuestorProConnection(aCon))
    {
      return;
    }

    PreparedStatement updateSummary = prepare(aCon, aDialect,
      "UPDATE resultparam SET value=?, lastmodified=?\n" +
        "WHERE keyrep='qpWebSummaryMessage' AND evalid=? AND lang=?\n");
    PreparedStatement insertSummary = prepare(aCon, aDialect,
      "INSERT INTO resultparam (keyrep, lang, idx, value, evalid, lastmodified)\n" +
        "VALUES ('qpWebSummaryMessage', ?, 0, ?, ?, ?)\n");
    PreparedStatement fetchSummary = prepare(aCon, aDialect,
      "SELECT value FROM resultparam WHERE keyrep = 'qpWebSummaryMessage' AND evalid=? AND lang=?\n");
    PreparedStatement fetchMessage = prepare(aCon, aDialect,
      "SELECT lang, value FROM resultparam WHERE keyrep = 'emailValidationPageText' AND evalid=?\n");
    PreparedStatement cleanupMessage = prepare(aCon, aDialect,
      "DELETE FROM resultparam\n" +
        "WHERE keyrep IN ('emailValidationPageText','emailValidationActive') AND evalid =?\n");

    // Only evaluations whose flag is exactly 'ja' are visited, so flag rows with any other value
    // are neither converted nor deleted.
    try (ResultSet rsEvals = executeQuery3(aCon, aDialect,
      "SELECT evalid FROM resultparam WHERE keyrep = 'emailValidationActive' AND value = 'ja'\n")) {
      while(rsEvals.next())
      {
        int evalId = rsEvals.getInt(1);
        fetchMessage.setInt(1, evalId);
        try (ResultSet rs = fetchMessage.executeQuery()) {
          while (rs.next()) {
            String lang = rs.getString("lang");
            String message = rs.getString("value");

            fetchSummary.setInt(1, evalId);
            fetchSummary.setString(2, lang);
            try (ResultSet rsSummary = fetchSummary.executeQuery()) {
              // The page text comes first. Example: text "T" and an existing summary "S" become
              // "T\n$$emailvalidierung$$\nS", and lastmodified is set to now.
              if (rsSummary.next()) {
                updateSummary.setString(1, message + "\n$$emailvalidierung$$\n" +
                  rsSummary.getString("value"));
                updateSummary.setTimestamp(2, Timestamp.from(Instant.now()));
                updateSummary.setInt(3, evalId);
                updateSummary.setString(4, lang);
                updateSummary.executeUpdate();
              } else {
                // With no summary row for this evaluation and language, one is inserted at idx 0
                // holding "T\n$$emailvalidierung$$\n", with the marker line kept at the end.
                String v = message + "\n$$emailvalidierung$$\n";
                insertSummary.setString(1, lang);
                insertSummary.setString(2, v);
                insertSummary.setInt(3, evalId);
                insertSummary.setTimestamp(4, Timestamp.from(Instant.now()));
                insertSummary.execute();
              }
            }
          }
        }

        // Runs only after every language of the evaluation has been merged. It removes both email
        // validation keys even when the evaluation had no page text rows.
        cleanupMessage.setInt(1, evalId);
        cleanupMessage.executeUpdate();
      }
    }

    // Not tied to the evaluations above. Every shortlink whose target is 'custom' is repointed to
    // the value of ShortlinkTarget.EMAIL_VALIDATION.
    PreparedStatement updateShortlink = prepare(aCon, aDialect,
      "UPDATE shortlink SET target=? WHERE target='custom'\n");
    updateShortlink.setString(1, ShortlinkTarget.EMAIL_VALIDATION.getValue());
    updateShortlink.executeUpdate();
  }
}
