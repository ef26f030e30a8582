/*
 * Strips trailing punctuation from four ErgebnisPage result labels in every language row and
 * deletes the poll number key.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.function.Function;
import java.util.function.Predicate;

public class InfoBarsSecondMigration extends WebmessageMigration {

    @Override
    public String getName() {
        return "change_webmessages_infobars_2";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018, Calendar.NOVEMBER, 9, 16, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {

        /*
        new value: delete colon at end.
         */
        Predicate<String> predicate = value -> value.endsWith(":");
        // Runs only when the predicate holds, so the value has at least one character and
        // substring cannot fail; "Lecturer:" becomes "Lecturer".
        Function<String, String> transformer = value -> value.substring(0, value.length() - 1);
        // Every language row of the key is checked, and each update also requires the value to
        // still equal the one just read.
        transformMatchingValues(connection, dialect, "ErgebnisPage.lecturer", predicate, transformer);
        transformMatchingValues(connection, dialect, "ErgebnisPage.lecturers", predicate, transformer);
        transformMatchingValues(connection, dialect, "ErgebnisPage.tutor", predicate, transformer);

        // Drops the five characters ": {0}", so "Votes: {0}" becomes "Votes"; values without that
        // ending are left alone.
        transformMatchingValues(connection, dialect, "ErgebnisPage.numVotesInfo",
                value -> value.endsWith(": {0}"),
                value -> value.substring(0, value.length() - 5));

        deleteParams(connection, dialect, "ErgebnisPage.poll.no");
    }
}
