/*
 * Multiplies stored exam point values by ten in an exam database: question and option weights,
 * grading key thresholds, the minimum pass value and, when its sixth field is "true", the
 * thresholds inside the grading schema property. migrate first checks the database kind, then runs
 * two plain updates, then reads each remaining value, converts it in Java and writes it back
 * through a prepared update. All work runs on the passed connection through the inherited
 * executeUpdate3, executeQuery3 and prepare helpers, in the order the steps appear.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class ExamPointsThousandthMigration extends Migration {

    private final static Logger log = Logger.getLogger(ExamPointsThousandthMigration.class.getName());


    @NonNls
    @Override
    public String getName() {
        return "exam_points_as_thousandth";
    }

    
    @Override
    public Date getDate() {
        return new GregorianCalendar(2018, Calendar.AUGUST, 22, 11, 0).getTime();
    }


    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
        // For any other database kind nothing below runs and no row changes.
        if (!Initializer.isExamDatabase(connection)) {
            return;
        }

        // Only istmoeglich rows whose frageid belongs to a frage with typ=1 are scaled, while the
        // next statement scales gewicht on every frage row.
        executeUpdate3(connection, sqlDialect, "UPDATE istmoeglich SET gewicht = gewicht * 10 WHERE frageid in (SELECT id FROM frage where typ=1)");
        executeUpdate3(connection, sqlDialect, "UPDATE frage SET gewicht = gewicht * 10");

        // Descending order makes the first row read the highest threshold. For positive points,
        // every value already rewritten is then larger than any old value still to come, so the
        // update's WHERE on the old value never matches a converted row.
        ResultSet rsGradingKey = executeQuery3(connection, sqlDialect, "SELECT * from gradingkey ORDER BY uptopoints DESC");

        boolean first = true;

        // One statement is reused for every row: parameter 1 is the new threshold and parameter 2
        // is the old value that selects the row.
        PreparedStatement psGradingKey = prepare(connection, sqlDialect, "UPDATE gradingkey SET uptopoints = ? WHERE uptopoints = ?");

        while (rsGradingKey.next()) {
            int upToPoints = rsGradingKey.getInt("uptopoints");
            int upToThousandth;

            // Only the highest threshold is scaled exactly. For example, 50 becomes 500.
            if (first) {
                upToThousandth = upToPoints * 10;
                first = false;
            } else {
                // Each lower threshold is widened to the top of its new range. For example, 40
                // becomes (40 + 1) * 10 - 1 = 409.
                upToThousandth = ((upToPoints + 1) * 10) - 1;
            }

            psGradingKey.setInt(1, upToThousandth);
            psGradingKey.setInt(2, upToPoints);

            psGradingKey.executeUpdate();
        }


        // The value is stored as text, and only the first matching row is converted.
        ResultSet rsMinPassThousandth = executeQuery3(connection, sqlDialect, "SELECT value FROM evalproperties where keyrep = 'minpasspoints'");

        if (rsMinPassThousandth.next()) {
            try {
                // Text that is not an integer, including a null value, raises
                // NumberFormatException, which is rethrown as IllegalStateException with the raw
                // value. For example, "45" is written back as "450".
                int nMinPassThousandth = Integer.parseInt(rsMinPassThousandth.getString(1)) * 10;
                PreparedStatement psSetThousandth = prepare(connection, sqlDialect, "UPDATE EVALPROPERTIES SET value =  ?  WHERE keyrep = 'minpasspoints'");
                psSetThousandth.setString(1, String.valueOf(nMinPassThousandth));
                psSetThousandth.executeUpdate();

            } catch (NumberFormatException e) {
                throw new IllegalStateException("invalid min pass points:" + rsMinPassThousandth.getString(1));
            }

        }

        ResultSet rsGradingKeyThousandth = executeQuery3(connection, sqlDialect, "SELECT value from EVALPROPERTIES WHERE keyrep ='examGradingSchema'");

        if (rsGradingKeyThousandth.next()) {
            String gradingKeySeparator = ";";
            String strValue = rsGradingKeyThousandth.getString("value");

            // The value is split on ';' with '"' passed as the quote character. A null result, or
            // five or fewer fields, leaves the property unchanged.
            String[] splitted = Stuff.splitQuoted(strValue, gradingKeySeparator.charAt(0), '\"');

            if (splitted != null && splitted.length > 5) {

                // Only the exact text "true" in field 5 triggers a rewrite. Any other value keeps
                // the whole schema as it is.
                if (Boolean.toString(true).equals(splitted[5])) {

                    StringBuilder newValue = new StringBuilder();

                    // Fields 0 to 5 are copied unchanged, each followed by the separator.
                    for (int i = 0; i <= 5; i++) {
                        newValue.append(splitted[i]).append(gradingKeySeparator);
                    }

                    boolean addedGradings = false;

                    // From field 6 on, fields are read as name/points pairs, and only the points
                    // of each pair are multiplied. For example, "A;90;B;75" becomes "A;900;B;750".
                    for (int i = 6; i < splitted.length - 1; i = i + 2) {
                        try {
                            int upToPointThousandth = Integer.parseInt(splitted[i + 1]) * 10;
                            newValue.append(splitted[i]).append(gradingKeySeparator).append(upToPointThousandth).append(gradingKeySeparator);
                            addedGradings = true;
                        } catch (NumberFormatException e) {
                            throw new IllegalStateException("invalid grading key-value pair:" + splitted[i] + " -> " + splitted[i + 1]);
                        }
                    }

                    // The trailing separator is cut only when pairs were appended. Otherwise the
                    // value keeps the ';' after field 5.
                    if (addedGradings) {
                        newValue.setLength(newValue.length() - 1);
                    }

                    PreparedStatement psSetGradeKeyThousandth = prepare(connection, sqlDialect, "UPDATE EVALPROPERTIES SET value = ? WHERE keyrep = 'examGradingSchema'");
                    psSetGradeKeyThousandth.setString(1, newValue.toString());
                    psSetGradeKeyThousandth.executeUpdate();
                }


            }
        }
    }


}
