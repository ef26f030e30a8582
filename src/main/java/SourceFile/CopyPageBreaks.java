/*
 * Copies each question block's paperbreaks attribute, stored in the canonical language, to the
 * other languages of the catalog the block belongs to. A first pass reads the canonical
 * paperbreaks rows and, for each block, follows questionblock.parentid upward until a block with a
 * NULL parent. It then looks up the fragenkatalog whose topblockid is that top block and stores
 * the block's att and catalog id in two maps. A second pass reads the catalog's languages from
 * fragenkatalogi18n and inserts one questionblockatt row per language other than the canonical
 * one. Blocks whose chain or catalog cannot be found are logged as SEVERE and skipped.
 */
package SourceFile;

import de.talvano.common.Language;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CopyPageBreaks extends Migration {
    private static final Logger logger = Logger.getLogger(CopyPageBreaks.class.getName());

    @Override
    public String getName() {
        return "copypagebreaks";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2014, Calendar.MAY, 3, 15, 0).getTime();
    }

    @Override
    public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        // the existing paperbreaks are stored in the canonical language
        final String language = Language.CANONICAL_LANGUAGE.getTwoLetterCode();
        // block id -> att
        final Map<Integer, String> blockid2att = new HashMap<>();
        // Block id to the id of the catalog headed by its outermost ancestor; it is filled
        // together with blockid2att, and only for blocks whose catalog was found.
        final Map<Integer, Integer> blockid2catalog = new HashMap<>();
        boolean s;
        final PreparedStatement qb_stmt = prepare(con, dialect, "SELECT parentid " + "FROM questionblock " + "WHERE " + "id=?");
        final PreparedStatement qs_stmt = prepare(con, dialect, "SELECT id " + "FROM fragenkatalog " + "WHERE " + "topblockid=?");
        final ResultSet rs = executeQuery3(con, dialect,
                "SELECT id, att " + "FROM questionblockatt " + "WHERE attid='paperbreaks' " + "AND lang='" + language + "'");
        // Für jedes paperbreaks einzeln: parentid nachgehen, bis top auf block, dort dessen catalog suchen
        pagebreaks_loop:
        while (rs.next()) {
            final int id = rs.getInt(1);
            // parent ends as the top block of the chain; it starts at the block itself, so a block
            // whose parentid is NULL is its own top.
            int parent = id;
            qb_stmt.setInt(1, id);
            ResultSet qs_rs = qb_stmt.executeQuery();
            s = qs_rs.next();
            if (!s) {
                logger.log(Level.SEVERE, "Could not find entry for " + parent);
                continue;
            }
            // Each step moves to the next ancestor and queries it, stopping when the current row's
            // parentid is NULL. Example: block 12 has parent 5 and block 5 has no parent, so
            // parent ends as 5.
            for (Object o_grandparent = qs_rs.getObject(1); o_grandparent != null; o_grandparent = qs_rs.getObject(1)) {
                parent = (Integer) o_grandparent;
                qb_stmt.setInt(1, parent);
                qs_rs = qb_stmt.executeQuery();
                s = qs_rs.next();
                if (!s) {
                    logger.log(Level.SEVERE, "Could not find entry for " + parent);
                    // The labelled continue skips the whole paperbreaks row, so the block stays
                    // out of both maps.
                    continue pagebreaks_loop;
                }
            }
            // We have quest block -- now we need the catalog
            qs_stmt.setInt(1, parent);
            // Only the top block's id is matched against topblockid, so a nested block resolves to
            // the catalog of its outermost ancestor.
            qs_rs = qs_stmt.executeQuery();
            s = qs_rs.next();
            if (!s) {
                logger.log(Level.SEVERE, "Could not find catalog for " + parent);
                continue;
            }
            // The att is taken from the outer result set, which is still on the current
            // paperbreaks row.
            blockid2att.put(id, rs.getString(2));
            blockid2catalog.put(id, qs_rs.getInt(1));
        }
        final PreparedStatement qi_stmt = prepare(con, dialect, "SELECT lang " + "FROM fragenkatalogi18n " + "WHERE " + "fragenkatalogid=?");
        final PreparedStatement qbins = prepare(con, dialect,
                "INSERT INTO questionblockatt(id,attid,att,lang) " + "VALUES (?,'paperbreaks',?,?)");
        // Now find those languages and copy inserting paperbreaks for each.
        for (final Map.Entry<Integer, String> entry : blockid2att.entrySet()) {
            final int id = entry.getKey();
            final Integer catalog = blockid2catalog.get(id);
            if (catalog == null) {
                logger.log(Level.SEVERE, "No catalog for " + id);
                continue;
            }
            qi_stmt.setInt(1, catalog);
            final ResultSet qi_rs = qi_stmt.executeQuery();
            // Block id and att are bound once per block, and only the language changes between
            // inserts. Example: catalog 3 has the canonical language and en, so block 12 gets one
            // new row with lang en.
            qbins.setInt(1, id);
            qbins.setString(2, entry.getValue());
            // One insert per catalog language. The canonical language already has its row and is
            // skipped.
            while (qi_rs.next()) {
                final String lang = qi_rs.getString(1);
                if (language.equals(lang)) {
                    continue;
                }
                qbins.setString(3, lang);
                qbins.executeUpdate();
            }
        }
    }
}
