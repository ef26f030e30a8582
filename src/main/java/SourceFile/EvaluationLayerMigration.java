/*
 * Folds unprocessed rawdata rows into per-event counts in bewertung, then reshapes the schema for
 * layered data. migrate first groups unprocessed rawdata, linked to veranstaltung through
 * rawdatavl, by question, answer, event and person. For each group it adds the count to the
 * matching bewertung row or inserts a new row, then marks those rawdata rows processed. Only after
 * that does it add layer columns defaulting to 1000 and drop the processed flag and its index. It
 * then creates the bewertungstate and rawdatastate tables and seeds both with layer-1000 rows
 * stamped with one database timestamp. The fold must run first because its queries read the
 * processed column.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class EvaluationLayerMigration extends Migration {
  public static final Logger logger = Logger.getLogger(EvaluationLayerMigration.class.getName());

  @Override
  public @NonNls String getName() {
    return "rawdatalayers";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2019, Calendar.MARCH, 15, 15, 44).getTime();
  }

  @Override
  public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext ctx) throws SQLException {
    // Counts rows per question, answer, event and person, and the join keeps only rawdatavl rows
    // whose event exists in veranstaltung. For example, three unprocessed rows sharing all four
    // keys come back as one row with anzahl=3.
    String rawSql = "SELECT COUNT(r.id) AS anzahl, r.frageid, r.antwort, rv.veranstaltungid, r.personid" +
            " FROM rawdata r, veranstaltung v, rawdatavl rv" +
            " WHERE r.id=rv.id AND v.id=rv.veranstaltungid" +
            " AND r.processed=?" +
            "  GROUP BY r.frageid, r.antwort, rv.veranstaltungid, r.personid";
    // The same four keys identify a bewertung row in the select, the update and the insert, so
    // parameter order must stay in step with these strings.
    String bewSelect = "SELECT anzahl FROM bewertung WHERE veranstaltungid=? AND personid=? AND antwort=? AND klickfrageid=?";
    String bewInsert = "INSERT INTO bewertung (anzahl, veranstaltungid, personid, antwort, klickfrageid) VALUES (?, ?, ?, ?, ?)";
    String bewUpdate = "UPDATE bewertung SET anzahl=? WHERE veranstaltungid=? AND personid=? AND antwort=? AND klickfrageid=?";
    // Targets exactly the rows counted for the current group: same question, person and answer,
    // linked through rawdatavl to the same event, and still unprocessed.
    String rawdataUpdate = "UPDATE rawdata SET processed=? WHERE frageid=? AND personid=? AND antwort=?" +
            " AND id IN (SELECT id FROM rawdatavl WHERE veranstaltungid=?)" +
            "AND processed=?";
    try (PreparedStatement rawDataStatement = connection.prepareStatement(rawSql);
         PreparedStatement bewSelectStmt = connection.prepareStatement(bewSelect);
         PreparedStatement bewInsertStmt = connection.prepareStatement(bewInsert);
         PreparedStatement bewUpdateStmt = connection.prepareStatement(bewUpdate);
         PreparedStatement updateStatement = connection.prepareStatement(rawdataUpdate)){
      // Only rows with processed=false are aggregated, so rows folded in earlier are not counted
      // twice.
      rawDataStatement.setBoolean(1, false);
      try(ResultSet rawDataResults = rawDataStatement.executeQuery()) {
        while (rawDataResults.next()) {
          int vaid = rawDataResults.getInt("veranstaltungid");
          int personid = rawDataResults.getInt("personid");
          String antwort = rawDataResults.getString("antwort");
          int frageid = rawDataResults.getInt("frageid");
          int anzahl = rawDataResults.getInt("anzahl");
          if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "updating... vaid=" + vaid + "; personid = " + personid + "; antwort = " + antwort +
                    "; frageid = " + frageid + "; anzahl = " + anzahl);
          }
          bewSelectStmt.setInt(1, vaid);
          bewSelectStmt.setInt(2, personid);
          bewSelectStmt.setString(3, antwort);
          bewSelectStmt.setInt(4, frageid);
          try(ResultSet number = bewSelectStmt.executeQuery()) {
            // An existing row gets the new count added, for example a stored 5 plus 3 new gives 8.
            // Without a match, a row is inserted holding just the group count.
            if(number.next()) {
              bewUpdateStmt.setInt(1, anzahl + number.getInt("anzahl"));
              bewUpdateStmt.setInt(2, vaid);
              bewUpdateStmt.setInt(3, personid);
              bewUpdateStmt.setString(4, antwort);
              bewUpdateStmt.setInt(5, frageid);
              bewUpdateStmt.executeUpdate();
            } else {
              bewInsertStmt.setInt(1, anzahl);
              bewInsertStmt.setInt(2, vaid);
              bewInsertStmt.setInt(3, personid);
              bewInsertStmt.setString(4, antwort);
              bewInsertStmt.setInt(5, frageid);
              bewInsertStmt.executeUpdate();
            }
          }
          // Marks the group's rows processed only after bewertung has been written. The
          // processed=false condition at parameter 6 limits the update to rows that were still
          // pending.
          updateStatement.setBoolean(1, true);
          updateStatement.setInt(2, frageid);
          updateStatement.setInt(3, personid);
          updateStatement.setString(4, antwort);
          updateStatement.setInt(5, vaid);
          updateStatement.setBoolean(6, false);
          updateStatement.executeUpdate();
        }
      }
    }

    // The new layer columns default to 1000 and rawdata.anzahl defaults to 1. The dialect handles
    // the per-database syntax for adding a column with a default.
    sqlDialect.addColumnWithDefault(connection, "bewertung", "layer", "INT", "1000");
    sqlDialect.addColumnWithDefault(connection, "rawdata", "layer", "INT", "1000");
    sqlDialect.addColumnWithDefault(connection, "rawdata", "anzahl", "INT", "1");
    sqlDialect.addColumnWithDefault(connection, "kommentar", "layer", "INT", "1000");
    sqlDialect.addColumnWithDefault(connection, "imagecomment", "layer", "INT", "1000");
    // The index on processed is removed before the column itself is dropped on the next step.
    sqlDialect.dropIndex(connection, "rawdata_processed_index", "rawdata",null,null);
    executeUpdate3(connection, sqlDialect, "ALTER TABLE rawdata DROP COLUMN processed");

    // Holds one row per layer and evaluation. The composite key rejects a repeated (layer, evalid)
    // pair, and evalid must reference evaluation.
    executeUpdate3(connection, sqlDialect, "CREATE TABLE bewertungstate(\n" +
            "  layer      INT       NOT NULL,\n" +
            "  evalid     INT       NOT NULL,\n" +
            "  calculated TIMESTAMP NOT NULL,\n" +
            "  CONSTRAINT bewertungstate_pkey PRIMARY KEY (layer, evalid),\n" +
            "  CONSTRAINT bewertungstate_eval_ref FOREIGN KEY (evalid) REFERENCES evaluation\n" +
            ")");

    // Reads the database's own current time once, so every seeded state row carries the same
    // calculated value. The code expects the query to return one row.
    ResultSet resultSet = executeQuery3(connection, sqlDialect, sqlDialect.currentTimestampSql());
    resultSet.next();
    Timestamp date = resultSet.getTimestamp(1);

    // Picks each evaluation that owns at least one bewertung row through its veranstaltung.
    // DISTINCT keeps an evaluation with several events from producing duplicate primary keys
    // below.
    ResultSet evalids = executeQuery3(connection, sqlDialect, "SELECT DISTINCT v.evalid" +
            " FROM veranstaltung v,bewertung b" +
            " WHERE v.id=b.veranstaltungid");

    PreparedStatement stmt = prepare(connection, sqlDialect, "INSERT INTO bewertungstate (layer, evalid, calculated) VALUES (1000," +
            "?," +
            "?)");
    // The timestamp is bound once outside the loop, and only evalid changes per insert.
    stmt.setTimestamp(2, date);
    while(evalids.next()) {
      stmt.setInt(1, evalids.getInt(1));
      stmt.executeUpdate();
    }

    // Tracks a created and a calculated time per rawdatavl entry and layer. Unlike in
    // bewertungstate, calculated may be null here.
    executeUpdate3(connection, sqlDialect, "CREATE TABLE rawdatastate (\n" +
            "  rawid           INT         NOT NULL,\n" +
            "  layer           INT         NOT NULL,\n" +
            "  created         TIMESTAMP   NOT NULL,\n" +
            "  calculated      TIMESTAMP,\n" +
            "  CONSTRAINT rawdatastate_pkey PRIMARY KEY(rawid, layer),\n" +
            "  CONSTRAINT rawdatastate_rawdatavl_ref FOREIGN KEY (rawid) REFERENCES rawdatavl\n" +
            ");\n");

    // Every rawdatavl id gets a layer-1000 row, whatever bewertung holds.
    ResultSet rawids = executeQuery3(connection, sqlDialect, "SELECT id FROM rawdatavl");
    PreparedStatement rawstmt = prepare(connection, sqlDialect, "INSERT INTO rawdatastate (rawid, layer, created, calculated) VALUES " +
            "(?,1000,?,?)");
    // created is one fixed timestamp shared by all seeded rows, not the current time, while
    // calculated takes the shared database time.
    rawstmt.setTimestamp(2, new Timestamp(1116957600000L));
    rawstmt.setTimestamp(3, date);
    while(rawids.next()) {
      rawstmt.setInt(1, rawids.getInt(1));
      rawstmt.executeUpdate();
    }
  }
}
