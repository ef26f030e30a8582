/*
 * Replaces the placeholder $$votespercent$$ with $$votespercentva$$ in every resultparam value
 * that contains it, using one UPDATE with REPLACE.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

/**
 * resultparam userdata replace $$votespercent$$ with $$votespercentva$$.
 */
public class ChangeVotesPercentVar extends Migration {

    @Override
    @NonNls
    public String getName() {
        return "change_votes_percent_var";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2014, Calendar.OCTOBER, 1, 21, 0).getTime();
    }

    /**
     * LIKE restricts the update to rows holding the old placeholder, and REPLACE changes every
     * occurrence inside them. The new text contains "va" right after "votespercent", so it no
     * longer matches the old placeholder and a second run changes nothing.
     */
    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {

        // in the resultparam table
        executeUpdate3(connection, dialect, "UPDATE resultparam SET value=REPLACE(value, '$$votespercent$$', '$$votespercentva$$') WHERE value LIKE '%$$votespercent$$%'"); //$NON-NLS-1$ // $NON-NLS-2$
    }
}
