/*
 * Adds templatetext and fixedtext columns to both indikator and indikatori18n, then fills
 * templatetext per language from message resources. For each table, the distinct lang values are
 * read and each code is turned into a Language. Unsupported languages are skipped, and every row
 * of a supported language gets the same combined text. fixedtext is added but not filled.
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
import java.util.logging.Logger;

/**
 * add columns templatetext and fixedtext to indikator and indikatori18n
 */
public class AddTextToIndikator extends Migration {

    private static final Logger LOGGER = Logger.getLogger(AddTextToIndikator.class.getName());

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "add_text_to_indikator";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015, Calendar.AUGUST, 11, 17, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect,
            MigrationContext context) throws SQLException {
        executeUpdate3(connection, dialect,
                "ALTER TABLE indikator ADD COLUMN templatetext VARCHAR");
        executeUpdate3(connection, dialect,
                "ALTER TABLE indikator ADD COLUMN fixedtext VARCHAR");
        executeUpdate3(connection, dialect,
                "ALTER TABLE indikatori18n ADD COLUMN templatetext VARCHAR");
        executeUpdate3(connection, dialect,
                "ALTER TABLE indikatori18n ADD COLUMN fixedtext VARCHAR");

        // The update statement is prepared once and re-executed with new parameters for each
        // language read by the query below.
        PreparedStatement prepare1 = prepare(connection, dialect,
                "UPDATE indikator SET templatetext=? WHERE lang=?");
        ResultSet result = executeQuery3(connection, dialect,
                "SELECT DISTINCT lang FROM indikator");
        while (result.next()) {
            String lang = result.getString(1);
            Language language = Language.getLanguage(lang);
            // Rows whose language Messages does not support keep templatetext null.
            if (!Messages.isLanguageSupported(language)) {
                continue;
            }

            String firstLine = Messages.getString(language,
                    "indicator.de.templateheadertext");
            String secondLine = Messages.getString(language,
                    "indicator.de.templatefootertext");
            String templateText = Messages.getString(language,
                    "indicator.de.templatetext");
            // The text is the header, footer and body messages joined with line breaks: header H,
            // footer F and body B give H, newline, F, newline, B.
            prepare1.setString(1,
                    firstLine + "\n" + secondLine + "\n" + templateText);
            prepare1.setString(2, lang);
            // Each execution updates every row with this lang. The DISTINCT query ensures each
            // language is processed once rather than once per row.
            prepare1.executeUpdate();
        }
        // The second table goes through the same steps; its rows are matched only by their own
        // lang column, independent of the indikator rows.
        PreparedStatement prepare2 = prepare(connection, dialect,
                "UPDATE indikatori18n SET templatetext=? WHERE lang=?");
        ResultSet result2 = executeQuery3(connection, dialect,
                "SELECT DISTINCT lang FROM indikatori18n");
        while (result2.next()) {
            String lang = result2.getString(1);
            Language language = Language.getLanguage(lang);
            if (!Messages.isLanguageSupported(language)) {
                continue;
            }

            String firstLine = Messages.getString(language,
                    "indicator.de.templateheadertext");
            String secondLine = Messages.getString(language,
                    "indicator.de.templatefootertext");
            String templateText = Messages.getString(language,
                    "indicator.de.templatetext");
            prepare2.setString(1,
                    firstLine + "\n" + secondLine + "\n" + templateText);
            prepare2.setString(2, lang);
            prepare2.executeUpdate();
        }
    }
}
