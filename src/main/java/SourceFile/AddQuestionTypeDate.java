/*
 * Replaces the two check constraints on frage so that typ may take values 0 through 8, and ties
 * each typ value to its own rule for which of gewicht, antwortrangeid, publicrep, minval and
 * maxval must or must not be null. Each constraint is dropped and then re-created under the same
 * name, all through executeUpdate3.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * insert date question type
 */
public class AddQuestionTypeDate extends Migration {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "add_questiontype_date";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2016, Calendar.NOVEMBER, 18, 12, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect,
            MigrationContext context) throws SQLException {
        // The old constraint has to go first because the new one reuses the name frage_typ, and
        // two constraints on one table cannot share a name.
        executeUpdate3(connection, dialect,
                "ALTER TABLE frage DROP CONSTRAINT frage_typ");
        executeUpdate3(connection, dialect,
                "ALTER TABLE frage ADD CONSTRAINT frage_typ CHECK (((typ >= 0) AND (typ <= 8)))");

        executeUpdate3(connection, dialect,
                "ALTER TABLE frage DROP CONSTRAINT frage_typ_valid");
        // The check is an OR of one branch per typ, so a row passes when the branch for its typ
        // holds. Columns a branch does not name are unconstrained for that typ, e.g. gewicht for
        // typ 6, 7 and 8 and minval for typ 0. For typ 2, antwortrangeid may be set only together
        // with minval=0 and maxval<=10: antwortrangeid=5, minval=0, maxval=10 passes, while
        // maxval=11 fails. Typ 8 requires antwortrangeid, publicrep, minval and maxval to be null.
        executeUpdate3(
                connection,
                dialect,
                "ALTER TABLE frage ADD CONSTRAINT frage_typ_valid CHECK ("
                        + "\n    ((typ = 0)"
                        + "\n     AND (gewicht IS NOT NULL)"
                        + "\n     AND (antwortrangeid IS NULL)"
                        + "\n     AND (publicrep IS NULL)"
                        + "\n     AND (maxval IS NULL))"
                        + "\n    OR ((typ = 1)"
                        + "\n        AND (antwortrangeid IS NULL)"
                        + "\n        AND (publicrep IS NOT NULL))"
                        + "\n    OR ((typ = 2)"
                        + "\n        AND (gewicht IS NOT NULL)"
                        + "\n        AND (antwortrangeid IS NULL OR (minval=0 AND maxval<=10))"
                        + "\n        AND (publicrep IS NULL)"
                        + "\n        AND (minval IS NOT NULL)"
                        + "\n        AND (maxval IS NOT NULL))"
                        + "\n    OR ((typ = 3)"
                        + "\n        AND (antwortrangeid IS NOT NULL)"
                        + "\n        AND (gewicht IS NOT NULL)"
                        + "\n        AND (publicrep IS NULL)"
                        + "\n        AND (minval IS NULL)"
                        + "\n        AND (maxval IS NULL))"
                        + "\n    OR ((typ = 4 OR typ = 5)"
                        + "\n        AND (gewicht IS NULL)"
                        + "\n        AND (antwortrangeid IS NULL)"
                        + "\n        AND (publicrep IS NULL)"
                        + "\n        AND (minval IS NULL)"
                        + "\n        AND (maxval IS NULL))"
                        + "\n    OR ((typ = 6)"
                        + "\n        AND (antwortrangeid IS NULL)"
                        + "\n        AND (publicrep IS NULL))"
                        + "\n    OR ((typ = 7)"
                        + "\n        AND (antwortrangeid IS NULL)"
                        + "\n        AND (publicrep IS NULL)"
                        + "\n        AND (minval IS NULL)"
                        + "\n        AND (maxval IS NULL))"
                        + "\n    OR ((typ = 8)"
                        + "\n        AND (antwortrangeid IS NULL)"
                        + "\n        AND (publicrep IS NULL)"
                        + "\n        AND (minval IS NULL)"
                        + "\n        AND (maxval IS NULL))" + "\n)");
    }

}
