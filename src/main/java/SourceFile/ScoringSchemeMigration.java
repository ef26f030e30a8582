/*
 * Moves scoring algorithm settings from the properties table into fragenkatalogatt rows, and makes
 * sure a scoring table exists with a lastmodification column. migrate prepares one insert whose
 * attid and lang parameters it fixes for each pass. It then hands the single-choice and
 * multiple-choice property rows to migrateScoringRows, which maps each stored number to a
 * ScoringMode value and inserts it. The old properties rows are deleted only after both passes.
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

public class ScoringSchemeMigration extends Migration {

    private final static Logger log = Logger.getLogger(ScoringSchemeMigration.class.getName());


    /**
     * The caller must already have set parameters 2 (attid) and 4 (lang). This method sets only 1
     * (fachid) and 3 (mode value) for each row.
     */
    private static void migrateScoringRows(ResultSet rows, PreparedStatement ps, boolean multiChoice) throws SQLException {
        while (rows.next()) {
            // A value that is not an integer throws NumberFormatException and stops the migration.
            int value = Integer.parseInt(rows.getString("value"));
            int fachId = rows.getInt("fachid");

            int newScoringId;

            if (multiChoice) {
                // Multiple choice maps 2, 3 and 4 to specific modes, and any other number falls
                // back to all-or-nothing. For example, 3 becomes
                // SCORING_MC_HALF_POINTS_IF_HALF_CORRECT.
                switch (value) {
                    case 2 -> newScoringId = ScoringMode.SCORING_MC_HALF_POINTS_IF_ONE_WRONG.getValue();
                    case 3 -> newScoringId = ScoringMode.SCORING_MC_HALF_POINTS_IF_HALF_CORRECT.getValue();
                    case 4 -> newScoringId = ScoringMode.SCORING_MC_ONE_POINT_EACH_CORRECT.getValue();
                    default -> newScoringId = ScoringMode.SCORING_MC_ALL_OR_NOTHING.getValue();
                }
            } else {
                // Single choice maps 5 and 6 to the malus modes, and any other number falls back
                // to SCORING_SC_ALL_CORRECT.
                switch (value) {
                    case 5 -> newScoringId = ScoringMode.SCORING_SC_ANY_WRONG_ONE_MALUS.getValue();
                    case 6 -> newScoringId = ScoringMode.SCORING_SC_ANY_WRONG_FULL_MALUS.getValue();
                    default -> newScoringId = ScoringMode.SCORING_SC_ALL_CORRECT.getValue();
                }
            }

            ps.setInt(1, fachId);
			// The mode is stored as the decimal text of its numeric value.
			ps.setString(3, "" + newScoringId);
            ps.executeUpdate();
        }

    }


    @Override
    public String getName() {
        return "update_klaus_scoring_scheme_keys";
    }

    
    @Override
    public Date getDate() {
        return new GregorianCalendar(2013, Calendar.MAY, 3, 13, 21).getTime();
    }

    
    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
        sqlDialect.createSequence(connection, "scoringseq", 100);

        // The table is created only when missing. The column added below is added either way.
        if (!sqlDialect.tableExists(connection, "scoring")) {
            executeUpdate3(connection, sqlDialect, "CREATE TABLE scoring ( id INT NOT NULL," +
                    "name VARCHAR(95) NOT NULL," +
                    "description VARCHAR(250)," +
                    "expression VARCHAR(250) NOT NULL," +
                    "typ SMALLINT NOT NULL," +
                    "CONSTRAINT scoring_pkey PRIMARY KEY(id)," +
                    "CONSTRAINT legal_scoring_typ CHECK ((typ = 1) OR (typ = 2)))");
        }


        executeUpdate3(connection, sqlDialect, "ALTER TABLE scoring ADD COLUMN lastmodification TIMESTAMP NOT NULL");

        PreparedStatement psInsertFachAtt = prepare(connection, sqlDialect, "INSERT INTO fragenkatalogatt (id,attid,att,lang) VALUES (?,?,?,?)");
        // The language is set once and kept for every insert in both passes.
        psInsertFachAtt.setString(4, Language.CANONICAL_LANGUAGE.getTwoLetterCode());

		// single choice

		PreparedStatement psRowsSingleChoice = prepare(connection, sqlDialect, "SELECT * FROM properties WHERE keyrep='klaus.scoring_algorithm_single_choice'");

		// Setting attid before the rows are passed tags every single-choice insert with this key.
		psInsertFachAtt.setString(2, CatalogSetting.SINGLE_SELECTION_SCORING_ALGORITHM.getKey());
        ResultSet rowsSingleChoice = psRowsSingleChoice.executeQuery();
        migrateScoringRows(rowsSingleChoice, psInsertFachAtt, false);

        // multiple choice

		PreparedStatement psRowsMultipeChoice = prepare(connection, sqlDialect, "SELECT * FROM properties WHERE keyrep='klaus.scoring_algorithm'");

		// This overwrites attid for the multiple-choice pass, while lang keeps its value and
		// fachid and the mode are set again for each row.
		psInsertFachAtt.setString(2, CatalogSetting.MULTI_SELECTION_SCORING_ALGORITHM.getKey());
		ResultSet rowsMultiChoice = psRowsMultipeChoice.executeQuery();
        migrateScoringRows(rowsMultiChoice, psInsertFachAtt, true);

        // delete old entries
        executeUpdate3(connection, sqlDialect, "DELETE FROM properties WHERE keyrep='klaus.scoring_algorithm_single_choice' OR keyrep='klaus.scoring_algorithm'");
    }


}
