/*
 * Migration that creates the questionnaireatt table, which holds attribute values per id,
 * attribute id and language. Its name and timestamp identify it, and migrate runs one CREATE TABLE
 * through executeUpdate3 with the given dialect.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class AddQuestionnaireAtt extends Migration {

    private static final Logger logger = Logger.getLogger(AddQuestionnaireAtt.class.getName());


    @Override
    public String getName() {
        return "addquestionnaireatt";
    }


    @Override
    public Date getDate() {
        return new GregorianCalendar(2015, Calendar.APRIL, 3, 14, 21).getTime();
    }


    @Override
    public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        // The composite key (id, attid, lang) allows one value per attribute and language for each
        // id, so a second row with the same triple is rejected.
        executeUpdate3(connection, dialect, "CREATE TABLE questionnaireatt (\n"
                + "  id    INT         NOT NULL,\n"
                + "  attid VARCHAR(20) NOT NULL,\n"
                + "  att   VARCHAR     NOT NULL,\n"
                + "  lang  VARCHAR(2)  NOT NULL,\n"
                + "  CONSTRAINT questionnaireatt_pkey PRIMARY KEY (id, attid, lang),\n"
                + "  CONSTRAINT questionnaireatt_frage_ref FOREIGN KEY (id) REFERENCES questionnare\n"
                + ");");
    }
}
