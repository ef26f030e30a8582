/*
 * Converts each evaluation's scattered printed-questionnaire settings into numbered settings sets
 * stored as resultparam rows, then deletes the old keys. The sources are result params, eval and
 * subject-area properties, catalog attributes and a logo document. migrate prepares five shared
 * statements into fields, and every helper uses them, so the helpers work only after migrate has
 * set them. It groups evaluations that have an intro text by fachid and copies each group's logo
 * once to a temp file. Per evaluation it emits one or more sets through writeSettings, which calls
 * insertParam per row, plus a generic set for the subject area's unpublished-catalog evaluation.
 * Cleanup deletes the migrated keys from all four source tables.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NonNls;

/**
 * The statement fields are assigned at the start of migrate and reused by every private helper for
 * the whole run, so the helpers share one set of open statements and their parameter bindings.
 */
public class PqsMigration extends Migration {
    /**
     * Used as the only language of the intro-template sets and as the key under which the headline
     * alignment is read from the language maps.
     */
    private static final Language germanLanguage = Language.getLanguage("de");
    /**
     * Layout of these descriptor arrays, read by addCatalogTexts: entry 0 is the attid in
     * fragenkatalogatt, entry 1 is the message key of the default wording, and any further entries
     * are passed as message arguments when that default is built.
     */
    private static final String[] multipleSelectionText = {"mulSelPosText", "abstractcreatepq.multipleselectionpossible"};
    private static final String[] freeAnswersPublicText = {"freeAnsPubText", "abstractcreatepq.answerspublic"};
    private static final String[] chooseLecturerText = {"chooLectText", "abstractcreatepq.chooselecturer"};
    private static final String[] chooseTutorText = {"chooTutText", "abstractcreatepq.choose.tutor"};
    private static final String[] tutorText = {"tutorText", "abstractcreatepq.tutor", "$$anzeigename$$"};
    private static final String[] pageCountText = {"pageCountText", "abstractcreatepq.pagenumbertemplate", "$$page$$", "$$pagetotal$$"};
    private static final String[] numberQuestionText = {"numQuestText", "abstractcreatepq.marknumber", "$$min$$", "$$max$$"};
    private static final String[] numberRecoWithFormatText = {"numRecoQuestTextWF", "abstractcreatepq.marknumberwformat", "$$format$$"};
    private static final String[] numberRecoWithoutFormatText = {"numRecoQuestTextWOF", "abstractcreatepq.marknumberwoformat", "$$min$$", "$$max$$"};
    /**
     * Has only an attid, so addCatalogTexts compares stored row labels against an empty default
     * and keeps every entry not equal to "" in its language.
     */
    private static final String[] numberQuestionRowLabels = {"numQuestRowlabels"};
    private static final String[] freeMarkInstructionText = {"freeMarkInstText", "klauspq.freetextmarksinstruction"};
    /**
     * Each of these five is null until migrate prepares it; the helper that uses it would fail if
     * called earlier.
     */
    private PreparedStatement insertParamStatement;
    private PreparedStatement selectParamStatement;
    private PreparedStatement evalPropertyStatement;
    private PreparedStatement propertyStatement;
    private PreparedStatement attributeStatement;

    @Override
    @NonNls
    public String getName() {
        return "pqs";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2013, Calendar.JUNE, 2, 17, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException {
        // The sequence must exist before the first nextSequenceId call, because each settings set
        // takes its pqsID from it; starting at one makes the first set's pqsID 1.
        sqlDialect.createSequenceStartingAtOne(connection, "pqsseq");

        // The three new pqsid columns are only added here; this method writes no values into them.
        executeUpdate3(connection, sqlDialect, "ALTER TABLE veranstaltung ADD COLUMN pqsid INT");
        executeUpdate3(connection, sqlDialect, "ALTER TABLE vatyp ADD COLUMN pqsid INT");
        executeUpdate3(connection, sqlDialect, "ALTER TABLE evaluation ADD COLUMN defaultpqsid INT");

        // One insert statement serves all rows; insertParam rebinds all seven parameters on every
        // call, so no binding leaks from one row into the next.
        insertParamStatement = prepare(connection, sqlDialect,
                "INSERT INTO resultparam (keyrep,evalid,lang,idx,value,mimetype,binaryvalue) VALUES (?,?,?,?,?,?,?)");
        selectParamStatement = prepare(connection, sqlDialect,
                "SELECT value,lang FROM resultparam WHERE evalid=? AND keyrep=?");
        evalPropertyStatement = prepare(connection, sqlDialect,
                "SELECT value FROM evalproperties WHERE evalid=? AND keyrep=?");
        propertyStatement = prepare(connection, sqlDialect,
                "SELECT value FROM properties WHERE fachid=? AND keyrep=?");
        attributeStatement = prepare(connection, sqlDialect,
                "SELECT att,lang FROM fragenkatalogatt WHERE id=? AND attid=?");

        // Sammle pro Fachgebiet die Evaluationen mit Einleitungstext

        PreparedStatement catalogsByEvalIdStatement = prepare(connection, sqlDialect,
                "SELECT id,lang,name FROM fragenkatalog WHERE evalid=?");
        // Only evaluations with a non-null pqtIntro result param get migrated sets. DISTINCT keeps
        // each evalid once, so no evaluation is listed twice under its subject area.
        ResultSet evalRs = executeQuery3(connection, sqlDialect,
                "SELECT DISTINCT(evalid) FROM resultparam WHERE keyrep='pqtIntro' AND value IS NOT NULL");
        // Finds the evaluation in the given subject area that belongs to the global evaluation
        // named unpubcatalogs; its id marks the generic catalog of that area.
        PreparedStatement unpubCataStatement = prepare(connection, sqlDialect,
                "SELECT id FROM evaluation WHERE fachid=? AND globalevalid= ( SELECT id FROM globalevaluation WHERE name='unpubcatalogs' )");
        PreparedStatement fachStatement = prepare(connection, sqlDialect,
                "SELECT fachid FROM evaluation WHERE id=?");
        // Raw maps keyed by the boxed fachid: the first holds the list of qualifying evaluation
        // ids, the second the id of the unpublished-catalog evaluation, if the area has one.
        HashMap evalsByFachId = new HashMap();
        HashMap unpubCataIdByFachId = new HashMap();
        while (evalRs.next()) {
            int evalId = evalRs.getInt(1);
            fachStatement.setInt(1, evalId);
            ResultSet fachRS = fachStatement.executeQuery();
            // An evaluation without a row in evaluation has no subject area and is dropped from
            // the migration.
            if (fachRS.next()) {
                int fachId = fachRS.getInt(1);
                List evalIDs = (List) evalsByFachId.get(fachId);
                // Only the first evaluation of a subject area creates its list and runs the
                // unpublished-catalog lookup, so that lookup happens once per area. If it finds
                // nothing, the area gets no entry, and unpubCataId is null later on.
                if (evalIDs == null) {
                    evalIDs = new ArrayList();
                    evalsByFachId.put(fachId, evalIDs);
                    unpubCataStatement.setInt(1, fachId);
                    ResultSet unpubRS = unpubCataStatement.executeQuery();
                    if (unpubRS.next())
                        unpubCataIdByFachId.put(fachId, unpubRS.getInt(1));
                }
                // Ids are kept in the order the DISTINCT query returned them.
                evalIDs.add(evalId);
            }
        }

        // Sammle alle Einstellungen für das Fachgebiet

        for (Object actEntryObj : evalsByFachId.entrySet()) {
            // The map is raw, so key and value need casts; the key was boxed from an int, which
            // makes the Integer cast hold.
            Map.Entry actEntry = (Map.Entry) actEntryObj;
            int fachId = (Integer) actEntry.getKey();

            // unpublished-Katalog id holen
            Integer unpubCataId = (Integer) unpubCataIdByFachId.get(fachId);

            // Logo holen
            File logoFile = null;
            String logoText = null;
            String logoMimeType = null;

            // The document key depends on the connection type: one key when
            // Initializer.isKlausConnection is true, another otherwise. Both keys are deleted in
            // cleanup.
            PreparedStatement logoStatement = prepare(connection, sqlDialect,
                    "SELECT value,mimetype,description FROM documents WHERE keyrep=? AND fachid=?");
            if (Initializer.isKlausConnection(connection))
                logoStatement.setString(1, "klausur.user.logo");
            else
                logoStatement.setString(1, "papercatpic");

            logoStatement.setInt(2, fachId);
            ResultSet logoRS = logoStatement.executeQuery();
            // Only the first matching document is used as the area's logo.
            if (logoRS.next()) {
                logoMimeType = logoRS.getString("mimetype");
                logoText = logoRS.getString("description");

                OutputStream out = null;
                try {
                    // The logo goes into a temp file because insertParam streams binary data from
                    // a File and needs its length. The same file serves every set of this area and
                    // is deleted only after the area is done.
                    logoFile = TempFiles.createTempFile("logo", ".tmp");
                    out = new FileOutputStream(logoFile, false);

                    final InputStream in = logoRS.getBinaryStream("value");
                    byte buf[] = new byte[8192];
                    // Copies in 8192-byte chunks; read returns -1 at end of stream, which ends the
                    // loop.
                    for (int avail = in.read(buf); avail != -1; avail = in.read(buf)) {
                        out.write(buf, 0, avail);
                    }
                }
                catch (IOException e) {
                    logoFile = null;
                    logoText = null;
                    logoMimeType = null;
                }
                finally {
                    if (out != null)
                        try {
                            out.close();
                        }
                        catch (IOException ignored) {}
                }
            }

            // Papierausrichtung holen
            String paperAlignment = loadProperty("paperAlignmentStrategy", fachId);
            String columnDivider = loadProperty("colDividerPos", fachId);

            // The unchecked cast matches what was stored: a list of boxed evaluation ids.
            for (Integer evalId : (List<Integer>) actEntry.getValue()) {
                // Der Eintrag für den generischen Katalog wird unten behandelt
                if (evalId.equals(unpubCataId))
                    continue;

                // Einstellungen der Evaluation

                int pos = 0;

                // Each of these is null when the property is missing; insertParam then writes no
                // row for it, except the border, which becomes "nein".
                String paperBorder = loadEvalProperty("pq.print.border", evalId);

                String textFontSize = loadEvalProperty("pq.font.size.normal.text", evalId);
                String instructionFontSize = loadEvalProperty("pq.font.size.instruction", evalId);
                String explanationFontSize = loadEvalProperty("pq.font.size.explanation", evalId);
                String numpatFontSize = loadEvalProperty("pq.font.size.numpat.text", evalId);
                String groupFontSize = loadEvalProperty("pq.font.size.subheading", evalId);
                String headFooterFontSize = loadEvalProperty("pq.font.size.headerfooter", evalId);
                String questionFontSize = loadEvalProperty("pq.font.size.heading", evalId);
                String headlineFontSize = loadEvalProperty("pq.font.size.bigheading", evalId);
                String scaleHeadFontSize = loadEvalProperty("pq.font.size.scalehead", evalId);

                // Filled as a side effect of each loadLanguageTexts call with every language found
                // under any loaded key. Sorted, it fixes the pqsLangs value and the order of the
                // per-language rows.
                SortedSet<Language> allLangs = new TreeSet<Language>();

                // The two branches read different result-param keys. Only this first branch also
                // creates sets from the intro templates and checks the free-mark instruction
                // attribute.
                if (!Initializer.isQuestorProConnection(connection)) {
                    HashMap headerTexts = loadLanguageTexts("pqtHeader", evalId, allLangs);
                    HashMap introTexts = loadLanguageTexts("pqtIntro", evalId, allLangs);
                    HashMap extroTexts = loadLanguageTexts("pqtExtro", evalId, allLangs);
                    HashMap headlineTexts = loadLanguageTexts("pqtHding", evalId, allLangs);
                    // Only the German entry is used as the alignment, yet loading it still adds
                    // its languages to allLangs.
                    String headlineAlignment = loadLanguageTexts("pqtHdiAl", evalId, allLangs).get(germanLanguage);
                    HashMap footerTexts = loadLanguageTexts("pqtFoot", evalId, allLangs);

                    // Stelle "normalen" Katalog zusammen
                    try {
                        // The device name picks the label wording of the migrated sets; both
                        // branches lead to a set with the same content.
                        String deviceName = Initializer.getDeviceName();
                        String actNames = Messages.equalsCollated(deviceName, "fu") || Messages.equalsCollated(deviceName, "ebru") ? "Aus Version 5.0 übernommen" : "Aus Version 4 übernommen";
                        // First set of the evaluation, at idx 0. All catalog-specific maps are
                        // null, so writeSettings writes none of those per-language rows.
                        writeSettings(evalId, pos++, nextSequenceId(connection, sqlDialect), "normal", actNames, allLangs,
                                introTexts, headlineTexts, headlineAlignment, logoFile, logoText, logoMimeType, headerTexts, footerTexts,
                                null, null, null, null, null, null, null, null, null, null, null, extroTexts,
                                paperBorder, textFontSize, instructionFontSize, explanationFontSize,
                                numpatFontSize, groupFontSize, headFooterFontSize, questionFontSize, headlineFontSize, scaleHeadFontSize, paperAlignment, columnDivider);
                    }
                    catch (FileNotFoundException e) {}

                    // The template sets are German-only, so writeSettings writes per-language rows
                    // for de alone, even when the evaluation has other languages.
                    SortedSet<Language> allLangs2 = new TreeSet<Language>();
                    allLangs2.add(germanLanguage);
                    HashMap<Integer, String[]> introPairs = new HashMap<Integer, String[]>(10);
                    Set<String> usedIntroNames = new HashSet<String>(10);
                    // Reads up to ten template slots, 0 through 9. A slot is kept only when its
                    // name is non-null and its content is not empty by Stuff.isEmpty; a slot with
                    // only one of the two is ignored.
                    for (int i = 0; i < 10; ++i) {
                        String introName = loadEvalProperty("pqtIntro." + i + ".name", evalId);
                        String introContent = loadEvalProperty("pqtIntro." + i + ".content", evalId);
                        if (introName != null && !Stuff.isEmpty(introContent, true)) {
                            // All names are collected first, so generated names below cannot clash
                            // with any real template name.
                            usedIntroNames.add(introName);
                            introPairs.put(i, new String[] {introName, introContent});
                        }
                    }
                    String deviceName = Initializer.getDeviceName();
                    String actNames = Messages.equalsCollated(deviceName, "fu") || Messages.equalsCollated(deviceName, "ebru") ? "Aus Version 5.0 übernommen: " : "Aus Version 4 übernommen: ";
                    // The order of the template sets follows the HashMap's iteration over the slot
                    // numbers.
                    for (String[] pair : introPairs.values()) {
                        String introName = pair[0];
                        // A non-null but empty name gets the lowest free "Vorlage n". Example: if
                        // "Vorlage 1" is taken, the loop tries 1, then 2, and uses "Vorlage 2".
                        // The new name is added to the set, so a second blank template skips both
                        // and becomes "Vorlage 3".
                        if (Stuff.isEmpty(introName, true)) {
                            int nr = 1;
                            introName = "Vorlage " + nr++;
                            while (usedIntroNames.contains(introName))
                                introName = "Vorlage " + nr++;
                            usedIntroNames.add(introName);
                        }
                        // Only the intro changes per template; headline, header, footer and extro
                        // come from the evaluation's own maps, limited to their German entries by
                        // allLangs2.
                        HashMap<Language, String> introText = new HashMap<Language, String>();
                        introText.put(germanLanguage, pair[1]);
                        try {
                            // The label is the device-dependent prefix followed by the template
                            // name.
                            writeSettings(evalId, pos++, nextSequenceId(connection, sqlDialect), "normal", actNames + introName, allLangs2,
                                    introText, headlineTexts, headlineAlignment, logoFile, logoText, logoMimeType, headerTexts, footerTexts,
                                    null, null, null, null, null, null, null, null, null, null, null, extroTexts,
                                    paperBorder, textFontSize, instructionFontSize, explanationFontSize,
                                    numpatFontSize, groupFontSize, headFooterFontSize, questionFontSize, headlineFontSize,
                                    scaleHeadFontSize, paperAlignment, columnDivider);
                        }
                        catch (FileNotFoundException e) {}
                    }

                    // Erzeuge für jeden Fragenkatalog eine separate Zusammenstellung
                    catalogsByEvalIdStatement.setInt(1, evalId);
                    ResultSet catalogsRS = catalogsByEvalIdStatement.executeQuery();
                    int cataNr = 1;
                    while (catalogsRS.next()) {
                        int cataId = catalogsRS.getInt(1);
                        // The catalog language stands in for attribute rows stored under the
                        // canonical language.
                        Language lang = Language.getLanguage(catalogsRS.getString(2));
                        String cataName = catalogsRS.getString(3);
                        // Attribute
                        HashMap msTexts = new HashMap();
                        HashMap faTexts = new HashMap();
                        HashMap cuTexts = new HashMap();
                        HashMap cutTexts = new HashMap();
                        HashMap tuTexts = new HashMap();
                        HashMap pcTexts = new HashMap();
                        HashMap numqTexts = new HashMap();
                        HashMap numRTexts = new HashMap();
                        HashMap numrTexts = new HashMap();
                        HashMap numqlTexts = new HashMap();
                        HashMap ftiTexts = new HashMap();

                        addCatalogTexts(cataId, lang, multipleSelectionText, msTexts);
                        addCatalogTexts(cataId, lang, freeAnswersPublicText, faTexts);
                        addCatalogTexts(cataId, lang, chooseLecturerText, cuTexts);
                        addCatalogTexts(cataId, lang, chooseTutorText, cutTexts);
                        addCatalogTexts(cataId, lang, tutorText, tuTexts);
                        addCatalogTexts(cataId, lang, pageCountText, pcTexts);
                        addCatalogTexts(cataId, lang, numberQuestionText, numqTexts);
                        addCatalogTexts(cataId, lang, numberRecoWithFormatText, numRTexts);
                        addCatalogTexts(cataId, lang, numberRecoWithoutFormatText, numrTexts);
                        addCatalogTexts(cataId, lang, numberQuestionRowLabels, numqlTexts);
                        addCatalogTexts(cataId, lang, freeMarkInstructionText, ftiTexts);
                        // Test, ob überhaupt neue Einstellung nötig sind => ein nicht-leerer Eintrag reicht aus
                        if (msTexts.isEmpty() && numqTexts.isEmpty() && numqlTexts.isEmpty() && numrTexts.isEmpty() && numRTexts.isEmpty() && faTexts.isEmpty()
                                && pcTexts.isEmpty() && cuTexts.isEmpty() && cutTexts.isEmpty() && tuTexts.isEmpty() && ftiTexts.isEmpty())
                            continue;
                        try {
                            // Rows are written only for languages in the evaluation's allLangs, so
                            // a catalog text in a language the evaluation's texts lack is not
                            // copied.
                            writeSettings(evalId, pos++, nextSequenceId(connection, sqlDialect), "normal", "Aus Katalog " + cataName + " (" + cataNr + ")", allLangs,
                                    introTexts, headlineTexts, headlineAlignment, logoFile, logoText, logoMimeType, headerTexts, footerTexts,
                                    msTexts, numqTexts, numqlTexts, numrTexts, numRTexts, faTexts, pcTexts, cuTexts, cutTexts, tuTexts, ftiTexts, extroTexts,
                                    paperBorder, textFontSize, instructionFontSize, explanationFontSize,
                                    numpatFontSize, groupFontSize, headFooterFontSize, questionFontSize, headlineFontSize, scaleHeadFontSize, paperAlignment, columnDivider);
                        }
                        catch (FileNotFoundException e) {}
                    }
                }
                // Legen für QuestorPro die originale Einstellung neu an
                else {
                    // Reads a different set of header, intro and headline keys, while extro,
                    // alignment and footer use the same keys as the other branch. No templates and
                    // no free-mark instruction are read here.
                    HashMap headerTexts = loadLanguageTexts("pqtQpHd", evalId, allLangs);
                    HashMap introTexts = loadLanguageTexts("pqtQpIntro", evalId, allLangs);
                    HashMap extroTexts = loadLanguageTexts("pqtExtro", evalId, allLangs);
                    HashMap headlineTexts = loadLanguageTexts("pqtQpHdi", evalId, allLangs);
                    String headlineAlignment = loadLanguageTexts("pqtHdiAl", evalId, allLangs).get(germanLanguage);
                    HashMap footerTexts = loadLanguageTexts("pqtFoot", evalId, allLangs);

                    // Stelle "normalen" Katalog zusammen
                    try {
                        // The single base set gets a fixed label and idx 0.
                        writeSettings(evalId, pos++, nextSequenceId(connection, sqlDialect), "normal", "Importierte Einstellung", allLangs,
                                introTexts, headlineTexts, headlineAlignment, logoFile, logoText, logoMimeType, headerTexts, footerTexts,
                                null, null, null, null, null, null, null, null, null, null, null, extroTexts,
                                paperBorder, textFontSize, instructionFontSize, explanationFontSize,
                                numpatFontSize, groupFontSize, headFooterFontSize, questionFontSize, headlineFontSize, scaleHeadFontSize, paperAlignment, columnDivider);
                    }
                    catch (FileNotFoundException e) {}

                    // Erzeuge für jeden Fragenkatalog eine separate Zusammenstellung
                    catalogsByEvalIdStatement.setInt(1, evalId);
                    ResultSet catalogsRS = catalogsByEvalIdStatement.executeQuery();
                    int cataNr = 1;
                    while (catalogsRS.next()) {
                        int cataId = catalogsRS.getInt(1);
                        Language lang = Language.getLanguage(catalogsRS.getString(2));
                        String cataName = catalogsRS.getString(3);
                        // Attribute
                        HashMap msTexts = new HashMap();
                        HashMap faTexts = new HashMap();
                        HashMap cuTexts = new HashMap();
                        HashMap cutTexts = new HashMap();
                        HashMap tuTexts = new HashMap();
                        HashMap pcTexts = new HashMap();
                        HashMap numqTexts = new HashMap();
                        HashMap numRTexts = new HashMap();
                        HashMap numrTexts = new HashMap();
                        HashMap numqlTexts = new HashMap();

                        addCatalogTexts(cataId, lang, multipleSelectionText, msTexts);
                        addCatalogTexts(cataId, lang, freeAnswersPublicText, faTexts);
                        addCatalogTexts(cataId, lang, chooseLecturerText, cuTexts);
                        addCatalogTexts(cataId, lang, chooseTutorText, cutTexts);
                        addCatalogTexts(cataId, lang, tutorText, tuTexts);
                        addCatalogTexts(cataId, lang, pageCountText, pcTexts);
                        addCatalogTexts(cataId, lang, numberQuestionText, numqTexts);
                        addCatalogTexts(cataId, lang, numberRecoWithFormatText, numRTexts);
                        addCatalogTexts(cataId, lang, numberRecoWithoutFormatText, numrTexts);
                        addCatalogTexts(cataId, lang, numberQuestionRowLabels, numqlTexts);
                        // Test, ob überhaupt neue Einstellung nötig sind => eine nicht-leerer Eintrag reicht aus
                        if (msTexts.isEmpty() && numqTexts.isEmpty() && numqlTexts.isEmpty() && numrTexts.isEmpty() && numRTexts.isEmpty() && faTexts.isEmpty()
                                && pcTexts.isEmpty() && cuTexts.isEmpty() && cutTexts.isEmpty() && tuTexts.isEmpty())
                            continue;
                        try {
                            writeSettings(evalId, pos++, nextSequenceId(connection, sqlDialect), "normal", "Aus Katalog " + cataName + " (" + cataNr + ")", allLangs,
                                    introTexts, headlineTexts, headlineAlignment, logoFile, logoText, logoMimeType, headerTexts, footerTexts,
                                    msTexts, numqTexts, numqlTexts, numrTexts, numRTexts, faTexts, pcTexts, cuTexts, cutTexts, tuTexts, null, extroTexts,
                                    paperBorder, textFontSize, instructionFontSize, explanationFontSize,
                                    numpatFontSize, groupFontSize, headFooterFontSize, questionFontSize, headlineFontSize, scaleHeadFontSize, paperAlignment, columnDivider);
                        }
                        catch (FileNotFoundException e) {}
                    }
                }
            }

            // generischen Katalog überführen
            if (Initializer.isFeatureAllowedFor(connection, Feature.GENERIC_QUESTIONNAIRES) && unpubCataId != null) {

                // Einstellungen des generischen Katalogs
                int evalId = unpubCataId;

                String paperBorder = loadEvalProperty("pq.print.border", evalId);

                String textFontSize = loadEvalProperty("pq.font.size.normal.text", evalId);
                String instructionFontSize = loadEvalProperty("pq.font.size.instruction", evalId);
                String explanationFontSize = loadEvalProperty("pq.font.size.explanation", evalId);
                String numpatFontSize = loadEvalProperty("pq.font.size.numpat.text", evalId);
                String groupFontSize = loadEvalProperty("pq.font.size.subheading", evalId);
                String headFooterFontSize = loadEvalProperty("pq.font.size.headerfooter", evalId);
                String questionFontSize = loadEvalProperty("pq.font.size.heading", evalId);
                String headlineFontSize = loadEvalProperty("pq.font.size.bigheading", evalId);
                String scaleHeadFontSize = loadEvalProperty("pq.font.size.scalehead", evalId);

                if (!Initializer.isQuestorProConnection(connection)) {
                    // A fresh language set, so the languages of the generic texts alone decide
                    // which per-language rows are written.
                    SortedSet<Language> allLangs = new TreeSet<Language>();

                    // Headline, alignment, header and footer come from keys with a G suffix; intro
                    // and extro use the shared keys.
                    HashMap introTexts = loadLanguageTexts("pqtIntro", evalId, allLangs);
                    HashMap headlineTexts = loadLanguageTexts("pqtHdingG", evalId, allLangs);
                    String headlineAlignment = loadLanguageTexts("pqtHdiAlG", evalId, allLangs).get(germanLanguage);
                    HashMap headerTexts = loadLanguageTexts("pqtHeaderG", evalId, allLangs);
                    HashMap extroTexts = loadLanguageTexts("pqtExtro", evalId, allLangs);
                    HashMap footerTexts = loadLanguageTexts("pqtFootG", evalId, allLangs);

                    // Stelle "normalen generischen" Katalog zusammen
                    try {
                        // Type "generic" makes writeSettings store headline and header under
                        // pqsHdngG and pqsHdrG instead of pqsHdng and pqsHdr.
                        writeSettings(evalId, 0, nextSequenceId(connection, sqlDialect), "generic", "Importierte Einstellung (generisch)", allLangs,
                                introTexts, headlineTexts, headlineAlignment, logoFile, logoText, logoMimeType, headerTexts, footerTexts,
                                null, null, null, null, null, null, null, null, null, null, null, extroTexts,
                                paperBorder, textFontSize, instructionFontSize, explanationFontSize,
                                numpatFontSize, groupFontSize, headFooterFontSize, questionFontSize, headlineFontSize, scaleHeadFontSize, paperAlignment, columnDivider);
                    }
                    catch (FileNotFoundException e) {}
                }
                // Legen für QuestorPro die generische Einstellung neu an
                else {
                    SortedSet<Language> allLangs = new TreeSet<Language>();

                    // Header texts are read from pqtQpHdiG here.
                    HashMap headerTexts = loadLanguageTexts("pqtQpHdiG", evalId, allLangs);
                    HashMap introTexts = loadLanguageTexts("pqtQpIntro", evalId, allLangs);
                    HashMap extroTexts = loadLanguageTexts("pqtExtro", evalId, allLangs);
                    HashMap headlineTexts = loadLanguageTexts("pqtQpHdi", evalId, allLangs);
                    String headlineAlignment = loadLanguageTexts("pqtHdiAl", evalId, allLangs).get(germanLanguage);
                    HashMap footerTexts = loadLanguageTexts("pqtFoot", evalId, allLangs);

                    // Stelle "normalen generischen" Katalog zusammen
                    try {
                        writeSettings(evalId, 0, nextSequenceId(connection, sqlDialect), "generic", "Importierte Einstellung (generisch)", allLangs,
                                introTexts, headlineTexts, headlineAlignment, logoFile, logoText, logoMimeType, headerTexts, footerTexts,
                                null, null, null, null, null, null, null, null, null, null, null, extroTexts,
                                paperBorder, textFontSize, instructionFontSize, explanationFontSize,
                                numpatFontSize, groupFontSize, headFooterFontSize, questionFontSize, headlineFontSize, scaleHeadFontSize, paperAlignment, columnDivider);
                    }
                    catch (FileNotFoundException e) {}
                }
            }

            // Deleted after all sets of this area are written; by then insertParam has streamed
            // its content into the database. The result of delete is ignored.
            if (logoFile != null)
                logoFile.delete();

        }

        // Aufräumen

        String[] performanceProps = new String[] {
                "pq.print.border",
                "pq.font.size.normal.text", "pq.font.size.instruction", "pq.font.size.explanation", "pq.font.size.numpat.text", "pq.font.size.subheading", "pq.font.size.headerfooter", "pq.font.size.heading", "pq.font.size.bigheading", "pq.font.size.scalehead"

        };
        PreparedStatement deleteByKeyStatement2 = prepare(connection, sqlDialect,
                "DELETE FROM evalproperties WHERE keyrep=?");
        for (String deleteKey : performanceProps) deleteByKey(deleteKey, deleteByKeyStatement2);
        // Removes the name and content keys of all ten template slots, 20 keys in total.
        for (int i = 0; i < 10; i++) {
            deleteByKey("pqtIntro." + i + ".name", deleteByKeyStatement2);
            deleteByKey("pqtIntro." + i + ".content", deleteByKeyStatement2);
        }

        // Removes the old text keys, the ones read above plus a few more.
        String[] resultProps = new String[] {
                "test", "test2", "pqtItest",
                "pqtHeader", "pqtHeaderG",
                "pqtQpHd", "pqtQpHdiG",
                "pqtIntro", "pqtExtro", "pqtQpIntro",
                "pqtHding", "pqtQpHdi", "pqtHdiAl", "pqtHdingG", "pqtHdiAlG",
                "pqtFoot", "pqtFootG"

        };
        PreparedStatement deleteByKeyStatement3 = prepare(connection, sqlDialect,
                "DELETE FROM resultparam WHERE keyrep=?");
        for (String deleteKey : resultProps) deleteByKey(deleteKey, deleteByKeyStatement3);

        // Removes the catalog attributes by attid across all catalogs; the list also holds
        // questTitleText, which this migration does not read.
        String[] attrProps = new String[] {
                "numQuestText", "numRecoQuestTextWF", "numRecoQuestTextWOF",
                "mulSelPosText", "questTitleText", "tutorText", "chooTutText", "chooLectText", "pageCountText",
                "freeAnsPubText", "freeMarkInstText", "numQuestRowlabels"

        };
        PreparedStatement deleteByKeyStatement4 = prepare(connection, sqlDialect,
                "DELETE FROM fragenkatalogatt WHERE attid=?");
        for (String deleteKey : attrProps) deleteByKey(deleteKey, deleteByKeyStatement4);

        // Removes both logo keys, whichever connection type was used to read them.
        String[] docProps = new String[] {
                "papercatpic", "klausur.user.logo"

        };
        PreparedStatement deleteByKeyStatement5 = prepare(connection, sqlDialect,
                "DELETE FROM documents WHERE keyrep=?");
        for (String deleteKey : docProps) deleteByKey(deleteKey, deleteByKeyStatement5);

    }

    /**
     * Collects, per language, the catalog's stored texts for one attribute that differ from the
     * default message. Rows under the canonical language are filed under defaultLang. With two or
     * more entries, the default comes from key entry 1 with entries 2 onward as arguments. For
     * pageCountText that is key abstractcreatepq.pagenumbertemplate with the arguments "$$page$$"
     * and "$$pagetotal$$". A later row of the same language overwrites an earlier one in the map.
     */
    private void addCatalogTexts(int assignId, Language defaultLang, String[] classFieldName, HashMap<Language, String> array) throws SQLException {
        String attName = classFieldName[0];
        attributeStatement.setInt(1, assignId);
        attributeStatement.setString(2, attName);
        ResultSet rs = attributeStatement.executeQuery();
        while (rs.next()) {
            String content = rs.getString(1);
            Language lang = Language.getLanguage(rs.getString(2));
            if (Language.CANONICAL_LANGUAGE.equals(lang))
                lang = defaultLang;
            String defName = "";
            if (classFieldName.length > 1) {
                // For a two-entry array this yields an empty argument array.
                String[] insertedValues = new String[classFieldName.length - 2];
                System.arraycopy(classFieldName, 2, insertedValues, 0, classFieldName.length - 2);
                defName = Messages.getStringNonNull(lang, classFieldName[1], (Object[]) insertedValues);
            }
            // Texts equal to the default in that language are dropped, so an empty map means the
            // catalog has no custom wording for this attribute.
            if (!Messages.equalsInLanguage(lang, content, defName))
                array.put(lang, content);
        }
    }

    /**
     * Draws the next pqsID from the sequence created at the start of migrate.
     */
    private int nextSequenceId(Connection connection, SqlDialect sqlDialect) throws SQLException {
        return sqlDialect.nextSequenceValueOn(connection, "pqsseq");
    }

    /**
     * Returns every text stored under resultKey for the evaluation, keyed by language, never null
     * and empty when there is none. Each language found is added to langs even when its value is
     * null, so it still gets per-language rows, which insertParam then skips for null values.
     */
    private HashMap<Language, String> loadLanguageTexts(@NonNls String resultKey, int evalID, Set<Language> langs) throws SQLException {
        HashMap<Language, String> texts = new HashMap<Language, String>();
        selectParamStatement.setInt(1, evalID);
        selectParamStatement.setString(2, resultKey);
        ResultSet rs = selectParamStatement.executeQuery();
        while (rs.next()) {
            Language lang = Language.getLanguage(rs.getString(2));
            langs.add(lang);
            texts.put(lang, rs.getString(1));
        }
        return texts;
    }

    /**
     * Returns the first matching value, or null when no row exists or its value is SQL NULL.
     */
    private String loadEvalProperty(@NonNls String keyrep, int evalID) throws SQLException {
        evalPropertyStatement.setInt(1, evalID);
        evalPropertyStatement.setString(2, keyrep);
        ResultSet rs = evalPropertyStatement.executeQuery();
        if (rs.next())
            return rs.getString(1);
        return null;
    }

    /**
     * The id is bound to the fachid column, so callers pass a subject-area id.
     */
    private String loadProperty(@NonNls String keyrep, int evalID) throws SQLException {
        propertyStatement.setInt(1, evalID);
        propertyStatement.setString(2, keyrep);
        ResultSet rs = propertyStatement.executeQuery();
        if (rs.next())
            return rs.getString(1);
        return null;
    }

    /**
     * Deletes every row of the statement's table with that keyrep.
     */
    private static void deleteByKey(@NonNls String keyrep, PreparedStatement deleteByKeyStatement) throws SQLException {
        deleteByKeyStatement.setString(1, keyrep);
        deleteByKeyStatement.executeUpdate();
    }

    /**
     * Writes one settings set as resultparam rows sharing evalID and idx. Language-independent
     * values go under lang "de", then per-language texts follow for each language in allLangs. A
     * null map skips its key entirely; a missing language entry or null value is skipped by
     * insertParam. The order of inserts matters when the logo file can't be opened, since rows
     * after pqsLogo are not written.
     */
    private void writeSettings(int evalID, int idx, int pqID, @NonNls String pqType, String pqName, SortedSet<Language> allLangs,
                               HashMap<Language, String> introTexts, HashMap<Language, String> headTexts, String headAlignment, File logo, String logoText, String logoMimeType,
                               HashMap<Language, String> headerTexts, HashMap<Language, String> footerTexts,
                               HashMap<Language, String> fnTexts, HashMap<Language, String> numqTexts, HashMap<Language, String> numqlTexts,
                               HashMap<Language, String> numrTexts, HashMap<Language, String> numRTexts,
                               HashMap<Language, String> faTexts, HashMap<Language, String> pcTexts,
                               HashMap<Language, String> cuTexts, HashMap<Language, String> cutTexts,
                               HashMap<Language, String> tuTexts, HashMap<Language, String> ftiTexts,
                               HashMap<Language, String> extroTexts,
                               String paperBorder, String textFontSize, String instructionFontSize, String explanationFontSize,
                               String numpatFontSize, String groupFontSize, String headFooterFontSize, String questionFontSize, String headlineFontSize,
                               String scaleHeadFontSize, String paperAlignment, String columnDivider
    ) throws FileNotFoundException, SQLException {
        // Verallgemeinerte Einstellungen

        insertParam("pqsID", evalID, "de", idx, String.valueOf(pqID), null, null);
        insertParam("pqsType", evalID, "de", idx, pqType, null, null);
        insertParam("pqsName", evalID, "de", idx, pqName, null, null);
        // Records the languages for which this set has per-language rows.
        insertParam("pqsLangs", evalID, "de", idx, Language.twoLetterCodesString(allLangs), null, null);

        // The instruction font size is stored as both intro font size and, at pqsExtroFs, extro
        // font size.
        insertParam("pqsIntroFs", evalID, "de", idx, instructionFontSize, null, null);

        insertParam("pqsHdngAlg", evalID, "de", idx, headAlignment, null, null);
        insertParam("pqsHdngFs", evalID, "de", idx, questionFontSize, null, null);
        // The only binary row: when logo is non-null, insertParam streams the file and stores
        // logoText and logoMimeType with it.
        insertParam("pqsLogo", evalID, "de", idx, logoText, logoMimeType, logo);
        // The logo setting and the marker size are fixed values, not migrated.
        insertParam("pqsLogoPL", evalID, "de", idx, "nein", null, null);
        insertParam("pqsQAlg", evalID, "de", idx, paperAlignment, null, null);
        insertParam("pqsLCR", evalID, "de", idx, columnDivider, null, null);
        insertParam("pqsHFtrFs", evalID, "de", idx, headFooterFontSize, null, null);
        insertParam("pqsBHdngFs", evalID, "de", idx, headlineFontSize, null, null);
        insertParam("pqsSHdngFs", evalID, "de", idx, groupFontSize, null, null);
        insertParam("pqsScHdgFs", evalID, "de", idx, scaleHeadFontSize, null, null);
        insertParam("pqsExpFs", evalID, "de", idx, explanationFontSize, null, null);
        insertParam("pqsNormFs", evalID, "de", idx, textFontSize, null, null);
        insertParam("pqsNumpFs", evalID, "de", idx, numpatFontSize, null, null);
        insertParam("pqsMsz", evalID, "de", idx, "0.25", null, null);
        // Boolean.valueOf yields true only for "true" in any case, so a missing border property or
        // any other text gives "nein".
        insertParam("pqsBorder", evalID, "de", idx, Boolean.valueOf(paperBorder).booleanValue() ? "ja" : "nein", null, null);
        insertParam("pqsExtroFs", evalID, "de", idx, instructionFontSize, null, null);

        // sprachabhängige Einstellungen

        for (Language lang : allLangs) {
            String langCode = lang.getTwoLetterCode();
            insertParam("pqsIntro", evalID, langCode, idx, introTexts.get(lang), null, null);
            // Normal and generic sets keep headline and header under different keys.
            if (pqType.equals("normal"))
                insertParam("pqsHdng", evalID, langCode, idx, headTexts.get(lang), null, null);
            else
                insertParam("pqsHdngG", evalID, langCode, idx, headTexts.get(lang), null, null);
            if (pqType.equals("normal"))
                insertParam("pqsHdr", evalID, langCode, idx, headerTexts.get(lang), null, null);
            else
                insertParam("pqsHdrG", evalID, langCode, idx, headerTexts.get(lang), null, null);
            insertParam("pqsFtr", evalID, langCode, idx, footerTexts.get(lang), null, null);

            // A null map means this set doesn't carry that text, as for the base and template
            // sets.
            if (fnTexts != null)
                insertParam("pqsMspText", evalID, langCode, idx, fnTexts.get(lang), null, null);
            if (numqTexts != null)
                insertParam("pqsNqText", evalID, langCode, idx, numqTexts.get(lang), null, null);
            if (numqlTexts != null)
                insertParam("pqsNumqLbl", evalID, langCode, idx, numqlTexts.get(lang), null, null);
            if (numrTexts != null)
                insertParam("pqsNRwoTxt", evalID, langCode, idx, numrTexts.get(lang), null, null);
            if (numRTexts != null)
                insertParam("pqsNRwTxt", evalID, langCode, idx, numRTexts.get(lang), null, null);
            if (faTexts != null)
                insertParam("pqsFtpText", evalID, langCode, idx, faTexts.get(lang), null, null);
            if (pcTexts != null)
                insertParam("pqsPcText", evalID, langCode, idx, pcTexts.get(lang), null, null);
            if (cuTexts != null)
                insertParam("pqsCLTxt", evalID, langCode, idx, cuTexts.get(lang), null, null);
            if (cutTexts != null)
                insertParam("pqsCTTxt", evalID, langCode, idx, cutTexts.get(lang), null, null);
            if (tuTexts != null)
                insertParam("pqsTutTxt", evalID, langCode, idx, tuTexts.get(lang), null, null);
            if (ftiTexts != null)
                insertParam("pqsFtITxt", evalID, langCode, idx, ftiTexts.get(lang), null, null);
            insertParam("pqsExtro", evalID, langCode, idx, extroTexts.get(lang), null, null);
        }
    }

    /**
     * Inserts one resultparam row after binding the shared columns. With a file the row is always
     * inserted, the value goes through Stuff.toDbString and the file content is streamed with its
     * length as an int. Without a file the row is inserted only for a non-null value, and mimetype
     * and binary value are set to SQL NULL.
     */
    private void insertParam(@NonNls String keyrep, int evalId, String langCode, int idx, String value, String mimeType, File binaryData) throws FileNotFoundException, SQLException {
        insertParamStatement.setString(1, keyrep);
        insertParamStatement.setInt(2, evalId);
        insertParamStatement.setString(3, langCode);
        insertParamStatement.setInt(4, idx);
        boolean executeUpdate;
        InputStream binaryStream = null;
        if (binaryData != null) {
            executeUpdate = true;
            insertParamStatement.setString(5, Stuff.toDbString(value));
            insertParamStatement.setString(6, mimeType);
            // Opening the file throws FileNotFoundException before any insert, so no row is
            // written for this key.
            binaryStream = new FileInputStream(binaryData);
            insertParamStatement.setBinaryStream(7, binaryStream, (int) binaryData.length());
        }
        else {
            // A null text means no row, which keeps absent settings out of resultparam.
            executeUpdate = value != null;
            insertParamStatement.setString(5, value);
            insertParamStatement.setNull(6, Types.VARCHAR);
            insertParamStatement.setNull(7, Types.BINARY);
        }

        try {
            if (executeUpdate)
                insertParamStatement.executeUpdate();
        }
        finally {
            // The stream is closed in finally, after the insert has consumed it, whether or not
            // the insert succeeded; a failure to close is ignored.
            if (binaryStream != null)
                try {
                    binaryStream.close();
                }
                catch (IOException ignored) {}
        }
    }
}
