/*
 * Turns a file name pattern with $$variable$$ placeholders into unique relative paths for
 * generated files. The constructor splits the pattern once into directory segments and a file
 * name. Each build method checks the PathMode fixed at construction and returns null when the mode
 * does not match; otherwise it hands a VariableReplacer lambda to resolvePath. resolvePath expands
 * every segment, limits each expanded part to 95 characters in expandTemplate and makes the result
 * unique through nameCounts, so uniqueness holds only among paths built by the same instance since
 * the last reset. Several builders record their path per course and person or per object for
 * lookupPath, listPaths and getAllPaths, and ensureParentDirectory creates the target folder.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileNameBuilder {
    /**
     * Matches only names ending in one of these seven lower-case extensions. The greedy .* makes
     * group 1 the last extension, so a.pdf.txt yields txt, while a.PDF yields no match.
     */
    private static final Pattern EXTENSION_PATTERN = Pattern.compile(".*\\.(txt|csv|xml|pdf|docx|xlsx|pptx)$");
    /**
     * Pads the uniqueness counter to four digits, e.g. 1 becomes 0001.
     */
    private static final DecimalFormat COUNTER_FORMAT = new DecimalFormat("0000");
    /**
     * Maps each path, without its extension, to the number of duplicates it has had so far; 0
     * marks a first use.
     */
    private HashMap<String, Integer> nameCounts = new HashMap<>();
    /**
     * Course to person to path. It is used only in VERANSTALTUNG and SURVEY mode; in every other
     * mode it stays null and resultsByObject holds the paths instead.
     */
    private HashMap<Course, HashMap<Person, String>> resultsByQuestionnaire;
    private HashMap<Object, String> resultsByObject;
    /**
     * Directory segments of the pattern in order, or null when the pattern has no separator.
     */
    private String[] directories;
    private String fileName;
    private PathMode mode;

    /**
     * A null pattern counts as empty. Example: "a\b/$$nummer$$" is normalized to "a/b/$$nummer$$",
     * which gives directories a and b and the file name $$nummer$$; only the last separator
     * divides the name from the directories.
     */
    public FileNameBuilder(String fileNamePattern, PathMode mode) {
        if (fileNamePattern == null) fileNamePattern = "";
        String nStr = fileNamePattern.replaceAll("\\\\", "/"); // normalize dir separator
        // get dir pattern
        int i = nStr.lastIndexOf("/");
        if (i != -1) {
            this.fileName = nStr.substring(i + 1);
            this.directories = nStr.substring(0, i).split("/");
        } else
            this.fileName = nStr;
        this.mode = mode;
        // Exactly one of the two result maps is created, so reset and the lookups null-check or
        // branch on mode before touching them.
        if (mode == PathMode.VERANSTALTUNG || mode == PathMode.SURVEY)
            this.resultsByQuestionnaire = new HashMap<>();
        else
            this.resultsByObject = new HashMap<>();
    }

    /**
     * Chooses SURVEY when Initializer.isQuestorPro() returns true and VERANSTALTUNG otherwise.
     */
    public FileNameBuilder(String fileNamePattern) {
        this(fileNamePattern, Initializer.isQuestorPro() ? PathMode.SURVEY : PathMode.VERANSTALTUNG);
    }

    /**
     * Clearing nameCounts restarts the numbering, so a name built after reset can equal one built
     * before it.
     */
    public void reset() {
        nameCounts.clear();
        if (resultsByQuestionnaire != null)
            resultsByQuestionnaire.clear();
        if (resultsByObject != null)
            resultsByObject.clear();
    }

    public String buildPathForQuestionnaire(Course course, Language lang, File baseDir) {
        return buildPathForQuestionnaireWithSuffix(course, lang, baseDir, "");
    }

    /**
     * Goes through registerPath, so it yields null in any mode but VERANSTALTUNG. The path is
     * stored under a null person, which is how lookupPath(course, null) finds it again.
     */
    public String buildPathForQuestionnaireWithSuffix(Course course, Language lang, File baseDir, @NotNull String suffix) {
        return registerPath(course, null, baseDir, suffix, s -> SettingSupport.fillSurveyDefault(course, localizeName(s, lang)));
    }

    public String buildPathForResult(Course course, Person person, Language lang, File baseDir) {
        return buildPathForResultWithSuffix(course, person, lang, baseDir, "");
    }

    /**
     * @param suffix text placed in front of the file name pattern
     */
    public String buildPathForResultWithSuffix(Course course, Person person, Language lang, File baseDir, String suffix) {
        // SURVEY mode ignores the person and builds the survey path. In VERANSTALTUNG mode the
        // name runs through renderFileName, which subclasses override, after localizeName has
        // handled the language variable.
        if (mode == PathMode.SURVEY)
            return buildSurveyPathWithSuffix(course, lang, baseDir, suffix);
        else if (mode == PathMode.EXAM) {
            return registerPath(course, person, baseDir, suffix, s -> SettingSupport.fillParticipant(course, s));
        }
        return registerPath(course, person, baseDir, suffix, s -> renderFileName(course, person, localizeName(s, lang)));
    }

    /**
     * The path is not stored in any result map, so getAllPaths never lists it.
     */
    public String buildExamPath(Course course, File baseDir) {
        if (mode != PathMode.EXAM)
            return null;
        return FileNameBuilder.ensureParentDirectory(baseDir, resolvePath(s -> SettingSupport.fillParticipant(course, s), ""));

    }

    /**
     * Records the resolved path under course and person, replacing any earlier path for the same
     * pair, and then creates its parent directory under baseDir.
     */
    private String registerPath(Course course, Person person, File baseDir, String suffix, VariableReplacer replaceFunction) {
        if (mode != PathMode.VERANSTALTUNG)
            return null;
        String fName = resolvePath(replaceFunction, suffix);
        resultsByQuestionnaire.computeIfAbsent(course, k -> new HashMap<>()).put(person, fName);
        return FileNameBuilder.ensureParentDirectory(baseDir, fName);
    }

    private String buildPath(VariableReplacer replaceFunction) {
        return resolvePath(replaceFunction, "");
    }

    /**
     * The suffix is put in front of the file name before expansion. When there are directories,
     * the segments are joined through File, so the result uses the platform separator. Uniqueness
     * is then checked on the whole relative path, so equal names in different folders get no
     * counter.
     */
    private String resolvePath(VariableReplacer replaceFunction, @NotNull String suffix) {
        String nStr = expandTemplate(suffix + fileName, replaceFunction, false);
        File f2 = null;
        if (directories != null) {
            String[] dd = Arrays.copyOf(directories, directories.length);
            for (String d : dd) {
                d = expandTemplate(d, replaceFunction, true);
                // A segment that expands to blank text would drop a folder level, so it becomes
                // ____; e.g. a blank first segment in "<segment>/x" gives ____/x.
                if (d.isEmpty())
                    d = "____";
                if (f2 == null)
                    f2 = new File(d);
                else
                    f2 = new File(f2, d);
            }
            f2 = new File(f2, nStr);
            nStr = f2.getPath();
        }
        return makeUnique(nStr);
    }

    /**
     * Applies the replacer, then enforces the 95-character limit. Any questionnaire id placeholder
     * left in the text is normalized to $$questionnaireid$$ and counted as a six-digit id, and the
     * marker stays in the returned string.
     */
    private String expandTemplate(String template, VariableReplacer replaceFunction, boolean isDirectory) {
        String str = replaceFunction.replaceVars(template);
        if (isDirectory) {
            if (Stuff.isBlank(str, true))
                return ""; // => will be replaced
        }
        // Rewrites the formatted form of the questionnaireid variable to the literal marker, so
        // the length checks below can find it.
        String ss = Messages.getDdValueFormatted("questionnaireid", true);
        str = Stuff.replaceVariable(str, ss, "$$questionnaireid$$");
        if (str.contains("$$questionnaireid$$")) {
            int max = 95;
            String dummyId = "123456";
            if (str.replaceAll(Pattern.quote("$$questionnaireid$$"), dummyId).length() > max) {
                String r = str.replaceFirst(Pattern.quote("$$questionnaireid$$"), "");
                // Deletes marker occurrences from the front until exactly one remains; e.g.
                // A$$questionnaireid$$B$$questionnaireid$$ becomes AB$$questionnaireid$$.
                while (r.contains("$$questionnaireid$$")) {
                    str = r;
                    r = str.replaceFirst(Pattern.quote("$$questionnaireid$$"), "");
                }
                if (str.replaceAll(Pattern.quote("$$questionnaireid$$"), dummyId).length() > max) {
                    // The marker is 19 characters and the id 6. When the marker starts before
                    // index 89 it ends by index 108, so a limit of 95 + 13 = 108 keeps it whole.
                    // Otherwise the marker is removed, the text is limited to 88 characters and
                    // _$$questionnaireid$$ is appended, which makes 88 + 1 + 6 = 95 once the id is
                    // filled in.
                    if (str.indexOf("$$questionnaireid$$") < max - dummyId.length())
                        str = Stuff.truncate(str, max + ("$$questionnaireid$$".length() - dummyId.length()));
                    else
                        str = Stuff.truncate(str.replaceAll(Pattern.quote("$$questionnaireid$$"), ""), max - dummyId.length() - 1) + "_$$questionnaireid$$";
                }
            }
        } else {
            // The same 95 appears in the help footers, which state this limit to the user.
            int max = 95;
            str = Stuff.truncate(str, max);
        }
        return str;
    }

    /**
     * Returns the extension without its dot, or null when EXTENSION_PATTERN does not match.
     */
    private String extractExtension(String str) {
        Matcher ma = EXTENSION_PATTERN.matcher(str);
        if (ma.matches())
            return ma.group(1);
        return null;
    }

    /**
     * Counts are keyed by the name without its extension, so report.pdf followed by report.csv
     * gives report.pdf and report_0001.csv. A second report.pdf becomes report_0001.pdf and a
     * third report_0002.pdf.
     */
    private String makeUnique(String nStr) {
        String ext = extractExtension(nStr);
        if (ext != null)
            nStr = nStr.substring(0, nStr.length() - ext.length() - 1); // remove extension
        String n;
        if (nameCounts.containsKey(nStr)) { // file name exists
            int counter = nameCounts.get(nStr);
            counter++;
            // With a marker present, the counter goes inside it, turning $$questionnaireid$$ into
            // $$questionnaireid0001$$. The backslashes keep replaceAll from reading $ as a group
            // reference.
            if (nStr.contains("$$questionnaireid$$"))
                n = nStr.replaceAll(Pattern.quote("$$questionnaireid$$"), "\\$\\$questionnaireid" + COUNTER_FORMAT.format(counter) + "\\$\\$");
            else
                n = nStr + "_" + COUNTER_FORMAT.format(counter);
            nameCounts.put(nStr, counter);
        } else {
            // A first use keeps the name unchanged and stores 0, so the first duplicate gets 0001.
            nameCounts.put(nStr, 0);
            n = nStr;
        }
        if (ext != null)
            n = n + "." + ext;
        return n;
    }

    /**
     * Hook for the VERANSTALTUNG result path. The default fills course and person variables, and
     * subclasses replace it.
     */
    String renderFileName(Course course, Person person, String name) {
        return SettingSupport.fillAll(course, person, name, false);
    }

    /**
     * Changes the name only when the QUESTIONNAIRE_I18N feature is allowed. For a non-canonical
     * language it fills the language info once, if the name contains any of the language dd
     * values. For a null or canonical language it drops the variable and one trailing underscore,
     * e.g. bericht_$$language$$ becomes bericht_ and then bericht.
     */
    private String localizeName(String fStr, Language lang) {
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            if (lang != null && !lang.equals(Language.CANONICAL_LANGUAGE)) {
                for (String keyLang : Messages.getDdValues("language")) {
                    if (fStr.contains(keyLang)) {
                        fStr = SettingSupport.fillLanguageInfo(fStr, lang);
                        break;
                    }
                }
            } else {
                // remove $$language$$ and trailing underscore
                fStr = Stuff.replaceVariable(fStr, "language", "");
                if (fStr.endsWith("_"))
                    fStr = fStr.substring(0, fStr.length() - 1);
            }
        }
        return fStr;
    }

    /**
     * This builder and the category and person builders store their path in resultsByObject keyed
     * by the object, replacing any earlier path for an equal key.
     */
    public String buildSummaryPath(Evaluation evaluation, Language lang, File baseDir) {
        if (mode != PathMode.SUMMARY)
            return null;
        String fStr = buildPath(s -> SettingSupport.fillEvaluation(evaluation, localizeName(s, lang)));
        resultsByObject.put(evaluation, fStr);
        return FileNameBuilder.ensureParentDirectory(baseDir, fStr);
    }

    public String buildCategoryPath(Category category, Language lang, File baseDir) {
        if (mode != PathMode.CATEGORY)
            return null;
        String fStr = buildPath(s -> SettingSupport.fillCategory(category, localizeName(s, lang)));
        resultsByObject.put(category, fStr);
        return FileNameBuilder.ensureParentDirectory(baseDir, fStr);
    }

    public String buildPersonPath(Person person, Language lang, File baseDir) {
        if (mode != PathMode.PERSON)
            return null;
        String fStr = buildPath(s -> SettingSupport.fillPerson(person, localizeName(s, lang)));
        resultsByObject.put(person, fStr);
        return FileNameBuilder.ensureParentDirectory(baseDir, fStr);
    }

    public String buildParticipantPath(Course course, Participant participant, Language lang, File baseDir) {
        if (mode != PathMode.PARTICIPANT)
            return null;
        // Survey fields and language are filled before groups. Neither participant builder stores
        // its path, so getAllPaths omits them.
        String fStr = buildPath(s -> {
            String r = SettingSupport.fillSurveyFields(course, participant, localizeName(s, lang));
            return SettingSupport.fillGroups(participant, course.getEvaluation(), r);
        });
        return FileNameBuilder.ensureParentDirectory(baseDir, fStr);
    }

    public String buildParticipantSummaryPath(Evaluation evaluation, Participant participant, Language lang, File baseDir) {
        if (mode != PathMode.PARTICIPANT)
            return null;
        String fStr = buildPath(s -> (SettingSupport.fillGroups(participant, evaluation, s)));
        return FileNameBuilder.ensureParentDirectory(baseDir, fStr);
    }

    public String buildSurveyPath(Course course, Language lang, File baseDir) {
        return buildSurveyPathWithSuffix(course, lang, baseDir, "");
    }

    /**
     * First fills the questionnaire id with the course's id for the given language, then the
     * survey fields, then the language. The path is stored under the course's lecturer, so a
     * second call for the same course overwrites the stored path even though nameCounts gives it a
     * new counter.
     */
    public String buildSurveyPathWithSuffix(Course course, Language lang, File baseDir, @NotNull String suffix) {
        if (mode != PathMode.SURVEY)
            return null;
        String fStr = resolvePath(s -> {
            s = Stuff.replaceVariable(s, "questionnaireid", course.getLanguageId(lang).intValue());
            s = SettingSupport.fillSurveyFields(course, (Participant) null, s);
            s = localizeName(s, lang);
            return s;
        }, suffix);
        resultsByQuestionnaire.computeIfAbsent(course, k -> new HashMap<>()).put(course.getLecturer(), fStr);
        return FileNameBuilder.ensureParentDirectory(baseDir, fStr);
    }

    /**
     * Looks up a created PDF file path based on the associated course and person object (only for the "Veranstaltung" mode)
     *
     * @param course a course object
     * @param person a person object
     * @return the path string or null if no matching path was found
     */
    public String lookupPath(Course course, Person person) {
        if (mode != PathMode.VERANSTALTUNG)
            return null;
        // A null person returns the path stored by buildPathForQuestionnaireWithSuffix.
        HashMap<Person, String> res = resultsByQuestionnaire.get(course);
        if (res == null)
            return null;
        return res.get(person);
    }

    /**
     * Flattens whichever result map the mode uses. The order follows HashMap iteration and is not
     * defined, and paths from buildExamPath and the participant builders are not included.
     */
    public ArrayList<String> getAllPaths() {
        ArrayList<String> list = new ArrayList<>();
        if (mode == PathMode.VERANSTALTUNG || mode == PathMode.SURVEY)
            for (var r : resultsByQuestionnaire.values()) {
                list.addAll(r.values());
            }
        else
            list.addAll(resultsByObject.values());
        return list;
    }


    /**
     * Returns the name of the questionnaire and all possible result files based on context objects
     *
     * @param q1 a course object
     * @return a list of the questionnaire name and all result names
     */
    public List<String> listPaths(Course q1) {
        // Returns a copy, so changing the list does not affect the stored paths.
        if (mode == PathMode.VERANSTALTUNG || mode == PathMode.SURVEY) {
            if (resultsByQuestionnaire.get(q1) == null)
                return null;
            else
                return new ArrayList<>(resultsByQuestionnaire.get(q1).values());
        } else
            return null;
    }

    /**
     * Builds the help text for the supported variables without additional annotations tags
     */
    public static String buildListHelp(@Nullable List<String> fileNames) {
        // Every help text pairs a header that opens <ul> with a footer that closes it.
        // buildHeaderHtml opens <html> and buildFooterHtml closes it, while the bold header and
        // the footer with breaks use no <html> wrapper, so a new variant must keep these pairs
        // matched.
        return buildHeaderHtml()
                + SettingSupport.buildHtml(fileNames, (String[]) null)
                + buildFooter(false, false);
    }

    private static String buildIdHelpFragment() {
        return SettingSupport.buildHtml(new String[]{"questionnaireid"});
    }

    /**
     * Builds the help text for the supported variables with additional annotations tags
     */
    public static String buildHelpText(boolean withId, boolean inclException) {
        // withId adds the questionnaireid entry, and inclException adds the sentence explaining
        // that this variable is exempt from the length cut.
        return buildHeaderHtml()
                + buildCourseVariablesHelp()
                + buildPersonVariablesHelp()
                + (withId ? buildIdHelpFragment() : "")
                + buildLanguageHelp()
                + buildFooter(true, inclException);
    }

    /**
     * On-the-fly evaluation help
     */
    public static String buildObjectHelp(Evaluation ev, boolean inclException) {
        return buildHeaderHtml() + buildObjectVariables(ev, inclException) + buildFooter(true, inclException);
    }

    public static String buildObjectHelpWithFooter(Evaluation ev, boolean inclException) {
        return buildHeaderHtml() + buildObjectVariables(ev, inclException) + buildLanguageHelp() + buildFooter(true, inclException);
    }

    public static String buildObjectHelpNoExtras(Evaluation ev, boolean inclException) {
        return buildHeaderHtml() + buildObjectVariablesExtended(ev, inclException) + buildFooter(true, false);
    }

    public static String buildObjectListHelp(Evaluation ev, boolean inclException) {
        return buildHeaderBold() + buildObjectVariablesExtended(ev, inclException) + buildFooterWithBreaks(true, false, true);
    }


    private static String buildFooter(boolean withPath, boolean inclException) {
        return buildFooterHtml(withPath, inclException, true);
    }

    /**
     * closeList emits </ul> to end the list the header opened; withPath adds the text about the
     * directory structure.
     */
    private static String buildFooterHtml(boolean withPath, boolean inclException, boolean closeList) {
        String result = "";
        if (closeList)
            result = "</ul>";
        result += (withPath ? Messages.getString("ufg.dirstructure") : "")
                + Messages.getString("generic.in.variables.repl.endtext");
        // Must stay equal to the limit in expandTemplate, since this text states it to the user.
        int max = 95;
        result += "<p>" + Messages.getString("ufg.maxlengthfilename", max);
        if (inclException) result += "Eine Ausnahme bildet die Variable $$questionnaireid$$; wenn diese im Dateinamensmuster vorhanden ist, wird Sie in jedem Fall vollständig eingefügt und ggf. der Text vor der Bogen-ID entsprechend gekürzt.";
        result += "</p>";
        result += HtmlTags.wrapParagraph("Die Dateiendung (meist .pdf) wird automatisch angefügt und soll hier nicht eingegeben werden.");
        result += "</html>";
        return result;
    }

    /**
     * Similar to {@link #buildFooterHtml(boolean, boolean, boolean)} but uses <br/> instead of <p>
     */
    private static String buildFooterWithBreaks(boolean withPath, boolean inclException, boolean closeList) {
        String result = "";
        if (closeList)
            result = "</ul>";
        result += Stuff.toPlainText((withPath ? Messages.getString("ufg.dirstructure") : "") + Messages.getString("generic.in.variables.repl.endtext"));
        result += "<br/>";
        result += "<br/>";
        int max = 95;
        result += Stuff.toPlainText(Messages.getString("ufg.maxlengthfilename", max));
        result += "<br/>";
        if (inclException) result += "Eine Ausnahme bildet die Variable $$questionnaireid$$; wenn diese im Dateinamensmuster vorhanden ist, wird Sie in jedem Fall vollständig eingefügt und ggf. der Text vor der Bogen-ID entsprechend gekürzt.";
        result += "<br/>";
        result += "Die Dateiendung (meist .pdf) wird automatisch angefügt und soll hier nicht eingegeben werden.";
        return result;
    }

    private static String buildHeaderHtml() {
        return "<html><h2>Muster für Dateinamen</h2>"
                + "Das Programm ersetzt im Dateinamen folgende Spezialvariablen durch die jeweils aktuellen Werte:"

                + "<ul>";
    }

    private static String buildHeaderBold() {
        return HtmlTags.wrapBold("Muster für Dateinamen") + "<br/><br/>"
                + "Das Programm ersetzt im Dateinamen folgende Spezialvariablen durch die jeweils aktuellen Werte:"

                + "<ul>";
    }

    private static String buildObjectVariables(Evaluation ev, boolean showInternalVars) {
        return SettingSupport.buildHtml(SettingSupport.surveyTokenKeys(ev, showInternalVars), new String[0]);
    }

    private static String buildObjectVariablesExtended(Evaluation ev, boolean showInternalVars) {
        return SettingSupport.buildHtml(SettingSupport.surveyKeys(ev, showInternalVars), new String[0]);
    }

    /**
     * Lists the language variable only when QUESTIONNAIRE_I18N is allowed, matching localizeName,
     * which leaves names unchanged otherwise.
     */
    private static String buildLanguageHelp() {
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            return SettingSupport.buildHtml(new String[]{"language"});
        }
        return "";
    }

    private static String buildPersonVariablesHelp() {
        String html = "<li>$$titel$$ - Titel der Lehrperson der Veranstaltung</li>"
                + "<li>$$nachname$$ - Nachname der Lehrperson der Veranstaltung</li>"
                + "<li>$$vorname$$ - Vorname der Lehrperson der Veranstaltung</li>";
        if (Initializer.isFeatureAllowed(Feature.SEKRETARIATE))
            html += "<li>$$sekretariat$$ - Sekretariat der Person</li>";
        html += SettingSupport.personListHtml();
        return html;
    }

    private static String buildCourseVariablesHelp() {
        return "<li>$$veranstaltung$$ - Name der Veranstaltung</li>"
                + "<li>$$nummer$$ - Nummer der Veranstaltung</li>"
                + "<li>$$kategorie$$ - Kategorie der Veranstaltung</li>"
                + "<li>$$typ$$ - Typ der Veranstaltung</li>"
                + "<li>" + Messages.getDdValueFormatted("tn", true) + " - Eingetragene Teilnehmendenzahl der Veranstaltung</li>"
                + "<li>$$evaluation$$ - Kurzname der Evaluation"
                + SettingSupport.categoryAndSurveyHtml()
                + SettingSupport.categoryListHtml();
    }

    // helper function
    @SneakyThrows
    public static String ensureParentDirectory(File baseDir, String relPath) {
        // Returns null for a null or empty path, and returns relPath without touching the disk
        // when baseDir is null. Otherwise it creates the parent folder of baseDir/relPath, which
        // is baseDir itself when relPath has no folder, and returns the relative path, not the
        // absolute one. @SneakyThrows lets the checked DataException pass without a throws clause.
        if (Stuff.isNullOrEmpty(relPath))
            return null;
        if (baseDir == null)
            return relPath;
        File dirF = new File(baseDir, relPath).getParentFile();
        if (!dirF.isDirectory()) {
            // mkdirs is reached only for a missing folder, so a false result means creation failed
            // and a DataException is thrown.
            if (!dirF.mkdirs())
                throw new DataException("Konnte Verzeichnis " + dirF.getAbsolutePath() + " nicht anlegen.");
        }
        return relPath;
    }

}
