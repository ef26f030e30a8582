/*
 * Moves the min and max labels of polarity-type answer ranges out of antwortrange and
 * antwortrangei18n into separate antwortalt rows. migrate prepares four statements up front, then
 * walks every polarity range whose min is set, blanks its min and max, and writes each label as an
 * antwortalt row tagged with the scale answer of the first or last step. It then does the same for
 * every translation of that range. The prepared statements are reused for every row, so each
 * parameter is set again before every execution.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

public class PolarityRangeToIndividualMigration
        extends Migration {

    @Override
    public String getName() {
        return "addchangepolarityrangestoindividual";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015, 12, 28, 16, 0).getTime();
    }

    @Override
    public void migrate(
            Connection connection,
            SqlDialect sqlDialect,
            MigrationContext migrationContext
    )
            throws SQLException {
        PreparedStatement updateRange =
                prepare(connection, sqlDialect, "UPDATE antwortrange SET \"min\"=NULL, " +
                        "\"max\"=NULL WHERE id=?");
        PreparedStatement insertAlt = prepare(
                connection,
                sqlDialect,
                "INSERT INTO antwortalt (antwortrangeid,lang,text,type) VALUES (?,?,?,?)"
        );
        PreparedStatement selI18n =
                prepare(connection, sqlDialect, "SELECT \"min\", \"max\", lang FROM " +
                        "antwortrangei18n WHERE antwortrangeid=?");
        PreparedStatement updateI18n = prepare(
                connection,
                sqlDialect,
                "UPDATE antwortrangei18n SET \"min\"=NULL, \"max\"=NULL WHERE " +
                        "antwortrangeid=" + "? AND lang=?"
        );

        // Ranges whose min is already NULL are not selected, so a range cleared here is not picked
        // up again.
        ResultSet rsRange = executeQuery3(
                connection,
                sqlDialect,
                "SELECT id, \"min\", \"max\", lang, steps FROM antwortrange WHERE typ=" +
                        AnswerRangeType.POLARITY.getId() + " AND \"min\" IS NOT NULL"
        );
        while (rsRange.next()) {
            int id = rsRange.getInt(1);
            String min = rsRange.getString(2);
            String max = rsRange.getString(3);
            String lang = rsRange.getString(4);
            int steps = rsRange.getInt(5);
            // remove min/max from range
            updateRange.setInt(1, id);
            updateRange.executeUpdate();
            insertAlt.setInt(1, id);
            insertAlt.setString(2, lang);
            insertAlt.setString(3, min);
            insertAlt.setInt(4, ScaleAnswer.fromScaleIndex(0).getId());
            insertAlt.executeUpdate();
            insertAlt.setString(3, max);
            // The max label is tied to the last scale step: with steps = 5 this is
            // fromScaleIndex(4), while the min label always uses index 0.
            insertAlt.setInt(4, ScaleAnswer.fromScaleIndex(steps - 1).getId());
            insertAlt.executeUpdate();

            // remove min/max from i18n
            selI18n.setInt(1, id);
            // Translations reuse the steps value of the parent range, and each language row gets
            // its own pair of antwortalt rows carrying that language.
            ResultSet rsI18n = selI18n.executeQuery();
            while (rsI18n.next()) {
                min = rsI18n.getString(1);
                max = rsI18n.getString(2);
                lang = rsI18n.getString(3);
                updateI18n.setInt(1, id);
                updateI18n.setString(2, lang);
                updateI18n.executeUpdate();

                insertAlt.setInt(1, id);
                insertAlt.setString(2, lang);
                insertAlt.setString(3, min);
                insertAlt.setInt(4, ScaleAnswer.fromScaleIndex(0).getId());
                insertAlt.executeUpdate();
                insertAlt.setString(3, max);
                insertAlt.setInt(4, ScaleAnswer.fromScaleIndex(steps - 1).getId());
                insertAlt.executeUpdate();
            }
        }
    }
}
