/*
 * Renames default properties from dotted keys to camel-case names. A single boolean key is
 * converted through an EvalPropertyConverter that is created and used in one expression. The other
 * sixteen keys go through the unpublished lookup with convertInDefaultLanguage, one call per key
 * on the same converter.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * migration for klsusr default properties
 *
 */
public class KlausDefPropsMigration extends EvalResourceMigration {
    @Override
    public String getName() {
        return "convert_defprops_klaus";
    }

    @Override
    public Date getDate() {
        return (new GregorianCalendar(2023, Calendar.MARCH, 6, 16, 0).getTime());
    }

    @Override
    public void migrate(Connection conn, SqlDialect dialect, MigrationContext context) {
        new EvalPropertyConverter(conn, dialect).convertBoolean("klaus.mc.sgl.ma", "klausMcSglMa");
        PropertyConverter lookup = createUnpublishedLookup(conn, dialect);
        lookup.convertInDefaultLanguage("klaus.save.klausur", "klausSaveKlausur");
        lookup.convertInDefaultLanguage("klaus.save.klausur.dir", "klausSaveKlausurDir");
        lookup.convertInDefaultLanguage("klaus.save.additional.klausur", "klausSaveAdditionalKlausur");
        lookup.convertInDefaultLanguage("klaus.save.additional.klausur.dir", "klausSaveAdditionalKlausurDir");
        lookup.convertInDefaultLanguage("klaus.save.questionnaire.preview", "klausSaveQuestionnairePreview");
        lookup.convertInDefaultLanguage("save.csvliste", "saveCsvliste");
        // exportKlausRaw and the three keys after it already use camel case, so they are passed
        // with identical old and new names.
        lookup.convertInDefaultLanguage("exportKlausRaw", "exportKlausRaw");
        lookup.convertInDefaultLanguage("exportKlausRawZip", "exportKlausRawZip");
        lookup.convertInDefaultLanguage("exportKlausQuali", "exportKlausQuali");
        lookup.convertInDefaultLanguage("exportKlausQuest", "exportKlausQuest");
        lookup.convertInDefaultLanguage("klaus.save.klausur.samplesolution", "klausSaveKlausurSamplesolution");
        lookup.convertInDefaultLanguage("save.histo", "saveHisto");
        lookup.convertInDefaultLanguage("save.histo.gk", "saveHistoGk");
        lookup.convertInDefaultLanguage("save.histo.ep", "saveHistoEp");
        lookup.convertInDefaultLanguage("save.personal.result", "savePersonalResult");
        lookup.convertInDefaultLanguage("save.personal.result.indiv", "savePersonalResultIndiv");
    }
}
