/*
 * Moves legal notice web box texts into resultparam rows and renames the page's resultparam keys.
 * First it deletes the help page's web boxes. Next it finds the pub eval of the root fach and
 * collects notices from fach pages (each fach mapped to its own pub eval) and from eval pages. It
 * then writes title, content and, for every evaluation except the root pub eval, an own flag for
 * each non-blank notice, deleting every collected web box. Finally it renames four keys to
 * AboutPage and all remaining ImpressumPage. keys to LegalNoticePage.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class LegalNoticePageMigration extends Migration {
    @Override
    public String getName() {
        return "impressum2param";
    }

    @Override
    public Date getDate() {
        // GregorianCalendar months are zero-based, so 8 here means September.
        return new GregorianCalendar(2018, 8, 14, 13, 0).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext ctx)
            throws SQLException {
        // These four delete statements are shared by every call to deleteWebBoxById and stay open
        // until all web boxes have been removed. They are closed before the key renames run.
        try (PreparedStatement deleteFachWebBoxStmt =
                        prepare(con, dialect, "DELETE FROM pagetowebbox WHERE webboxid=?");
                PreparedStatement deleteGlobalWebBoxStmt =
                        prepare(con, dialect, "DELETE FROM evalpagetowebbox WHERE webboxid=?");
                PreparedStatement deleteWebBoxContentsStmt =
                        prepare(con, dialect, "DELETE FROM webboxi18n WHERE webboxid=?");
                PreparedStatement deleteWebBoxStmt =
                        prepare(con, dialect, "DELETE FROM webbox WHERE id=?")) {
            //first delete all web boxes of the legal notice help page
            try (ResultSet rs = executeQuery3(con, dialect,
                                              "SELECT DISTINCT webboxid FROM pagetowebbox WHERE "
                                              + "page='ImpressumPage_help'")) {
                // A web box linked from both page tables can come up again in the second query.
                // Deleting it again just affects zero rows.
                while (rs.next()) {
                    deleteWebBoxById(rs.getInt(1), deleteFachWebBoxStmt, deleteGlobalWebBoxStmt,
                                     deleteWebBoxContentsStmt, deleteWebBoxStmt);
                }
            }
            try (ResultSet rs = executeQuery3(con, dialect,
                                              "SELECT DISTINCT webboxid FROM evalpagetowebbox "
                                              + "WHERE page='ImpressumPage_help'")) {
                while (rs.next()) {
                    deleteWebBoxById(rs.getInt(1), deleteFachWebBoxStmt, deleteGlobalWebBoxStmt,
                                     deleteWebBoxContentsStmt, deleteWebBoxStmt);
                }
            }

            //collect all legal notices and put them into resultparams
            //legal notices are stored in eval pages and fach pages
            //the pub eval of the global fach is needed to tell which notices are an eval's own
            List<LegalNoticeEntry> legalNoticeEntries = new ArrayList<>();

            // The evaluation of global evaluation "pubcatalogs" in the root fach. Notices that map
            // to it get no legalNoticeOwn row.
            int globalEvalId;
            // This statement is reused in the fach loop below: parameter 1 stays "pubcatalogs" and
            // parameter 2 is switched to each fach id. If several evaluations match, only the
            // first returned row is used.
            try (PreparedStatement stmt = con.prepareStatement(
                    "SELECT id FROM evaluation WHERE globalevalid=(SELECT id FROM globalevaluation "
                    + "WHERE name=?) AND fachid=?")) {
                stmt.setString(1, "pubcatalogs");
                stmt.setInt(2, Area2.ROOT_ID);
                try (ResultSet rs = stmt.executeQuery()) {
                    if (!rs.next()) {
                        throw new IllegalStateException("could not find pub eval for global fach");
                    }
                    globalEvalId = rs.getInt(1);
                }


                //get legal notices for fachs
                try (ResultSet rs = executeQuery3(con, dialect,
                                                  "SELECT p.fachid, wb.webboxid, wb.lang, "
                                                  + "wb.title, wb.content "
                                                  + " FROM webboxi18n wb, pagetowebbox p "
                                                  + " WHERE p.webboxid=wb.webboxid AND "
                                                  + "p.page='ImpressumPage'")) {
                    // The join gives one row per web box and language, so a box with texts in two
                    // languages becomes two entries sharing one webBoxId.
                    while (rs.next()) {
                        int fachId = rs.getInt("fachid");
                        //look up the pub eval of this fach
                        stmt.setInt(2, fachId);
                        int evalId;
                        try (ResultSet rs2 = stmt.executeQuery()) {
                            // A fach with no pub eval throws, which aborts the whole migration
                            // before anything is written to resultparam.
                            if (!rs2.next()) {
                                throw new IllegalStateException("could not find pub eval for area "
                                                                + "ID=" +
                                                                fachId);
                            }
                            evalId = rs2.getInt("id");
                        }
                        LegalNoticeEntry legalNoticeEntry = new LegalNoticeEntry();
                        legalNoticeEntry.evalId = evalId;
                        legalNoticeEntry.webBoxId = rs.getInt("webboxid");
                        legalNoticeEntry.lang = rs.getString("lang");
                        legalNoticeEntry.title = rs.getString("title");
                        legalNoticeEntry.content = rs.getString("content");
                        legalNoticeEntries.add(legalNoticeEntry);
                    }
                }
            }

            //get legal notices of eval pages
            try (ResultSet rs = executeQuery3(con, dialect,
                                              "SELECT p.evalid, wb.webboxid, wb.lang, wb.title, "
                                              + "wb.content "
                                              + " FROM webboxi18n wb, evalpagetowebbox p "
                                              + " WHERE p.webboxid=wb.webboxid AND "
                                              + "p.page='ImpressumPage'")) {
                // Eval page notices already carry their evaluation id in the link table, so no pub
                // eval lookup is needed.
                while (rs.next()) {
                    LegalNoticeEntry legalNoticeEntry = new LegalNoticeEntry();
                    legalNoticeEntry.evalId = rs.getInt("evalid");
                    legalNoticeEntry.webBoxId = rs.getInt("webboxid");
                    legalNoticeEntry.lang = rs.getString("lang");
                    legalNoticeEntry.title = rs.getString("title");
                    legalNoticeEntry.content = rs.getString("content");
                    legalNoticeEntries.add(legalNoticeEntry);
                }
            }

            //now write entries to resultparams
            try (PreparedStatement stmt = prepare(con, dialect,
                                                  "INSERT INTO resultparam (keyrep,evalid,lang,"
                                                  + "idx,value,mimetype,"
                                                  + "binaryvalue,lastmodified) VALUES (?,?,?,0," +
                                                  "?,null,null,?)")) {
                // Parameter 5 is set once, so every inserted row gets the same timestamp; idx is
                // fixed at 0 and mimetype and binaryvalue are null.
                stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));

                for (LegalNoticeEntry entry : legalNoticeEntries) {
                    // A blank notice writes no rows, but its web box is still deleted below.
                    if (!entry.isContentBlank()) {
                        stmt.setInt(2, entry.evalId);
                        stmt.setString(3, entry.lang);
                        stmt.setString(1, "legalNoticeTitle");
                        stmt.setString(4, entry.title);
                        stmt.executeUpdate();
                        stmt.setString(1, "legalNoticeContent");
                        stmt.setString(4, entry.content);
                        stmt.executeUpdate();
                        // Example: a notice on the root fach's page maps to globalEvalId and gets
                        // only title and content, while a notice on any other fach page or eval
                        // page also gets legalNoticeOwn = "ja".
                        if (entry.evalId != globalEvalId) {
                            stmt.setString(1, "legalNoticeOwn");
                            stmt.setString(4, "ja");
                            stmt.executeUpdate();
                        }
                    }
                    //remove webbox afterwards
                    deleteWebBoxById(entry.webBoxId, deleteFachWebBoxStmt, deleteGlobalWebBoxStmt,
                                     deleteWebBoxContentsStmt, deleteWebBoxStmt);
                }
            }
        }

        //rename resultparams of the about page
        try (PreparedStatement stmt2 = prepare(con, dialect,
                                               "UPDATE resultparam SET keyrep=? WHERE keyrep=?")) {
            // These four keys must be renamed before the general rename below, which would
            // otherwise turn them into LegalNoticePage keys.
            stmt2.setString(1, "AboutPage.components.description");
            stmt2.setString(2, "ImpressumPage.components.description");
            stmt2.executeUpdate();
            stmt2.setString(1, "AboutPage.components.close");
            stmt2.setString(2, "ImpressumPage.components.close");
            stmt2.executeUpdate();
            stmt2.setString(1, "AboutPage.show.licence");
            stmt2.setString(2, "ImpressumPage.show.licence");
            stmt2.executeUpdate();
            stmt2.setString(1, "AboutPage.show.list");
            stmt2.setString(2, "ImpressumPage.show.list");
            stmt2.executeUpdate();
        }

        //now rename all remaining resultparams which start with ImpressumPage.
        try (PreparedStatement stmt3 = prepare(con, dialect,
                                               "UPDATE resultparam SET keyrep=REPLACE(keyrep, ?, " +
                                               "?) "
                                               + "WHERE keyrep LIKE ?")) {
            // LIKE picks keys that start with ImpressumPage., and REPLACE rewrites every
            // occurrence in the key. For example, ImpressumPage.title becomes
            // LegalNoticePage.title.
            stmt3.setString(1, "ImpressumPage.");
            stmt3.setString(2, "LegalNoticePage.");
            stmt3.setString(3, "ImpressumPage.%");
            stmt3.executeUpdate();
        }
    }

    /**
     * Deletes the box's links from fach pages and eval pages, then its language texts, and only
     * then the webbox row itself, so that row goes after every row that refers to its id. Passing
     * an id with no rows just affects zero rows.
     */
    private void deleteWebBoxById(int id, PreparedStatement deleteFachWebBoxStmt,
                                  PreparedStatement deleteGlobalWebBoxStmt,
                                  PreparedStatement deleteWebBoxContentsStmt,
                                  PreparedStatement deleteWebBoxStmt) throws SQLException {
        deleteFachWebBoxStmt.setInt(1, id);
        deleteFachWebBoxStmt.executeUpdate();
        deleteGlobalWebBoxStmt.setInt(1, id);
        deleteGlobalWebBoxStmt.executeUpdate();
        deleteWebBoxContentsStmt.setInt(1, id);
        deleteWebBoxContentsStmt.executeUpdate();
        deleteWebBoxStmt.setInt(1, id);
        deleteWebBoxStmt.executeUpdate();
    }
}
