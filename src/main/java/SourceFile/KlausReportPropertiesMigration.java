/*
 * Converts report settings in two groups: five distractor analysis settings through an
 * EvalPropertyConverter with plain convert, and three file-saving keys through the unpublished
 * lookup in the default language.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * migrate properties for klaus reports
 *
 */
public class KlausReportPropertiesMigration extends EvalResourceMigration {

    @Override
    public String getName() {
        return "convert_klaus_report_properties";
    }

    @Override
    public Date getDate() {
        return (new GregorianCalendar(2023, Calendar.MARCH, 6, 15, 0).getTime());
    }

    @Override
    public void migrate(Connection conn, SqlDialect dialect, MigrationContext context) {
        EvalPropertyConverter epc = new EvalPropertyConverter(conn, dialect);
        // Distractor thresholds and colours keep their key names.
        epc.convert("distractorBestPercent", "distractorBestPercent");
        epc.convert("distractorWeakestPercent", "distractorWeakestPercent");
        epc.convert("distractorBestColor", "distractorBestColor");
        epc.convert("distractorMiddleColor", "distractorMiddleColor");
        epc.convert("distractorWeakestColor", "distractorWeakestColor");

        // Unlike the distractor keys, the save keys are renamed from dotted form to camel case.
        PropertyConverter ul = createUnpublishedLookup(conn, dialect);
        ul.convertInDefaultLanguage("save.distractor.analysis.file", "saveDistractorAnalysisFile");
        ul.convertInDefaultLanguage("save.scheinliste", "saveScheinliste");
        ul.convertInDefaultLanguage("save.aushangliste", "saveAushangliste");
    }
}
