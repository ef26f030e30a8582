/*
 * Raises the upper bound of the questionnare type check to 7. Where Initializer reports that PDF
 * forms were stored as the custom type, it also moves every row of type 5 to type 7.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddQuestTypePdfForm extends Migration {

    @Override
    public String getName() {
        return "add_quest_type_pdf_form";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2023, Calendar.OCTOBER, 9, 12, 11).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException {
        executeUpdate3(connection, sqlDialect, "ALTER TABLE questionnare DROP CONSTRAINT questionnaire_type_valid");
        // The wider check must be in place before the UPDATE below, because that UPDATE writes
        // type 7.
        executeUpdate3(connection, sqlDialect, "ALTER TABLE questionnare ADD CONSTRAINT questionnaire_type_valid CHECK ((type >= 0) AND (type <= 7))");
        if (Initializer.storesPdfFormsAsCustomType(connection)) {
            executeUpdate3(connection, sqlDialect, "UPDATE questionnare SET type=7 WHERE type=5");
        }
    }
}
