/*
 * Renames web portal, integration and build settings in the storage lookup, deletes two external
 * login properties, then renames two more keys in the unpublished lookup. Most keys are plain
 * default-language text conversions. One display-type setting goes through convertBoolean, and the
 * portal URL conversion is limited by a ConvertOption.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WebDefPropsConversion extends EvalResourceMigration {

  @Override
  public String getName() {
    return "convert_defprops_web";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2022, Calendar.MAY, 31, 13, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) throws SQLException {
    PropertyConverter pc = createStorageLookup(aCon, aDialect);

    pc.convertInDefaultLanguage("portal.title", "portalTitle"); //$NON-NLS-1$ //$NON-NLS-2$
    // The display-type key becomes the boolean qpHomeUseRedirect through convertBoolean, unlike
    // the text settings around it.
    pc.convertBoolean("qp_home_display_type", "qpHomeUseRedirect"); //$NON-NLS-1$ //$NON-NLS-2$
    pc.convertInDefaultLanguage("portal.home.redirect.url", "qpHomeRedirectUrl"); //$NON-NLS-1$ //$NON-NLS-2$
    pc.convertInDefaultLanguage("qp_home_text", "qpHomeText"); //$NON-NLS-1$ //$NON-NLS-2$
    pc.convertInDefaultLanguage("portal.show.navigation", "portalShowNavigation"); //$NON-NLS-1$ //$NON-NLS-2$

    pc.convertInDefaultLanguage("eena.url", "eenaUrl"); //$NON-NLS-1$ //$NON-NLS-2$

    pc.convertInDefaultLanguage("ezaf.login.salt", "ezafWebserviceSalt"); //$NON-NLS-1$ //$NON-NLS-2$

    pc.convertInDefaultLanguage("zz.buildnumber", "buildNumber");
    pc.convertInDefaultLanguage("zz.buildname", "buildName");

    pc.convertInDefaultLanguage("campusdual.url", "campusdualUrl"); //$NON-NLS-1$ //$NON-NLS-2$
    pc.convertInDefaultLanguage("campusdual.user","campusdualUser"); //$NON-NLS-1$ //$NON-NLS-2$
    pc.convertInDefaultLanguage("campusdual.pass","campusdualPass"); //$NON-NLS-1$ //$NON-NLS-2$
    pc.convertInDefaultLanguage("campusdual.secret","campusdualSecret"); //$NON-NLS-1$ //$NON-NLS-2$
    // The ttl and concurrency keys here and for studip map to Secret1 and Secret2 names. The pairs
    // must stay exactly as written, because the new keys do not follow the old ones.
    pc.convertInDefaultLanguage("campusnet.ttl", "campusnetSecret1"); //$NON-NLS-1$ //$NON-NLS-2$
    pc.convertInDefaultLanguage("campusnet.read.concurrency", "campusnetSecret2"); //$NON-NLS-1$ //$NON-NLS-2$
    pc.convertInDefaultLanguage("ekpu.secret", "ekpuSecret"); //$NON-NLS-1$ //$NON-NLS-2$
    pc.convertInDefaultLanguage("studip.ttl", "studipSecret1"); //$NON-NLS-1$ //$NON-NLS-2$
    pc.convertInDefaultLanguage("studip.read.concurrency", "studipSecret2"); //$NON-NLS-1$ //$NON-NLS-2$

    // The only call that passes a ConvertOption, CONVERT_ONLY_FROM_GLOBAL_FACH, which narrows
    // which source entries are converted.
    pc.convertInDefaultLanguage("portal.url", "portalUrl", ConvertOption.CONVERT_ONLY_FROM_GLOBAL_FACH); //$NON-NLS-1$ //$NON-NLS-2$
    // Old and new key are the same, so the call only routes the value through the default-language
    // conversion.
    pc.convertInDefaultLanguage("customCss", "customCss"); //$NON-NLS-1$ //$NON-NLS-2$

    // These two keys are removed with no replacement key.
    pc.deleteProperty("external.login.session.timeout");
    pc.deleteProperty("external.login.token.wertigkeit");

    // A second converter on the unpublished lookup handles keys that live there. It runs after all
    // storage-lookup changes.
    PropertyConverter cu = createUnpublishedLookup(aCon, aDialect);
    cu.convertInDefaultLanguage("portal_eval_sorting", "portalEvalSorting");
    cu.convertInDefaultLanguage("tokSvltKey", "tokenServletSecret");
  }
}
