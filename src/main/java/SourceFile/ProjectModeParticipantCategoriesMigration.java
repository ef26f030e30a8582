/*
 * Rewrites evaluations that carry the REQUIRED_SURVEY_PARTICIPANT_FREE_NAME setting in
 * evaluationatt. migrate reads every such row and, depending on the parsed value, either deletes
 * that setting or switches the same evaluation's SURVEY_MODE entry to
 * CATEGORIES_UNIQUE_KEYS_ONE_PER_PARTICIPANT.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ProjectModeParticipantCategoriesMigration
        extends Migration {

    @Override
    public String getName() {
        return "change_projmode_particats";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015, Calendar.MAY, 28, 12, 0).getTime();
    }

    @Override
    public void migrate(
            Connection connection,
            SqlDialect sqlDialect,
            MigrationContext migrationContext
    )
            throws SQLException {
        PreparedStatement psSelect =
                prepare(connection, sqlDialect, "SELECT id, att FROM evaluationatt WHERE " +
                        "attid=?");
        psSelect.setString(1, SurveyConfigKey.REQUIRED_SURVEY_PARTICIPANT_FREE_NAME.getKey());
        ResultSet rs = psSelect.executeQuery();
        while (rs.next()) {
            // The id column of evaluationatt serves as the evaluation key in both the DELETE and
            // the UPDATE below.
            Integer evalId = Integer.valueOf(rs.getInt(1));
            // Stuff.parseBoolean is called with true as its second argument; a true result removes
            // the free-name row for this evaluation.
            if (Stuff.parseBoolean(rs.getString(2), true)) {
                PreparedStatement psDelete =
                        prepare(connection, sqlDialect, "DELETE FROM evaluationatt WHERE id=?" +
                                " " + "AND attid=?");
                psDelete.setInt(1, evalId.intValue());
                psDelete.setString(2, SurveyConfigKey.REQUIRED_SURVEY_PARTICIPANT_FREE_NAME.getKey());
                psDelete.executeUpdate();
            } else {
                // Otherwise the free-name row stays and only the evaluation's SURVEY_MODE row
                // changes; if that evaluation has no SURVEY_MODE row, the UPDATE matches nothing
                // and no mode is added.
                PreparedStatement psSetRequired =
                        prepare(connection, sqlDialect, "UPDATE evaluationatt SET att=? WHERE" +
                                " " + "id=? AND attid=?");
                psSetRequired.setString(
                        1,
                        SurveyType.CATEGORIES_UNIQUE_KEYS_ONE_PER_PARTICIPANT.getKey()
                );
                psSetRequired.setInt(2, evalId.intValue());
                psSetRequired.setString(3, SurveyConfigKey.SURVEY_MODE.getKey());
                psSetRequired.executeUpdate();
            }
        }
    }
}
