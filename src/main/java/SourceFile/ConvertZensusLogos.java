/*
 * On a unizensus connection only, copies six logo documents into two portal logo documents through
 * copyDocuments: the fachlogo variants go to portalLeftLogo and the glogo variants to
 * portalRightLogo. Each call also passes a text label and a number, pairing 0 with the plain
 * source name, 1 with .2x and 2 with .3x.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Kopiert die Logo-Dokumente "fachlogo*" und "glogo*" nach "portalLeftLogo" bzw. "portalRightLogo".
 */
@SuppressWarnings("unused")
public class ConvertZensusLogos extends EvalResourceMigration {

    public static final Logger logger21 = Logger.getLogger(ConvertZensusLogos.class.getName());

    @Override
    @NonNls
    public String getName() {
        return "convert_zensus_logos";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2020, Calendar.JANUARY, 8, 12, 0).getTime();
    }

    @Override
    public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        if (!Initializer.isUnizensusConnection(con)) {
            // Ignore this migration in Zensus
            return;
        }
        copyDocuments(con, dialect, "fachlogo", "portalLeftLogo", "leftWebLogo Auflösung normal", 0);
        copyDocuments(con, dialect, "fachlogo.2x", "portalLeftLogo", "leftWebLogo Auflösung 2x", 1);
        copyDocuments(con, dialect, "fachlogo.3x", "portalLeftLogo", "leftWebLogo Auflösung 3x", 2);
        // The right-logo calls reuse the left-logo labels and numbers; only the source and target
        // names differ.
        copyDocuments(con, dialect, "glogo", "portalRightLogo", "leftWebLogo Auflösung normal", 0);
        copyDocuments(con, dialect, "glogo.2x", "portalRightLogo", "leftWebLogo Auflösung 2x", 1);
        copyDocuments(con, dialect, "glogo.3x", "portalRightLogo", "leftWebLogo Auflösung 3x", 2);
    }
}
