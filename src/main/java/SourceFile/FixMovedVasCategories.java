package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Change categories of veranstaltungen which is not in the same evaluation as the category.
 */
public class FixMovedVasCategories extends Migration {
  private static final Logger LOG = Logger.getLogger(FixMovedVasCategories.class.getName());

  @Override
  public String getName() {
    return "fix_moved_vas_categories";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2014, Calendar.JUNE, 12, 20, 0).getTime();
  }

  @Override
  public void migrate(Connection con, SqlDialect dialect, MigrationContext migrationContext)
          throws SQLException {
    // ignore veranstaltungen of pub/unpub globalevaluations //
    Set<Integer> gevids = new HashSet<Integer>();
    // Veranstaltungen in these two global evaluations keep their category.
    ResultSet r0 =
            executeQuery3(con, dialect, "SELECT id FROM globalevaluation WHERE name='pubcatalogs' "
                    + "OR name='unpubcatalogs'");
    while (r0.next()) {
      gevids.add(r0.getInt(1));
    }

    PreparedStatement s0 = prepare(con, dialect, "SELECT id FROM category WHERE name=? AND evalid=?");

    PreparedStatement s1 = prepare(con, dialect, "SELECT MAX(reihenfolge) FROM category WHERE " +
            "evalid=?");
    PreparedStatement s2 = prepare(con, dialect, "INSERT INTO category(id,name,evalid," +
            "reihenfolge) VALUES (?,?,?,?)");
    PreparedStatement s3 = prepare(con, dialect, "UPDATE veranstaltung SET categoryid=? WHERE " +
            "id=?");

    /**
     * If the evaluation of a veranstaltung and the evaluation of its category is not the same,
     * change the category of this veranstaltung. In order to do this, if a category with the same
     * name exists in the evaluation of the veranstaltung use it. Otherwise, create a new category
     * with that name in the evaluation of the veranstaltung.
     */
    ResultSet rs =
            executeQuery3(con, dialect, "SELECT v.id AS vid, c.name as cname, v.evalid AS veval, e" +
                    ".globalevalid FROM veranstaltung v, category c, evaluation e WHERE " +
                    "v.categoryid=c.id AND v.evalid!=c.evalid AND e.id=v.evalid");
    while (rs.next()) {
      Object gev = rs.getObject(4);
      // Rows with no global evaluation are always fixed.
      if (gev == null || !gevids.contains(gev)) {
        int vid = rs.getInt(1);
        String cname = rs.getString(2);
        int evid = rs.getInt(3);

        // find category for new id //
        int cid;
        s0.setString(1, cname);
        s0.setInt(2, evid);
        ResultSet rs2 = s0.executeQuery();
        // An existing category with the same name in the veranstaltung's evaluation is reused, so
        // repeated names never create duplicates.
        if (rs2.next()) {
          cid = rs2.getInt(1);
        } else {
          // add new record in category table //
          s1.setInt(1, evid);
          ResultSet rs3 = s1.executeQuery();
          // MAX returns one row even for an evaluation without categories; getInt then reads NULL
          // as 0, so the new category gets order 1 either way.
          int reihenfolge = 1;
          if (rs3.next()) {
            reihenfolge = rs3.getInt(1) + 1;
          }

          cid = dialect.nextSequenceValue("categoryseq");
          // A sequence value of 0 is treated as a failed allocation.
          if (cid == 0) {
            throw new SQLException("Error creating category");
          }
          s2.setInt(1, cid);
          s2.setString(2, cname);
          s2.setInt(3, evid);
          s2.setInt(4, reihenfolge);
          s2.executeUpdate();
        }
        // change category id //
        s3.setInt(1, cid);
        s3.setInt(2, vid);
        s3.executeUpdate();
      }
    }
  }
}
