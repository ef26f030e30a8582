/*
 * Puts a backslash before every @ and ? in the stored number format attribute of questions with
 * typ 9. All format rows are first read into a map keyed by question id and then language. Changed
 * values are written back only after that query has been read to the end.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Escapes the character placeholders @ and ? in number question formats with a backslash (\@ or \?).
 */
public class MigrateEscapeCharWildcards extends Migration {

    public static final Logger LOGGER = Logger.getLogger(MigrateEscapeCharWildcards.class.getName());

    @Override public String getName() {
        return "escape_char_wildcards";
    }

    @Override public Date getDate() {
        return new GregorianCalendar(2019, Calendar.AUGUST, 7, 15, 0).getTime();
    }

    @Override public String getDisplayName() {
        return "Buchstaben-Platzhalterzeichen maskieren";
    }

    @Override public void migrate(Connection con, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Maps question id to language to format; a second row with the same id and language
        // replaces the first.
        final Map<Integer, Map<String, String>> map = new HashMap<>();

        ResultSet rs = executeQuery3(con, dialect, "SELECT f.id, a.att, a.lang FROM frage f, frageatt a " +
            "WHERE typ=9 AND a.id=f.id AND " +
            "attid='numq.format'");

        while (rs.next()) {
            final int id = rs.getInt(1);
            final String format = rs.getString(2);
            final String lang = rs.getString(3);
            map.computeIfAbsent(id, k -> new HashMap<>());
            map.get(id).put(lang, format);
        }

        try (final PreparedStatement stmt = prepare(con, dialect,
            "UPDATE frageatt SET att=? WHERE id=? AND lang=? AND attid='numq.format'")) {
            for (Map.Entry<Integer, Map<String, String>> entry : map.entrySet()) {
                final int id = entry.getKey();
                for (Map.Entry<String, String> en : entry.getValue().entrySet()) {
                    final String lang = en.getKey();
                    final String att = en.getValue();
                    // In the replacement string the doubled backslash yields one literal
                    // backslash, so "##@?" becomes "##\@\?". newAtt is longer only when at least
                    // one of the two characters occurs, so a format like "#.##" is not written at
                    // all.
                    final String newAtt = att.replaceAll("@", "\\\\@").replaceAll("\\?", "\\\\?");
                    if(att.length() < newAtt.length()) {
                        stmt.setString(1, newAtt);
                        stmt.setInt(2, id);
                        stmt.setString(3, lang);
                        stmt.executeUpdate();
                    }
                }
            }
        }
    }
}
