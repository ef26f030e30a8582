/*
 * Converts result parameters whose pqsType is generic, but only when properties holds the key
 * dbschema.mig.pqs. Results that belong to the unpubcatalogs global evaluation are kept, and their
 * pqsHdng and pqsHdr keys are renamed to pqsHdngG and pqsHdrG. Every other matching result is
 * deleted through PaperQuestionnaireSettings.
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

public class AddGenericPqs extends Migration {
    private static final Logger LOGGER = Logger.getLogger(AddGenericPqs.class.getName());

    @Override
    @NonNls
    public String getName() {
        return "addgenericpqs";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2013,Calendar.JUNE,2,15,0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        ResultSet presenceTestRs = executeQuery3(connection, dialect, "SELECT keyrep FROM properties WHERE keyrep='dbschema.mig.pqs'");
        // Without that properties row the method returns before any query below runs, and the data
        // is left untouched.
        if (!presenceTestRs.next()) {
            // mig was not executed, nothing to do here
            return;
        }

        // id of the global evaluation holding unpublished catalogs
        int unpubCatalogsEvalId = -1;
        // If no unpubcatalogs row exists, the id stays -1, so every matching result whose global
        // evaluation id is not -1 takes the delete branch.
        ResultSet rs = executeQuery3(connection, dialect, "SELECT id FROM globalevaluation WHERE name='unpubcatalogs'");
        if (rs.next()) {
            unpubCatalogsEvalId = rs.getInt(1);
        }
        // Selects evalid, idx and the owning global evaluation of each result whose pqsType
        // parameter is generic, joining resultparam to evaluation on evalid.
        PreparedStatement stm = prepare(connection, dialect, "SELECT r.evalid,r.idx,e.globalevalid FROM resultparam r,evaluation e WHERE evalid=e.id AND r.keyrep=? AND r.value=?");
        stm.setString(1, "pqsType");
        stm.setString(2, "generic");
        PreparedStatement stm2 = prepare(connection, dialect, "UPDATE resultparam SET keyrep='pqsHdngG' WHERE keyrep='pqsHdng' AND evalid=? AND idx=?");
        PreparedStatement stm3 = prepare(connection, dialect, "UPDATE resultparam SET keyrep='pqsHdrG' WHERE keyrep='pqsHdr' AND evalid=? AND idx=?");
        rs = stm.executeQuery();
        while (rs.next()) {
            int evalId = rs.getInt(1);
            int idx = rs.getInt(2);
            int globEvalId = rs.getInt(3);
            if (globEvalId != unpubCatalogsEvalId) {
                LOGGER.log(Level.INFO, "Deleting for eval " + evalId + "/" + idx);
                PaperQuestionnaireSettings.getInstance().deleteResult(connection, evalId, idx);
            } else {
                LOGGER.log(Level.INFO, "Updating for eval " + evalId + "/" + idx);
                // Both renames are limited to this evalid and idx, so only this result's
                // parameters change; the two statements are prepared once above and rebound for
                // each row.
                stm2.setInt(1, evalId);
                stm2.setInt(2, idx);
                stm2.executeUpdate();
                stm3.setInt(1, evalId);
                stm3.setInt(2, idx);
                stm3.executeUpdate();
            }
        }
    }
}
