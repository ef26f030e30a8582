package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Moves the portal logo settings to the parameters portalLeftLogo* and portalRightLogo*.
 */
@SuppressWarnings("unused")
public class ConvertWeblogoSettings extends EvalResourceMigration {

    @Override
    public String getName() {
        return "convert_weblogo_settings";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2019, Calendar.NOVEMBER, 12, 11, 0).getTime();
    }

    @Override
    public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context) {
        if (!Initializer.isUnizensusConnection(con)) {
            // no unizensus
            return;
        }

        // Nothing after this point runs on other connections, so the portal parameters are only
        // rewritten for unizensus databases.
        final PropertyConverter builder = createPublishedLookup(con, dialect);
        // -------------------------------------------------------------- left logo
        builder.convert("portal.iconurl", "portalLeftLogoUrl");
        // keep the source key, it is converted again in the next line
        builder.convert("portal.left.logo.alt", "portalLeftLogoTitle", ConvertOption.NO_DELETE);
        // This second conversion of the same key deletes it, so it must come after the NO_DELETE
        // copy above; reversed, the title would find no source.
        builder.convert("portal.left.logo.alt", "portalLeftLogoAlt");
        // The identity mapper copies the value unchanged, unlike the plain convert calls.
        builder.convert("portal.custom.left.logo", "portalLeftLogoSelection", s -> s);
        // Stored as a boolean parameter; the fix migration later turns its true/false rows into
        // ja/nein.
        builder.convertBoolean("portal.left.logo.mobile.off", "portalLeftLogoMobileOff");
        // -------------------------------------------------------------- right logo
        builder.convert("portal.right.iconurl", "portalRightLogoUrl");
        // keep the source key, it is converted again in the next line
        builder.convert("portal.right.logo.alt", "portalRightLogoTitle", ConvertOption.NO_DELETE);
        // Same order rule as on the left: the NO_DELETE copy to the title must run before this
        // deleting conversion.
        builder.convert("portal.right.logo.alt", "portalRightLogoAlt");

        builder.convert("portal.custom.right.logo", "portalRightLogoSelection", s -> s);

        builder.convertBoolean("portal.right.logo.mobile.off", "portalRightLogoMobileOff");
    }
}
