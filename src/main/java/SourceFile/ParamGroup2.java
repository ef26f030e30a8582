/*
 * Base for groups of settings whose values are stored per evaluation as rows of the resultparam
 * table, addressed by setting key, index and language. Constructing a group normally registers its
 * settings in a static key map that rejects duplicate keys, and registerKey and findOrphanKeys
 * compare a separate set of declared keys against that map. saveResultsFor appends a new index for
 * a set of settings, deleteIndex and deleteAndRenumber remove one index and move the group's
 * highest index into the gap, and copyParams copies values from one evaluation to another.
 * buildMissingTranslationReport and confirmTranslations turn internationalized settings that lack
 * values in required languages into an HTML report and a yes/no dialog.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.NotNull;

public abstract class ParamGroup2 implements ShortTitled {
    private static final Logger LOG = Logger.getLogger(ParamGroup2.class.getName());

    /**
     * Static and shared by every group in the JVM. It maps each registered setting key to its
     * setting, is filled by registerParams, and only unregisterKey removes entries.
     */
    private static HashMap<String, Setting2> paramsByKey = new HashMap<>();
    /**
     * Keys declared through registerKey. findOrphanKeys reports those that no constructed group
     * has put into paramsByKey.
     */
    private static HashSet<String> declaredKeys = new HashSet<>();

    /**
     * Registers the group's settings, so creating a second registering instance of the same group
     * throws, because its keys are already in paramsByKey.
     */
    protected ParamGroup2() {
        this(true);
    }
    /**
     * With registerParams false nothing is added to paramsByKey, so further instances of a group
     * can exist without the duplicate-key error.
     */
    protected ParamGroup2(boolean registerParams) {
        if(registerParams) {
            registerParams();
        }
    }

    public String displayTitle() {
        return shortTitle();
    }

    /**
     * Runs from the superclass constructor, so getParams is called before any subclass instance
     * field is set. The subclasses here return static arrays, and these must be initialized before
     * the first instance is built; otherwise getParams returns null and nothing is registered.
     */
    protected void registerParams() {
        Setting2[] params = getParams();
        if(params == null) {
            return;
        }
        for(Setting2 param : params) {
            String p = param.getKey();
            // A key already registered by any group, including an earlier instance of this one, is
            // a fatal setup error. Keys of this group that were put in before the failing one stay
            // in the map.
            if(paramsByKey.containsKey(p)) {
                String error = "programming error: non-unique key " + p + ". class=" + getClass().getName();
                LOG.severe(error);
                throw new RuntimeException(error);
            }
            else {
                paramsByKey.put(p, param);
            }
        }
    }

    /**
     * Copies the stored values of every setting in instance from e to other and reports progress
     * once per setting as step workIndex + j of workTotal. For a setting with data in e, each of
     * e's languages and each index below e's count is written to other. Special settings carry
     * file, MIME type and text, and all others carry only text. other's data is saved once per
     * setting, after all of its languages and indexes have been written.
     */
    public static void copyParams(@NotNull ParamGroup2 instance, Evaluation e, Evaluation other, int workIndex, int workTotal, double progressFrom, double progressTo, ProgressReporter2 prog, String tabTitle) {
        Setting2[] params = instance.getParams();
        for(int j = 0; j < params.length; j++) {
            Setting2 param = params[j];

            // Progress is reported before the existence check, so settings without data in e still
            // advance the progress bar.
            prog.fireProgress(workIndex + j, workTotal, progressFrom, progressTo, tabTitle, "Kopiere \"" + param.getName() + "\"");


            // Settings that have no data for e are skipped, and other's values for them stay as
            // they are.
            if(DataAccess.exists(param, e)) {
                DataAccess dataThis = DataAccess.of(param, e);
                DataAccess dataOther = DataAccess.of(param, other);

                for(Language lang : dataThis.getLanguages()) {
                    // The index count comes from the source, so indexes of other at or above that
                    // count are not written here.
                    for(int i = 0; i < dataThis.getCount(); i++) {
                        if(param.isSpecial()) {
                            dataOther.setFile(lang, i, dataThis.getFile(lang, i), dataThis.getMimeType(lang, i), dataThis.getText(lang, i));
                        }
                        else {
                            dataOther.setText(lang, i, dataThis.getText(lang, i));
                        }
                    }
                }

                dataOther.save();
            }
        }
    }

    /**
     * Löscht die Parameter dieser Gruppe mit dem gegebenen Index für die Evaluation e.
     * Die Einträge mit dem höchsten Index rücken an die frei gewordene Stelle.
     */
    public void deleteIndex(Evaluation e, int reportToIndex) {
        // if fine is enabled, log start
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "Entering deleteIndex: " + shortTitle() + " " + e.getName() + " idx: " + reportToIndex);
        }

        // A group without settings has no rows to delete, so the method returns before any
        // connection is opened.
        Setting2[] params = getParams();
        if(params.length == 0) {
            return;
        }

        // Each setting's DataAccess is saved before the SQL runs. It is reset only after a
        // successful commit, so on an SQLException the reset is skipped.
        for (Setting2 param : params) {
            DataAccess.of(param, e).save();
        }

        Database dbConfig = Initializer.getDbmsConfig();
        Connection c = null;
        // A caught SQLException is handed to releaseConnection and is not rethrown, so callers of
        // deleteIndex get no exception either way.
        SQLException error = null;
        try {

            c = dbConfig.getConnection(ParamGroup2.class);

            deleteAndRenumber(c, e.getId(), reportToIndex);
            // deleteAndRenumber does not commit, so its DELETE and its UPDATE are committed
            // together here.
            c.commit();

            for (Setting2 param : params) {
                DataAccess.of(param, e).reset();
            }
        }
        catch (SQLException ex) {
            error = ex;
        }
        finally {
            dbConfig.releaseConnection(c, error);
        }

        // if fine is enabled, log stop
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "Leaving deleteIndex: " + shortTitle() + " " + e.getName() + " idx: " + reportToIndex);
        }
    }

    /**
     * Same as {@link #deleteAndRenumber(Connection, int, int)}: deletes the data set at the index
     * and moves the last one into its place.
     */
    public void deleteResult(Connection dbConnection, int evalId, int reportToIndex) throws SQLException {
        // Unlike deleteIndex, this neither commits nor touches DataAccess. The caller owns the
        // connection and the transaction.
        deleteAndRenumber(dbConnection, evalId, reportToIndex);
    }

    /**
     * Löscht in der Datenbank alle Einträge mit einem bestimmten Index für eine Parametergruppe.
     * Die Einträge mit dem höchsten Index (gruppenweit) erhalten den gelöschten Index, so dass wieder ein lückenloser Satz
     * übereinandergestapelter ParamDataSets entsteht
     * @param dbConnection Die Datenbankverbindung
     * @param evalId Die ID der aktuellen Auswertung
     * @param reportToIndex Der Index, der gelöscht werden soll
     * @throws SQLException, falls irgendwas schiefgeht
     */
    public void deleteAndRenumber(Connection dbConnection, int evalId, int reportToIndex) throws SQLException {

        // Builds one '?' placeholder per setting key for the IN list of all three statements. With
        // keys A, B and C it becomes "?,?,?".
        StringBuilder sb = new StringBuilder();
        Setting2[] params = getParams();

        for(Setting2 param : params) {
            sb.append("?,");
        }
        // Drops the trailing comma. With an empty params array sb is empty and setLength(-1)
        // throws StringIndexOutOfBoundsException, so the group must have at least one setting;
        // deleteIndex checks this before calling.
        sb.setLength(sb.length() - 1);

        // get Max current

        int maxParamIndex;

        // Example: indexes 0 to 4 exist and 1 is deleted. MAX is 4, the rows at 1 are deleted, and
        // the rows at 4 are renamed to 1, which leaves 0 to 3. If reportToIndex is itself the
        // maximum, the UPDATE finds no rows because they were just deleted.
        try (PreparedStatement psMaxIndex = dbConnection.prepareStatement("SELECT MAX(idx) FROM resultparam WHERE keyrep IN ("+sb+") AND evalid=?")) {

            int j = 1;
            for(Setting2 param : params) {
                psMaxIndex.setString(j++, param.getKey());
            }

            psMaxIndex.setInt(j, evalId);

            try (ResultSet r = psMaxIndex.executeQuery()) {
                // An aggregate query returns one row even when nothing matches. In that case MAX
                // is SQL NULL and getInt yields 0, so the following DELETE and UPDATE affect no
                // rows.
                if(r.next()) {
                   maxParamIndex = r.getInt(1);
                }
                else {
                    return;
                }
            }
        }

        // Parameters are bound in SQL order: the keys, then evalid, then idx.
        try (PreparedStatement psDelete = dbConnection.prepareStatement("DELETE FROM resultparam WHERE keyrep IN ("+sb+") AND evalid=? AND idx=?")) {
            int z = 1;
            for(Setting2 param : params) {
                psDelete.setString(z++, param.getKey());
            }

            psDelete.setInt(z++, evalId);
            psDelete.setInt(z, reportToIndex);

            psDelete.executeUpdate();
        }

        // replace <max> with <index>
        try (PreparedStatement psUpdate = dbConnection.prepareStatement("UPDATE resultparam SET idx=? WHERE keyrep IN ("+sb+") AND evalid=? AND idx=?")) {

            int y = 1;
            // The new idx is bound first here because the SET placeholder comes before the WHERE
            // placeholders.
            psUpdate.setInt(y++, reportToIndex);
            for(Setting2 param : params) {
                psUpdate.setString(y++, param.getKey());
            }
            psUpdate.setInt(y++, evalId);
            psUpdate.setInt(y, maxParamIndex);
            psUpdate.executeUpdate();
        }
    }

    /**
     * Entspricht saveResultsFor(param, e, langs, getParams());
     */
    public Integer saveResults(Setting2 param, Evaluation e, List<Language> langs) {
        return saveResultsFor(param, e, langs, getParams());
    }

    /**
     * Speichert die aktuellen Parameter-Daten in die Datenbank
     * @param e Die Evaluation, für die Daten gespeichert werden
     * @param langs Sprachen, die gespeichert werden sollen. Wenn null oder leer, wird nur die Standardsprache gespeichert
     * @param params Parameter, die mit demselben Index gespeichert werden sollen
     * @return Der TEXTPARAM_IDX, mit dem die Daten gespeichert wurden.
     * null, wenn ein Fehler aufgetreten ist
     */
    public static Integer saveResultsFor(Setting2 param, Evaluation e, List<Language> langs, Setting2... params) {
        Database dbConfig = Initializer.getDbmsConfig();
        Connection c = null;
        SQLException error = null;

        // Binary values are bound as streams that are read when the statement runs. They are
        // therefore kept open until all inserts are done and closed in the finally block.
        List<FileInputStream> openStreams = new ArrayList<>();
        // Texts, files and MIME types for all settings are read into these maps before the
        // connection is obtained, so the connection is held only for the query and the inserts.
        Map<Setting2, Map<Language, String>> perParamTextsByLang = new HashMap<>(); // value: the text for param, language
        Map<Setting2, Map<Language, File>> perParamFilesByLang = new HashMap<>(); //the file for the given param and language
        Map<Setting2, Map<Language, String>> perParamMimeTypesByLang = new HashMap<>(); //the mime-type for the given param and language

        try {
            Language defaultLang = Language.getDefaultLanguage();

            // For a null or empty list only the default language is used. langs is reassigned so
            // that the insert loop below iterates the same list.
            if (langs == null || langs.isEmpty()) {
                langs = Collections.singletonList(defaultLang);
            }

            for (Setting2 param1 : params) {
                Map<Language, String> textsByLang = new HashMap<>();
                perParamTextsByLang.put(param1, textsByLang);
                Map<Language, File> filesByLang = new HashMap<>();
                perParamFilesByLang.put(param1, filesByLang);
                Map<Language, String> mimesByLang = new HashMap<>();
                perParamMimeTypesByLang.put(param1, mimesByLang);

                // Internationalized settings get one entry per requested language. All others get
                // only the default language, whatever langs contains.
                if (param1.isInternationalized()) {
                    for (Language lang : langs) {
                        textsByLang.put(lang, param1.getText(e, lang));
                        File file = param1.lookupFile(e, lang);
                        if(file != null) {
                            filesByLang.put(lang, file);
                            // The MIME type comes from lookupText and is recorded only when a file
                            // exists. Without a file, the row gets NULL in the binary and MIME
                            // type columns.
                            String mimeType = param1.lookupText(e, lang);
                            mimesByLang.put(lang, mimeType);
                        }
                    }
                }
                else {
                    textsByLang.put(defaultLang, param1.getText(e, defaultLang));
                    File file = param1.lookupFile(e, defaultLang);
                    if(file != null) {
                        filesByLang.put(defaultLang, file);
                        String mimeType = param1.lookupText(e, defaultLang);
                        mimesByLang.put(defaultLang, mimeType);
                    }
                }
            }

            c = dbConfig.getConnection(ParamGroup2.class);
            int indexInResultparam;

            // The next index is derived only from the rows of param's key; the other keys in
            // params are not consulted. Example: rows with idx 0 and 2 give COUNT 2 and MAX 2, so
            // the new index is 3, and no rows give index 0.
            try (PreparedStatement psMaxIndex = c.prepareStatement("SELECT COUNT(idx), MAX(idx) FROM resultparam WHERE keyrep=? AND evalid=?")) {
                psMaxIndex.setString(1, param.getKey());
                psMaxIndex.setInt(2, e.getId());
                try (ResultSet result = psMaxIndex.executeQuery()) {
                    if (result.next()) {
                        //Wir müssen testen ob bereits ein Index vorhanden ist
                        int count = result.getInt(1);
                        // COUNT tells "no rows" apart from a maximum of 0, since MAX of an empty
                        // set is NULL and would also read as 0.
                        if (count > 0) {
                            indexInResultparam = result.getInt(2) + 1;
                        }
                        else {
                            indexInResultparam = 0;
                        }
                    }
                    else {
                        return null;
                    }
                }
            }

            // save textvalue
            try (PreparedStatement psSaveText = c.prepareStatement("INSERT INTO resultparam (evalid,idx,keyrep,value,binaryvalue,mimetype,lang,lastmodified) VALUES (?,?,?,?,?,?,?,?)")) {
                // evalid, idx and the database timestamp are the same for every row of this save
                // and are bound once. Columns 3 to 7 are rebound before each executeUpdate.
                psSaveText.setInt(1, e.getId());
                psSaveText.setInt(2, indexInResultparam);
                psSaveText.setTimestamp(8, dbConfig.queryTimestamp(c));

                for (Setting2 param1 : params) {
                    Map<Language, String> texts = perParamTextsByLang.get(param1);
                    Map<Language, File> files = perParamFilesByLang.get(param1);
                    Map<Language, String> mimeTypes = perParamMimeTypesByLang.get(param1);

                    psSaveText.setString(3, param1.getKey());

                    if (param1.isInternationalized()) {
                        for (Language lang : langs) {
                            String text = texts.get(lang);
                            psSaveText.setString(4, text);

                            File file = files.get(lang);
                            if(file != null) {
                                FileInputStream in = new FileInputStream(file);
                                openStreams.add(in);
                                // The stream is added to openStreams before it is bound, so it is
                                // closed in the finally block even if a later insert fails.
                                psSaveText.setBinaryStream(5, in, (int)file.length());
                                String mimeType = mimeTypes.get(lang);
                                psSaveText.setString(6, mimeType);
                            }
                            else {
                                psSaveText.setNull(5, Types.BINARY);
                                psSaveText.setNull(6, Types.VARCHAR);
                            }

                            // One row is inserted per setting and language, with the two-letter
                            // language code in the lang column.
                            psSaveText.setString(7, lang.getTwoLetterCode());
                            psSaveText.executeUpdate();

                        }
                    }
                    else {
                        String text = texts.get(defaultLang);
                        psSaveText.setString(4, text);

                        File file = files.get(defaultLang);
                        if(file != null) {
                            FileInputStream in = new FileInputStream(file);
                            openStreams.add(in);
                            psSaveText.setBinaryStream(5, in, (int)file.length());
                            String mimeType = mimeTypes.get(defaultLang);
                            psSaveText.setString(6, mimeType);
                        }
                        else {
                            psSaveText.setNull(5, Types.BINARY);
                            psSaveText.setNull(6, Types.VARCHAR);
                        }

                        psSaveText.setString(7, defaultLang.getTwoLetterCode());
                        psSaveText.executeUpdate();
                    }
                }
            }

            // All inserts of this save are committed together, and only afterwards is each
            // setting's DataAccess reset.
            c.commit();

            for (Setting2 param1 : params) {
                DataAccess.of(param1, e).reset();
            }

            return indexInResultparam;
        }
        catch (SQLException sqle) {
            // The error is passed to releaseConnection and the method falls through to return
            // null.
            error = sqle;
        }
        catch (FileNotFoundException fne) {
            // Files are opened only after the connection has been obtained, so c is set here.
            // Inserts already executed are rolled back, and the result is null.
            try {
                c.rollback();
            }
            catch (SQLException rollbackError) {
                error = rollbackError;
            }
            LOG.log(Level.SEVERE, "", fne);
        }
        finally {
            // Streams are closed after the commit or the rollback. A close failure is logged and
            // does not stop the remaining streams from being closed.
            for (FileInputStream in : openStreams) {
                try {
                    in.close();
                }
                catch (IOException closeError) {
                    LOG.log(Level.WARNING, "", closeError);
                }
            }
            dbConfig.releaseConnection(c, error);
        }

        return null;
    }

    /**
     * The array order sets the order of progress steps in copyParams and of inserts in
     * saveResultsFor. It is called from the constructor through registerParams.
     */
    public abstract Setting2[] getParams();

    /**
     * Hook that returns the text store that translation checks run against; by default it is the
     * one given.
     */
    public TextStore resolveContext(TextStore e) {
       return e;
    }

    public abstract String getDescription();

    public String getName2() {
        return getDescription();
    }

    /**
     * Declaring a key twice throws IllegalStateException. Declaring a key is independent of
     * registering it in paramsByKey.
     */
    public static void registerKey(String key) {
        if(!declaredKeys.add(key)) {
            throw new IllegalStateException("already defined: " + key);
        }
    }

    /**
     * Removes the key from both collections, so the same key can be declared and registered again
     * afterwards.
     */
    public static void unregisterKey(String key) {
        declaredKeys.remove(key);
        paramsByKey.remove(key);
    }

    /**
     * Returns declared keys that no constructed group registered and logs each one at SEVERE. The
     * order follows HashSet iteration and is unspecified.
     */
    public static List<String> findOrphanKeys() {
        List<String> keys = new ArrayList<>();
        for(String key : declaredKeys) {
            if(!paramsByKey.containsKey(key)) {
                LOG.log(Level.SEVERE, "Not in any instance of ParamGroup: " + key + " - Please fix!");
                keys.add(key);
            }
        }
        return keys;
    }

    public final String getMissingTranslations(TextStore e, Set<Language> requiredLanguages) {
        // With laConf2 false, the report comes wrapped in html tags with a closing question for a
        // standalone dialog.
        return buildMissingTranslationReport(e, requiredLanguages, false, false);
    }

    /**
     * For each required language, lists the internationalized settings that have no value there
     * but a non-blank value in another language. Only settings from getCheckedParams for which
     * matchesCondition returns false are checked. With collectPairs true it returns "error" at the
     * first such setting instead of building a report; with laConf2 true the headings are shorter
     * and no html wrapper or question is added. It returns null when nothing is missing.
     */
    public final String buildMissingTranslationReport(TextStore e, Set<Language> requiredLanguages, boolean collectPairs, boolean laConf2) {
        List<Setting2> internationalized = new ArrayList<>();
        // Union of the languages in which any checked setting has values. These are the candidate
        // fallback languages.
        Set<Language> availableLanguages = new HashSet<>();

        // Groups that do not override getCheckedParams make this method throw
        // UnsupportedOperationException.
        for(Setting2 param : getCheckedParams(e)) {
            if(!param.isInternationalized()) {
                continue;
            }
            if(!param.matchesCondition(e.getEvaluation())) {
                internationalized.add(param);
                availableLanguages.addAll(param.getLanguages(e));
            }
        }

        StringBuilder buf = new StringBuilder();

        for(Language reqLang : requiredLanguages) {

            // missing param -> avail langs
            Map<Setting2, SortedSet<Language>> missing = new HashMap<>();

            for(Setting2 param : internationalized) {
                Map<Language, String> langVals = param.getStringValues3(e);
                boolean explicitTrElem = langVals.containsKey(reqLang);
                String text = langVals.get(reqLang);
                // An explicit entry for the language is tested with Stuff.isBlank. Without an
                // explicit entry, getText with its final flag set to true is tested with
                // Stuff.isEmpty.
                if(explicitTrElem? Stuff.isBlank(text, true) : Stuff.isEmpty(param.getText(e.getEvaluation(), reqLang, true))) {
                    // check fallbacks
                    for(Language other : availableLanguages) {
                        if(other.equals(reqLang)) {
                            continue;
                        }
                        String textInOther;
                        if(!langVals.containsKey(other)) {
                            textInOther = param.getText(e.getEvaluation(), other, true);
                        }
                        else {
                            textInOther = langVals.get(other);
                        }

                        // A setting is listed only if some other language has a non-blank value,
                        // so a setting that is empty in every language is never reported.
                        if(!Stuff.isBlank(textInOther, true)) {

                            if(collectPairs) {
                                return "error";
                            }

                                // The TreeSet keeps the fallback languages sorted, and this
                                // sorting determines which two are named below.
                                SortedSet<Language> availNow = missing.computeIfAbsent(param, key -> new TreeSet<>());
                                availNow.add(other);
                            }
                        }

                    // Collecting stops once seven settings are missing for this language. With
                    // seven, five are listed and the rest is summarized as "2 weitere Parameter".
                    if(missing.size() > 6) {
                        // avoid too long text
                        break;
                    }

                    }

                }

            if(!missing.isEmpty()) {
                if(!laConf2) {
                    buf.append("Folgende Parameter haben auf ").append(reqLang.getDisplayName()).append(" keinen Wert:");
                }
                else {
                    buf.append(reqLang.getDisplayName()).append(":");
                }
                buf.append("<ul>");
                Set<Map.Entry<Setting2, SortedSet<Language>>> entries = missing.entrySet();
                int size = entries.size();
                int i = 1;
                for(Map.Entry<Setting2, SortedSet<Language>> entry : entries) {
                    Setting2 param = entry.getKey();
                    SortedSet<Language> avail = entry.getValue();
                    List<String> availTexts = new ArrayList<>(4);

                    // put 2 available languages into same list and if max is reached print "n more languages" else last lang
                    Iterator<Language> it = avail.iterator();
                    // Example: four fallbacks list the first two plus "2 weiteren Sprachen". Three
                    // fallbacks list all three, and one or two list just those.
                    for(int j = 0; j < 2 && j < avail.size(); j++) {
                        availTexts.add(it.next().toString());
                    }

                    if(avail.size() > 3) {
                        availTexts.add((avail.size() - 2) + " weiteren Sprachen");
                    }
                    else if(availTexts.size() < avail.size()) {
                        // add last element
                        availTexts.add(it.next().toString());
                    }

                    buf.append("<li>");
                    buf.append(param.getName()).append(" (vorhanden auf ").append(Stuff.formatList(availTexts, 0, "{0}", ", ", Messages.getString("generic.enum.seperator.and"), true)).append(")");
                    buf.append("</li>");

                    // Exactly six missing settings are all printed. Only above six does the list
                    // stop after the fifth entry and add the summary line.
                    if(i++ == 5 && size > 6) {
                        break;
                    }
                }

                if(size > 6) {
                    buf.append(HtmlTags.wrapListItem("und " + (size - 5) + " weitere Parameter"));
                }

                buf.append("</ul>");
            }

        }
        // null rather than an empty string signals that nothing is missing.
        if(buf.length() == 0) {
            return null;
        }

        if(!laConf2) {
            buf.insert(0, "<html>");
            buf.append(HtmlTags.wrapParagraph("Wollen Sie die Auswertung trotzdem erzeugen?"));
            buf.append("</html>");
        }

        return buf.toString();
    }


    /**
     * Hook for further problems of a group; null means none. confirmTranslations calls it only
     * when a course collection is given.
     */
    public String getExtraProblems(TextStore e, Set<Language> requiredLangs, Collection<Course> allCourses) {
        return null;
    }

    /**
     * Gathers missing translations (in the short laConf2 form) and extra problems of all groups
     * into one HTML message and asks the user. It returns true without a dialog when nothing is
     * reported; otherwise it returns true unless the user chooses No.
     */
    public static boolean confirmTranslations(Evaluation e, Set<Language> requiredLangs, Collection<Course> allCourses, Collection<? extends ParamGroup2> groups, Component dialogIdOwner, String footerSignature, Map<ParamGroup2, String> extraProblems) {

        StringBuilder buf = new StringBuilder();

        // Per-group headings are added only when more than one group is checked.
        boolean onePerGroup = groups.size() > 1;

        for(ParamGroup2 group : groups) {
            TextStore evaluation = group.resolveContext(e);

            String missingTranslations = group.buildMissingTranslationReport(evaluation, requiredLangs, false, true);
            String extraProblem = null;
            if(allCourses != null) {
                extraProblem = group.getExtraProblems(evaluation, requiredLangs, allCourses);
            }

            // Any non-null entry in extraProblems counts as a problem, even an empty one.
            String extraPrev = extraProblems != null? extraProblems.get(group) : null;

            boolean problemWithTranslations = !Stuff.isEmpty(missingTranslations);
            boolean problemWithTexts = !Stuff.isEmpty(extraProblem);
            boolean problemWithTextsExtra = extraPrev != null;

            if(onePerGroup && (problemWithTranslations || problemWithTexts || problemWithTextsExtra)) {
                buf.append("<h4>");
                buf.append("Probleme in der Auswertung \"").append(group.shortTitle()).append("\":");
                buf.append("</h4>");
            }

            if(problemWithTranslations) {
                buf.append(HtmlTags.wrapParagraph("Folgende Parameter haben für die notwendigen Sprachen keine Übersetzung:"));
                buf.append(missingTranslations);
            }

            if(problemWithTexts) {
                buf.append(extraProblem);
                buf.append("\n");
            }

            if(problemWithTextsExtra) {
                buf.append(extraPrev);
                buf.append("\n");
            }
        }

        if(buf.length() == 0) {
            return true;
        }

        buf.insert(0, "<html>");
        // footerSignature is appended as given after all groups. Closing the dialog yields
        // CLOSED_OPTION, which is not NO_OPTION, so closing it counts as consent.
        buf.append(footerSignature);

        // Confirm options: YES_NO
        return JOptionPane.showConfirmDialog(dialogIdOwner, buf.toString(), "Texte unvollständig", JOptionPane.YES_NO_OPTION) != JOptionPane.NO_OPTION;
    }

    /**
     * Returns the parameters that are checked for complete translations into all languages of interest (i.e. having translations).
     * By default, checking translations is not supported.
     * @param e the evaluation with the placeholder text-storage
     * @return the parameters to check
     */
    protected Set<Setting2> getCheckedParams(TextStore e) {
        throw new UnsupportedOperationException("This DbParamGroup does not support checking translations.");
    }

    public String listTitle() {
        return shortTitle();
    }
}
