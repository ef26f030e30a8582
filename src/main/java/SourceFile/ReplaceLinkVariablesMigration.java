/*
 * Rewrites two placeholder tokens inside two evalproperties entries, qp_thankyou_message and the
 * custom html confirm key: $$quittungurl$$ becomes $$quittung$$ and $$beendenurl$$ becomes
 * $$beenden$$. Both keys go through the same steps: select evalid and value, replace the tokens in
 * Java, then write the text back through a prepared update keyed on keyrep and evalid.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class ReplaceLinkVariablesMigration extends Migration {


    @NonNls
    @Override
    public String getName() {
        return "replacelinkvariables";
    }


    @Override
    public Date getDate() {
        return new GregorianCalendar(2015, Calendar.FEBRUARY, 28, 13, 40).getTime();
    }


    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
        ResultSet rsQuittungtext = executeQuery3(connection, sqlDialect, "SELECT evalid, value FROM evalproperties WHERE keyrep='qp_thankyou_message'");
        PreparedStatement psQuittungtext = prepare(connection, sqlDialect, "UPDATE evalproperties set value=? WHERE keyrep='qp_thankyou_message' AND evalid=?");

        while (rsQuittungtext.next()) {
            int evalId = rsQuittungtext.getInt(1);
            // A null value would make the contains call throw NullPointerException and stop the
            // migration.
            String qp_thankyou_message = rsQuittungtext.getString(2);

            // The contains check only skips needless work, because replace returns equal text when
            // nothing matches. Every row is written back, changed or not.
            if (qp_thankyou_message.contains("$$quittungurl$$")) {
                qp_thankyou_message = qp_thankyou_message.replace("$$quittungurl$$", "$$quittung$$");
            }

            if (qp_thankyou_message.contains("$$beendenurl$$")) {
                qp_thankyou_message = qp_thankyou_message.replace("$$beendenurl$$", "$$beenden$$");
            }

            // Parameter 2 is the evalid in the WHERE clause and parameter 1 the new value, so the
            // order in which they are set does not matter.
            psQuittungtext.setInt(2, evalId);
            psQuittungtext.setString(1, qp_thankyou_message);
            psQuittungtext.executeUpdate();
        }

        // The second key goes through the same select, replace and write-back steps as the first.
        ResultSet rsQuestorconfirm = executeQuery3(connection, sqlDialect, "SELECT evalid, value FROM evalproperties WHERE keyrep='custom.html.QuestorConfirm'");
        PreparedStatement psQuestorconfirm = prepare(connection, sqlDialect, "UPDATE evalproperties set value=? WHERE keyrep='custom.html.QuestorConfirm' AND evalid=?");

        while (rsQuestorconfirm.next()) {
            int evalId = rsQuestorconfirm.getInt(1);
            String custom_html_QuestorConfirm = rsQuestorconfirm.getString(2);

            if (custom_html_QuestorConfirm.contains("$$quittungurl$$")) {
                custom_html_QuestorConfirm = custom_html_QuestorConfirm.replace("$$quittungurl$$", "$$quittung$$");
            }

            if (custom_html_QuestorConfirm.contains("$$beendenurl$$")) {
                custom_html_QuestorConfirm = custom_html_QuestorConfirm.replace("$$beendenurl$$", "$$beenden$$");
            }

            psQuestorconfirm.setInt(2, evalId);
            psQuestorconfirm.setString(1, custom_html_QuestorConfirm);
            psQuestorconfirm.executeUpdate();
        }
    }
}
