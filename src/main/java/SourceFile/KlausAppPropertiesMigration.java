/*
 * Moves old dotted property keys to camel-case names. Two keys go through the converter from
 * createUnpublishedLookup, one as a boolean and one in the default language. The rest go through
 * an EvalPropertyConverter: flags via convertBoolean and the other values via plain convert.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * migration for klaus application options
 *
 */
public class KlausAppPropertiesMigration extends EvalResourceMigration {

    @Override
    public String getName() {
        return "convert_klaus_app_properties";
    }

    @Override
    public Date getDate() {
        return (new GregorianCalendar(2023, Calendar.JANUARY, 27, 12, 0).getTime());
    }

    @Override
    public void migrate(Connection conn, SqlDialect dialect, MigrationContext context) {
        // Both converters use the same connection and dialect; each call passes the dotted key
        // first and its camel-case counterpart second.
        PropertyConverter ul = createUnpublishedLookup(conn, dialect);
        ul.convertBoolean("klaus.use.generic.quest", "klausUseGenericQuest");
        ul.convertInDefaultLanguage("klaus.look", "klausLook");
        EvalPropertyConverter epc = new EvalPropertyConverter(conn, dialect);
        epc.convertBoolean("print.true.option.count", "printTrueOptionCount");

        epc.convert("print.true.option.count.text", "printTrueOptionCountText");
        epc.convert("quest.sheet.space", "questSheetSpace");
        epc.convert("user.klo.inkspread", "userKloInkspread");
        epc.convertBoolean("adjust.for.duplex", "adjustForDuplex");
        epc.convertBoolean("adjust.for.a3.duplex", "adjustForA3Duplex");
        epc.convert("answer.sheet.cols", "answerSheetCols");
        epc.convertBoolean("repeat.header", "repeatHeader");
        epc.convertBoolean("answer.sheet.subh", "answerSheetSubh");
        epc.convertBoolean("vignette.intro.together", "vignetteIntroTogether");
        epc.convertBoolean("exam.results.available", "examResultsAvailable");
    }
}
