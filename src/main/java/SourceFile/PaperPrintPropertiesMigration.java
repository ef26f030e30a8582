/*
 * Converts cover letter, print order and multi-questionnaire properties through one
 * EvalPropertyConverter, some of them with a value function. Once all conversions have returned,
 * it removes the old keys collected in keysToDelete with a single DELETE on the properties table.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * migration for paperprint
 *
 */
public class PaperPrintPropertiesMigration extends EvalResourceMigration {
    @Override
    public String getName() {
        return "convert_paper_print_properties";
    }

    @Override
    public Date getDate() {
        return (new GregorianCalendar(2022, Calendar.DECEMBER, 13, 12, 0).getTime());
    }

    @Override
    public void migrate(Connection conn, SqlDialect dialect, MigrationContext context) throws SQLException {
        EvalPropertyConverter epc = new EvalPropertyConverter(conn, dialect);
        ArrayList<String> keysToDelete = new ArrayList<>();

        // covLetFont and covLetTop are converted but never added to keysToDelete, so their old
        // rows are left in place.
        epc.convert("covLetFont", "coverLetterFont");

        String key = "cover.letter.fontsize";
        epc.convert(key, "coverLetterFontSize");
        keysToDelete.add(key);

        key = "cover.letter.text";
        // Compares the trimmed text: the EMPTY marker becomes an empty string and the DEFAULT
        // marker becomes null; any other text is returned untrimmed, e.g. " Hello " stays " Hello
        // ".
        epc.convert(key, "coverLetterText", v -> {
            if (v.trim().equals("EMPTY_COVER_LETTER_TEXT")) {
                return ("");
            } else if (v.trim().equals("DEFAULT_COVER_LETTER_TEXT")) {
                return (null);
            }
            return (v);
        });
        keysToDelete.add(key);

        key = "cover.letter.margin";
        epc.convert(key, "coverLetterMargin");
        keysToDelete.add(key);

        epc.convert("covLetTop", "coverLetterTopMargin");

        key = "cover.letter.duplex";
        epc.convert(key, "coverLetterAdjustDuplex", this::normalizeBoolean);
        keysToDelete.add(key);

        key = "cover.letter.active";
        epc.convert(key, "coverLetterActive", this::normalizeBoolean);
        keysToDelete.add(key);

        key = "print.order";
        epc.convert(key, "printOrder");
        keysToDelete.add(key);

        key = "multi_quests_dynamic";
        epc.convert(key, "multiQuestsDynamic", this::normalizeBoolean);
        keysToDelete.add(key);

        key = "multi_quests_duplex";
        epc.convert(key, "multiQuestsDuplex", this::normalizeBoolean);
        keysToDelete.add(key);

        key = "multi_quests_dynamic_abs";
        epc.convert(key, "multiQuestsDynamicAbsolute");
        keysToDelete.add(key);

        key = "multi_quests_dynamic_perc";
        epc.convert(key, "multiQuestsDynamicPercent");
        keysToDelete.add(key);

        key = "multi_quests_static_abs";
        epc.convert(key, "multiQuestsStaticAbsolute");
        keysToDelete.add(key);

        StringBuilder b = new StringBuilder("DELETE FROM properties ");
        // The first collected key, cover.letter.fontsize, opens the WHERE clause and the remaining
        // ten follow as OR terms.
        b.append("WHERE keyrep = '%s' ".formatted(keysToDelete.remove(0)));
        for (String k : keysToDelete) {
            b.append("OR keyrep = '%s' ".formatted(k));
        }
        executeUpdate3(conn, dialect, b.toString());
    }

    /**
     * Maps ja or true to ja and nein or false to nein, ignoring case. Other text throws
     * IllegalArgumentException, and because that happens before the DELETE, the old keys stay.
     */
    private String normalizeBoolean(String v) {
        if (v.equalsIgnoreCase("ja") || v.equalsIgnoreCase(String.valueOf(true))) {
            return ("ja");
        } else if (v.equalsIgnoreCase("nein") || v.equalsIgnoreCase(String.valueOf(false))) {
            return ("nein");
        } else {
            throw new IllegalArgumentException("bad boolean property value: " + v);
        }
    }
}
