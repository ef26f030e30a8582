/*
 * Checks every bewertung row against a count recomputed from processed rawdata rows of the same
 * question, person, answer and event (rawdatavl links raw rows to events). It collects the ids of
 * events whose counts disagree and that still have raw data. For those events it deletes all
 * bewertung rows, flags their raw rows unprocessed and records the ids in properties. Progress
 * goes to the log every 500 rows and to the optional context every 50 rows, scaled to 0–70, then
 * 80 and 90 for the two bulk statements.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;

public class FixRelsMigration extends Migration {
  public static final Logger logger = Logger.getLogger(FixRelsMigration.class.getName());

  @Override
  public String getName() {
    return "fix_rels";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2014, Calendar.FEBRUARY, 31, 17, 0).getTime();
  }

  @Override
  public String getDisplayName() { return "Relationen optimieren"; }

  @Override
  @SneakyThrows
  public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) {
    // Counts mismatching rows, not events, so it can exceed the size of errorVaIds2 when one event
    // has several bad rows.
    int clearCount = 0;
    Set<Integer> errorVaIds2 = new HashSet<>();

    // The total is used only for the percentages in the log and progress messages.
    ResultSet sqlS0 = connection.createStatement().executeQuery("SELECT count(*) FROM bewertung");
    sqlS0.next();
    int total = sqlS0.getInt(1);
    logger.log(Level.INFO, "total: " + total);
    ResultSet sqlS = connection.createStatement().executeQuery("SELECT * FROM bewertung");

    // Counts processed raw answers that match one rating row. The processed flag is the same for
    // every row, so parameter 5 is bound once, outside the loop.
    PreparedStatement cn = connection.prepareStatement(
            "SELECT count(r.id) FROM rawdata r,rawdatavl rv " +
            "WHERE rv.id = r.id AND r.frageid=? AND r.personid=? AND r.antwort=? AND rv.veranstaltungid=? AND r.processed=?"
    );
    cn.setBoolean(5, true);

    PreparedStatement cVa = connection.prepareStatement(
            "SELECT count(*) FROM rawdatavl WHERE veranstaltungid=?");

    int counter = 0;
    while (sqlS.next()) {
      if (counter % 500 == 0) {
        logger.log(Level.INFO,
            "starting with " + counter + " -- " + (int) (counter * 100. / total) + "% -- " + clearCount);
      }

      // Scales progress into 0–70, leaving room for the later steps. For example, counter 250 of
      // total 1000 gives (int) 17.5 = 17.
      if (context != null && (counter % 50 == 0)) {
        context.setProgress(counter + " / " + total, (int) (70. * counter / total));
      }

      int vaId = sqlS.getInt("veranstaltungid");
      int pId = sqlS.getInt("personid");
      String ans = sqlS.getString("antwort");
      int fId = sqlS.getInt("klickfrageid");
      int vCount = sqlS.getInt("anzahl");
      cn.setInt(1, fId);
      cn.setInt(2, pId);
      cn.setString(3, ans);
      cn.setInt(4, vaId);
      ResultSet cnS = cn.executeQuery();
      cnS.next();
      int cVCount = cnS.getInt(1);
      // A stored count that differs from the recomputed count marks this rating as inconsistent.
      if (vCount != cVCount) {
        cVa.setInt(1, vaId);
        ResultSet sql2 = cVa.executeQuery();
        sql2.next();
        int cVCount2 = sql2.getInt(1);
        // An event with no rawdatavl rows cannot have its ratings rebuilt from raw data, so it is
        // only warned about and its ratings are kept.
        if (cVCount2 == 0) {
          logger.log(Level.WARNING,
              "alte Daten v" + vaId + " p" + pId + " f" + fId + " ans " + ans);
        } else {
          errorVaIds2.add(vaId);
          ++clearCount;
        }
      }
      ++counter;
    }

    //alles loeschen und dann wiederherstellen
    if (clearCount > 0) {
      // The set is non-empty here, because each increment of clearCount is paired with an add. The
      // joined ids form the SQL IN list.
      String idsString = StringUtils.join(errorVaIds2, ",");
      logger.log(Level.INFO,
          "clearing " + clearCount + ": " + idsString + " - could take a while");

      logger.log(Level.FINE, "error va ids: " + idsString);

      if (context != null) {
        context.setProgress("Dauert etwas", 80);
      }
      // Removes every rating of the affected events, including rows that matched.
      String sql = "DELETE FROM bewertung WHERE veranstaltungid IN (" + idsString + ")";
      connection.createStatement().executeUpdate(sql);

      if (context != null) {
        context.setProgress("Schritt kann sehr lange dauern, bitte nicht beenden", 90);
      }

      logger.log(Level.INFO,
          "last step for me - could take quite a while longer, do not quit");

      // Resets the processed flag on all raw rows of those events. The count query above only
      // counts rows with processed true.
      sql = "UPDATE rawdata SET processed=FALSE WHERE id IN (SELECT id FROM rawdatavl WHERE veranstaltungid IN (" +
          idsString + "))";
      connection.createStatement().executeUpdate(sql);

      // Stores the comma-joined event ids under key fixrels.fixed in the root area's properties.
      String propSql = "INSERT INTO properties (keyrep,value,fachid) VALUES (?,?,?)";
      PreparedStatement s = connection.prepareStatement(propSql);
      s.setString(1, "fixrels.fixed");
      s.setString(2, idsString);
      s.setInt(3, Area2.ROOT_ID);
      s.executeUpdate();
    } else {
      // A scan with no mismatching rows changes nothing in the database.
      logger.log(Level.INFO, "all was clear");
    }
  }
}
