/*
 * Converts the ja/nein flags stored in resultparam under the keys dozProInclFTA and ausProInclFTA
 * into FreeTextVisibility2 database ids. One prepared statement is reused for all four updates.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ChangeShowComments extends Migration {

    @Override
    public String getName() {
        return "change_show_comments";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2023, Calendar.JANUARY, 19, 12, 0).getTime();
    }

    @Override
    public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext migrationContext)
        throws SQLException {
        PreparedStatement pst = prepare(connection, dialect, "UPDATE resultparam SET value=? WHERE keyrep=? AND value=?"); //$NON-NLS-1$
        pst.setString(1, FreeTextVisibility2.ALL_WITH_IMAGES.getDbId());
        pst.setString(2, "dozProInclFTA"); //$NON-NLS-1$
        pst.setString(3, "ja"); //$NON-NLS-1$
        pst.executeUpdate();
        // Parameter 2 still holds dozProInclFTA from the previous run, so only the new value and
        // the matched old value change here.
        pst.setString(1, FreeTextVisibility2.DO_NOT_SHOW.getDbId());
        pst.setString(3, "nein"); //$NON-NLS-1$
        pst.executeUpdate();
        pst.setString(1, FreeTextVisibility2.ONLY_PUBLIC_WITH_IMAGES.getDbId());
        pst.setString(2, "ausProInclFTA"); //$NON-NLS-1$
        pst.setString(3, "ja"); //$NON-NLS-1$
        pst.executeUpdate();
        // The key ausProInclFTA set just before is reused here, so its 'nein' rows are mapped to
        // DO_NOT_SHOW.
        pst.setString(1, FreeTextVisibility2.DO_NOT_SHOW.getDbId());
        pst.setString(3, "nein"); //$NON-NLS-1$
        pst.executeUpdate();
    }
}
