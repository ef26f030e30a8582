/*
 * Converts paper print and cover letter properties in two phases. First, each old key is converted
 * through an EvalPropertyConverter, with normalizeBoolean as the value function for flags, and
 * remembered in keysToDelete. Once every conversion has returned, a single DELETE removes those
 * old rows from the properties table. Then six keys are converted through createPublishedLookup,
 * and each old key is deleted right after its conversion.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * migration for paper print properties
 *
 */
public class PaperPrintProperties2Migration extends EvalResourceMigration {
    @Override
    public String getName() {
        return "convert_paper_print_properties_2";
    }

    @Override
    public Date getDate() {
        return (new GregorianCalendar(2022, Calendar.DECEMBER, 22, 14, 0).getTime());
    }

    @Override
    public void migrate(Connection conn, SqlDialect dialect, MigrationContext context) throws SQLException {
        EvalPropertyConverter epc = new EvalPropertyConverter(conn, dialect);
        // Collects every old key converted by epc so they can be removed together; it must hold at
        // least one entry before the DELETE is built.
        ArrayList<String> keysToDelete = new ArrayList<>();

        String key = "cover.letter.use.logo";
        // normalizeBoolean maps the stored text to ja or nein and throws on anything else, which
        // stops the migration before the DELETE runs.
        epc.convert(key, "coverLetterUseLogo", this::normalizeBoolean);
        keysToDelete.add(key);

        //<editor-fold desc="paper print">
        key = "cpq.return.sheet";
        // The return sheet and filename pattern keys are copied as they are; the logo and layout
        // flags are normalized to booleans.
        epc.convert(key, "cpqReturnSheetString");
        keysToDelete.add(key);

        key = "pg.2on1";
        epc.convert(key, "pg2on1", this::normalizeBoolean);
        keysToDelete.add(key);

        key = "quest.multiperpd";
        epc.convert(key, "questMultiPerPd", this::normalizeBoolean);
        keysToDelete.add(key);

        key = "quest.use.logo";
        epc.convert(key, "questionnaireUseLogo", this::normalizeBoolean);
        keysToDelete.add(key);

        key = "cpq.filename.pattern";
        epc.convert(key, "cpqFileNamePattern");
        keysToDelete.add(key);

        key = "cpq.filename.pattern.coversheet";
        epc.convert(key, "cpqFileNamePatternCoverSheet");
        keysToDelete.add(key);

        key = "cpq.filename.pattern.generic";
        epc.convert(key, "cpqFileNamePatternGeneric");
        keysToDelete.add(key);

        key = "cpq.survey.filename.pattern";
        epc.convert(key, "cpqSurveyFilenamePattern");
        keysToDelete.add(key);

        key = "cpq.participants.filename.pattern";
        epc.convert(key, "cpqFileNamePatternParti");
        keysToDelete.add(key);

        key = "cpq.participantgroups.filename.pattern";
        epc.convert(key, "cpqCoverLetterParticipantGroupsFileNamePattern");
        keysToDelete.add(key);

        key = "cpq.preview.survey.filename.pattern";
        epc.convert(key, "cpqPreviewSurveyFilenamePattern");
        keysToDelete.add(key);

        key = "cpq.preview.category.filename.pattern";
        epc.convert(key, "cpqPreviewCategoryFilenamePattern");
        keysToDelete.add(key);

        key = "cpq.category.filename.pattern";
        epc.convert(key, "cpqCategoryFilenamePattern");
        keysToDelete.add(key);

        key = "cpq.participants.category.filename.pattern";
        epc.convert(key, "cpqParticipantsCategoryFilenamePattern");
        keysToDelete.add(key);

        key = "cpq.participantgroups.category.filename.pattern";
        epc.convert(key, "cpqParticipantGroupsCategoryFilenamePattern");
        keysToDelete.add(key);

        key = "coverletter.survey.filename.pattern";
        epc.convert(key, "coverLetterSurveyFilenamePattern");
        keysToDelete.add(key);

        key = "coverletter.participants.filename.pattern";
        epc.convert(key, "coverLetterParticipantsFileNamePattern");
        keysToDelete.add(key);

        key = "coverletter.category.filename.pattern";
        epc.convert(key, "coverLetterCategoryFileNamePattern");
        keysToDelete.add(key);

        key = "coverletter.participants.category.filename.pattern";
        epc.convert(key, "coverLetterParticipantsCategoryFileNamePattern");
        keysToDelete.add(key);

        key = "coverletter.participantgroups.category.filename.pattern";
        epc.convert(key, "coverLetterParticipantGroupsCategoryFileNamePattern");
        keysToDelete.add(key);
        //</editor-fold>

        StringBuilder b = new StringBuilder("DELETE FROM properties ");
        // remove(0) takes the first key for the WHERE clause and leaves the rest for OR terms;
        // with keys a and b the statement reads DELETE FROM properties WHERE keyrep = 'a' OR
        // keyrep = 'b'. An empty list would throw IndexOutOfBoundsException here.
        b.append("WHERE keyrep = '%s' ".formatted(keysToDelete.remove(0)));
        for (String k : keysToDelete) {
            b.append("OR keyrep = '%s' ".formatted(k));
        }
        // Runs only after every epc convert call has returned, so no old key is removed while a
        // later conversion could still fail.
        executeUpdate3(conn, dialect, b.toString());

        // These keys are deleted one at a time through the lookup, not through the combined DELETE
        // above.
        PropertyConverter pl = createPublishedLookup(conn, dialect);
        key = "klaus.aushang.use.logo";
        pl.convertInDefaultLanguage(key, "klausAushangUseLogo");
        pl.deleteProperty(key);
        key = "klaus.aushangExplanation";
        pl.convertInDefaultLanguage(key, "klausAushangExplanation");
        pl.deleteProperty(key);
        key = "klaus.scheinliste.use.logo";
        // Of these six keys, only klaus.scheinliste.use.logo goes through convertBoolean; the
        // other two logo flags go through convertInDefaultLanguage.
        pl.convertBoolean(key, "klausScheinlisteUseLogo");
        pl.deleteProperty(key);
        key = "klaus.scheinExplanation";
        pl.convertInDefaultLanguage(key, "klausScheinlisteExplanation");
        pl.deleteProperty(key);
        key = "klaus.personal_result_annotation";
        pl.convertInDefaultLanguage(key, "klausPersonalResultAnnotation");
        pl.deleteProperty(key);
        key = "klaus.presult.use.logo";
        pl.convertInDefaultLanguage(key, "klausPersonalResultUseLogo");
        pl.deleteProperty(key);

    }

    /**
     * Ignores case: ja and true give ja, nein and false give nein; any other text, such as yes,
     * raises IllegalArgumentException naming the value. v must not be null.
     */
    private String normalizeBoolean(String v) {
        if (v.equalsIgnoreCase("ja") || v.equalsIgnoreCase(String.valueOf(true))) {
            return ("ja");
        } else if (v.equalsIgnoreCase("nein") || v.equalsIgnoreCase(String.valueOf(false))) {
            return ("nein");
        } else {
            throw new IllegalArgumentException("bad boolean property value: " + v);
        }
    }
}
