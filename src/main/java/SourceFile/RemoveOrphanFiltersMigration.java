/*
 * Deletes filteranswer and filterquestion rows whose question, filter question or question block
 * no longer exists, then logs how many rows each table lost. Two prepared COUNT statements run
 * once before the deletes and again afterwards, so each logged number is the difference between
 * the two counts.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class RemoveOrphanFiltersMigration extends Migration {

    private final static Logger log = Logger.getLogger(RemoveOrphanFiltersMigration.class.getName());


    @NonNls
    @Override
    public String getName() {
        return "remove_orphan_filters";
    }


    @Override
    public Date getDate() {
        return new GregorianCalendar(2015, Calendar.NOVEMBER, 15, 11, 0).getTime();
    }


    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
        PreparedStatement psCountAnswers = prepare(connection, sqlDialect, "SELECT COUNT(*) FROM filteranswer");
        ResultSet rsCountAnswers = psCountAnswers.executeQuery();
        // next() moves onto the single COUNT row, which getInt needs before it can read it.
        rsCountAnswers.next();

        int countAnswersBefore = rsCountAnswers.getInt(1);

        PreparedStatement psCountQuestions = prepare(connection, sqlDialect, "SELECT COUNT(*) FROM filterquestion");
        ResultSet rsCountQuestions = psCountQuestions.executeQuery();
        rsCountQuestions.next();

        int countQuestionsBefore = rsCountQuestions.getInt(1);




        // Answers whose filter question is gone are removed first. The next statements then remove
        // answers and filter questions whose frage or questionblock row no longer exists.
        executeUpdate3(connection, sqlDialect, "DELETE FROM filteranswer WHERE questionid NOT IN (SELECT questionid FROM filterquestion)");
        executeUpdate3(connection, sqlDialect, "DELETE FROM filteranswer WHERE questionid NOT IN (SELECT id FROM frage)");
        executeUpdate3(connection, sqlDialect, "DELETE FROM filterquestion WHERE questionid NOT IN (SELECT id FROM frage)");
        executeUpdate3(connection, sqlDialect, "DELETE FROM filteranswer WHERE questionblockid NOT IN (SELECT id FROM questionblock)");
        executeUpdate3(connection, sqlDialect, "DELETE FROM filterquestion WHERE questionblockid NOT IN (SELECT id FROM questionblock)");


        // The same prepared statement is run again, giving a fresh result set with the count after
        // the deletes.
        rsCountAnswers = psCountAnswers.executeQuery();
        rsCountAnswers.next();

        // For example, 120 answers before and 100 after logs 20 removed.
        int countAnswers = countAnswersBefore - rsCountAnswers.getInt(1);

        rsCountQuestions = psCountQuestions.executeQuery();
        rsCountQuestions.next();

        int countQuestions = countQuestionsBefore - rsCountQuestions.getInt(1);

        // These messages are logged at FINE, so they appear only when the logger is configured for
        // that level.
        log.log(Level.FINE, "removed " + countQuestions + " orphan filter questions");
        log.log(Level.FINE, "removed " + countAnswers + " orphan filter answers");

    }


}
