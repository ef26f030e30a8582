/*
 * Backfills the last-edit attributes of fragenkatalog rows that lack them by copying each row's
 * creation attributes. For the string side it finds ids without a '__Zuletzt geändert von' row,
 * reads their '__Erstellt von' values and falls back to "-"; the date side does the same with
 * '__Zuletzt geändert am' and '__Erstellt am', falling back to the current time. Each side is
 * written with one multi-row INSERT, and any failure is rethrown as is through Lombok.sneakyThrow,
 * which lets checked SQLExceptions escape although migrate declares none.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import lombok.Lombok;
import one.util.streamex.StreamEx;

public class AddFridaLastEditFkMetadata extends Migration {
    public static final Logger LOGGER = Logger.getLogger(AddFridaLastEditFkMetadata.class.getName());

    @Override
    public String getName() {
        return "add_frida_last_edit_fk_metadata";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2023, Calendar.OCTOBER, 19,23,59).getTime();
    }

    @Override
    @SuppressWarnings("SqlSourceToSinkFlow")
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) {
        try {
            PreparedStatement stringIdsQuery = prepare(connection, dialect, "SELECT id from fragenkatalog WHERE id NOT IN (SELECT DISTINCT(id) FROM fragenkatalogattstring WHERE attid=?)");
            stringIdsQuery.setString(1, "__Zuletzt ge\u00e4ndert von");

            PreparedStatement dateIdsQuery = prepare(connection, dialect, "SELECT id from fragenkatalog WHERE id NOT IN (SELECT DISTINCT(id) FROM fragenkatalogattdate WHERE attid=?)");
            dateIdsQuery.setString(1, "__Zuletzt ge\u00e4ndert am");

            // ids collects catalogs missing the string attribute and dateIds those missing the
            // date attribute; the two lists are independent, so a catalog can be in either, both
            // or neither.
            List<Integer> ids = new ArrayList<>();
            List<Integer> dateIds = new ArrayList<>();

            try (var rs = stringIdsQuery.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getInt(1));
                }
            }
            try (var rs = dateIdsQuery.executeQuery()) {
                while (rs.next()) {
                    dateIds.add(rs.getInt(1));
                }
            }

            // The lookup is prepared only when there are ids, because an empty list would produce
            // the invalid clause IN (). The ints are joined with commas, so [3,8] gives IN (3,8).
            PreparedStatement stringValuesQuery = ids.isEmpty() ? null : prepare(connection, dialect, "SELECT id,att from fragenkatalogattstring WHERE id IN (%s) AND attid='__Erstellt von'".formatted(StreamEx.of(ids).joining(",")));
            PreparedStatement dateValuesQuery = dateIds.isEmpty() ? null : prepare(connection, dialect, "SELECT id,att from fragenkatalogattdate WHERE id IN (%s) AND attid='__Erstellt am'".formatted(StreamEx.of(dateIds).joining(",")));

            Map<Integer,String> stringValues = new HashMap<>();
            Map<Integer, Timestamp> dateValues = new HashMap<>();

            if (stringValuesQuery != null) {
                try (var rs = stringValuesQuery.executeQuery()) {
                    while (rs.next()) {
                        // If a catalog has several creation rows, put keeps the last one read.
                        stringValues.put(rs.getInt(1), rs.getString(2));
                    }
                }
            }
            // Catalogs with no creation author get "-", so every id in ids ends up with exactly
            // one value and is included in the insert.
            ids.forEach(i -> stringValues.putIfAbsent(i, "-"));

            if (dateValuesQuery != null) {
                try (var rs = dateValuesQuery.executeQuery()) {
                    while (rs.next()) {
                        dateValues.put(rs.getInt(1), rs.getTimestamp(2));
                    }
                }
            }
            // The current time is read once, so all date fallbacks in one run share the same
            // timestamp.
            long offset = System.currentTimeMillis();
            dateIds.forEach(i -> dateValues.putIfAbsent(i, new Timestamp(offset)));

            // quotes in the stored values are doubled so they stay inside the SQL literal
            String stringValuesSql = StreamEx.of(stringValues.entrySet()).map(e -> "(" + e.getKey() + ",'__Zuletzt ge\u00e4ndert von','" + String.valueOf(e.getValue()).replace("'", "''") + "')").joining(",");
            List<Integer> dateIdList = new ArrayList<>(dateValues.keySet());
            // The keys are copied into a list so that placeholders and bound values line up. For
            // dateIdList [4,7] this gives (4,'__Zuletzt geändert am',?),(7,'__Zuletzt geändert
            // am',?), and parameter 1 gets the timestamp for 4 and parameter 2 the timestamp for
            // 7.
            String dateValuesSql = StreamEx.of(dateIdList).map(id -> "(" + id + ",'__Zuletzt ge\u00e4ndert am',?)").joining(",");

            // Each insert is prepared only when its VALUES list is non-empty according to
            // Stuff.isEmpty; with no missing ids the join produces nothing and the statement stays
            // null.
            PreparedStatement insertStrings = Stuff.isEmpty(stringValuesSql) ? null : prepare(connection, dialect, "INSERT INTO fragenkatalogattstring (id,attid,att) VALUES " + stringValuesSql);
            PreparedStatement insertDates = Stuff.isEmpty(dateValuesSql) ? null : prepare(connection, dialect, "INSERT INTO fragenkatalogattdate (id,attid,att) VALUES " + dateValuesSql);

            if (insertDates != null) {
                for (int i = 1; i <= dateIdList.size(); i++) {
                    insertDates.setTimestamp(i, dateValues.get(dateIdList.get(i - 1)));
                }
            }
            if (insertStrings != null) {
                insertStrings.executeUpdate();
            }
            if (insertDates != null) {
                insertDates.executeUpdate();
            }
        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }
}
