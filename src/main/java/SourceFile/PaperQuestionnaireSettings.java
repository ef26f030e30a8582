/*
 * Defines the paper questionnaire settings group as an eagerly created singleton whose settings
 * are static fields. Most are built from a key, a German label, a default, optional help text, a
 * fifth argument that is null, a text provider or a condition, and a trailing flag. Defaults come
 * in three forms: constants, lambdas of evaluation and language that run each time a default is
 * requested, and provider objects whose constructor arguments are evaluated once at class
 * initialization. The private settings array fixes which settings the group exposes and in what
 * order; getParams returns it and populate hands it to DataAccess.applySettings.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PaperQuestionnaireSettings extends ParamGroup2
{
    private static final Logger LOG9 = Logger.getLogger(PaperQuestionnaireSettings.class.getName());
    /**
     * Integer setting with default 0; the help text argument is cast to String so the compiler
     * picks the overload that takes a String in that position, and unlike the other settings it
     * passes two trailing true flags.
     */
    public static final IntSetting idSetting = new IntSetting("pqsID", "ID", 0, (String) null, null, true, true);
    /**
     * Enum settings take the default constant plus the enum's Class object; for the enums whose
     * code is shown, TextAlignment and CheckboxClearance, fromDbId maps an unknown stored id to
     * getDefault() instead of failing.
     */
    public static final EnumSetting2<QuestionnaireKind> typeSetting = new EnumSetting2<QuestionnaireKind>("pqsType", "Typ", QuestionnaireKind.NORMAL, QuestionnaireKind.class, null, null, true);
    public static final TextSetting2 nameSetting = new TextSetting2("pqsName", "Name", "Voreinstellung", null, null, true);
    /**
     * The default is derived per evaluation as Language.twoLetterCodesString over
     * e.getLanguages(); the lambda dereferences e, so asking for this default with a null
     * evaluation throws a NullPointerException instead of returning a value.
     */
    public static final TextSetting2 languagesSetting = new TextSetting2("pqsLangs", "Sprache", (Evaluation e, Language language) -> Language.twoLetterCodesString(e.getLanguages()), null, null, true);
    /**
     * Only in QuestorPro mode does the intro get a default; Initializer.isQuestorPro() is checked
     * each time the default is requested, not once at class initialization.
     */
    public static final ExtendedStringSetting introSetting = new ExtendedStringSetting("pqsIntro", "Ausfüllanleitung über den Fragen", (Evaluation ev, Language language) ->
            {
                // Two localized messages are joined with no separator: the general fill-out
                // instruction, filled with the Messages.getDdValue results for markimage and
                // corrimage, then the digits instruction, filled with those for digits and
                // digitcorr, both in the requested language.
                if (Initializer.isQuestorPro())
                    return Messages.getStringNonNull(language, "qp.filloutinstruction", Messages.getDdValue("markimage"),Messages.getDdValue("corrimage"))+Messages.getStringNonNull(language, "qp.filloutinstruction.digits",Messages.getDdValue("digits"),Messages.getDdValue("digitcorr"));
                // In every other mode the lambda returns null, not an empty string.
                return null;
            }, null, null, true);
    /**
     * Default 9, the same as normalFontSizeSetting; the two are separate settings, so changing one
     * does not change the other.
     */
    public static final IntSetting introFontSizeSetting = new IntSetting("pqsIntroFs", "Schriftgröße Ausfüllanleitung", 9, null, null, true);
    /**
     * The provider receives Messages.getDdValueFormatted("veranstaltung", true) as its message
     * argument; that call runs once when the class initializes, unlike lambda defaults such as
     * headerSetting's, which run on each request.
     */
    public static final FlagSetting2 headingSetting = new FlagSetting2("pqsHdng", "Überschrift", new LocalizedDefaultProvider("pqs.de.heading", Messages.getDdValueFormatted("veranstaltung", true)), null, null, true);
    /**
     * genericHeadingSetting and genericHeaderSetting build their defaults from the same message
     * key and argument, so both start with identical text while being stored under separate keys.
     */
    public static final FlagSetting2 genericHeadingSetting = new FlagSetting2("pqsHdngG", "Überschrift", new LocalizedDefaultProvider("pqs.de.headingheader.generic", Messages.getDdValueFormatted("fragebogenname", true)), null, null, true);
    /**
     * Headings default to CENTER, while question texts, through questionAlignmentSetting, default
     * to LEFT.
     */
    public static final EnumSetting2<TextAlignment> headingAlignmentSetting = new EnumSetting2<TextAlignment>("pqsHdngAlg", "Ausrichtung Überschrift", TextAlignment.CENTER, TextAlignment.class, null, null, true);
    public static final IntSetting headingFontSizeSetting = new IntSetting("pqsHdngFs", "Schriftgröße Überschrift", 12, null, null, true);
    /**
     * Both logo settings default to null; the right logo uses the unsuffixed key pqsLogo and the
     * left one pqsLogoL, so the two keys are not mirror images of each other.
     */
    public static final DefaultLanguageParameter leftLogoSetting = new DefaultLanguageParameter("pqsLogoL", "Logo, links", null, null, null, true);
    public static final DefaultLanguageParameter rightLogoSetting = new DefaultLanguageParameter("pqsLogo", "Logo, rechts", null, null, null, true);
    public static final YesNoSetting2 perLanguageLogoSetting = new YesNoSetting2("pqsLogoPL", "Unterschiedliche Logos pro Sprache", false, "Wenn diese Option nicht gewählt ist, wird in jeder Sprache das selbe Logo verwendet", null, true);
    /**
     * The header default depends on mode and evaluation: in QuestorPro mode it is the formatted
     * placeholder for whatever key SettingSupport.categoryOrSurveyKey(e) picks for this
     * evaluation, otherwise a fixed template.
     */
    public static final FlagSetting2 headerSetting = new FlagSetting2("pqsHdr", "Kopfzeile", (e, l) -> {
        if (Initializer.isQuestorPro())
            return Messages.getDdValueFormatted(SettingSupport.categoryOrSurveyKey(e), true);
        // The template keeps its three $$...$$ placeholders as literal text; nothing in this
        // lambda replaces them.
        return "$$evaluation$$, $$veranstaltung$$ ($$allelehrenden$$)";
    }, null, null, true);
    public static final FlagSetting2 genericHeaderSetting = new FlagSetting2("pqsHdrG", "Kopfzeile", new LocalizedDefaultProvider("pqs.de.headingheader.generic", Messages.getDdValueFormatted("fragebogenname", true)), null, null, true);
    /**
     * Default of one header line; like handwrittenNumberFontSizeSetting, checkboxSizeSetting and
     * several hint texts, it passes Initializer.standardTextProvider as fifth argument instead of
     * null.
     */
    public static final IntSetting headerLinesSetting = new IntSetting("pqsBHdrLs", "Anzahl Kopfzeilen", 1, null, Initializer.standardTextProvider, true);
    /**
     * The footer defaults to the empty string, not to null as the logos do.
     */
    public static final FlagSetting2 footerSetting = new FlagSetting2("pqsFtr", "Fußzeile", "", null, null, true);
    /**
     * Default 7 for header and footer text, together with pageFontSetting the smallest font size
     * default here.
     */
    public static final IntSetting headerFooterFontSizeSetting = new IntSetting("pqsHFtrFs", "Schriftgröße Kopf-/Fußzeile", 7, null, null, true);
    public static final IntSetting catalogTitleFontSizeSetting = new IntSetting("pqsBHdngFs", "Schriftgröße Fragenkatalogtitel", 14, null, null, true);
    public static final IntSetting sectionHeadingFontSizeSetting = new IntSetting("pqsSHdngFs", "Schriftgröße (Block-)überschriften", 10, null, null, true);
    public static final IntSetting scaleHeadingFontSizeSetting = new IntSetting("pqsScHdgFs", "Schriftgröße Skalenüberschriften", 8, null, null, true);
    public static final IntSetting explanationFontSizeSetting = new IntSetting("pqsExpFs", "Schriftgröße Erläuterungen", 9, null, null, true);
    public static final IntSetting normalFontSizeSetting = new IntSetting("pqsNormFs", "Schriftgröße Fragetexte/Antworten", 9, null, null, true);
    /**
     * Handwritten number format uses 16, larger than every other font size default here, including
     * the 14 of the catalog title.
     */
    public static final IntSetting handwrittenNumberFontSizeSetting = new IntSetting("pqsNumpFs", "Schriftgröße Format handschriftlicher Zahlen", 16, null, Initializer.standardTextProvider, true);
    /**
     * Declared as AbstractSetting but built as a TextSetting2, so the checkbox size is held as the
     * string "0.25" and not as a number; any numeric use has to parse it.
     */
    public static final AbstractSetting checkboxSizeSetting = new TextSetting2("pqsMsz", "Größe der Ankreuzfelder", "0.25", "Größe der Ankreuzfelder bei Multiple-Choice und Skalierten Fragen.", Initializer.standardTextProvider, true);
    public static final YesNoSetting2 borderSetting = new YesNoSetting2("pqsBorder", "Rahmen um Fragen und Antworten drucken", true, null, null, true);
    public static final YesNoSetting2 noBorderMcSetting = new YesNoSetting2("pqsNoBorderMC", "MC-Fragen: Unter Fragetext keine Linie drucken", false, "Wenn diese Option in Kombination mit der Option  \"Rahmen um Fragen und Antworten drucken\" gewählt ist, wird bei Multiple-Choice-Fragen keine Trennlinie zwischen Fragetext und Antworten gedruckt. Dies betrifft nur MC-Fragen, bei denen die Antworten unter der Frage angeordnet sind.", null, true);
    public static final YesNoSetting2 dashedOtherBorderSetting = new YesNoSetting2("pqsDashOA", "Rahmen um Sonstiges-Feld stricheln", true, "Wenn diese Option gewählt ist, wird der Rahmen um Felder von Sonstiges-Antworten gestrichelt. Dadurch wird vermieden, dass nicht ausgefüllte Sonstiges-Antwort-Felder bei ungünstigen Scans von Fragebögen als ausgefüllt interpretiert werden.", null, true);
    public static final IntSetting dashLineCountSetting = new IntSetting("pqsDashCount", "Anzahl der Leerzeilen ", 0, "Wenn diese Option gewählt ist, wird eine gepunktete Hilfslinie im Freitextfeld eingeblendet.  Die Anzahl der Freizeilen zwischen den Hilfslinien, können zwischen 1 und 5 gewählt werden.", null, true);
    /**
     * The default lambda returns a stored id string, not the enum constant:
     * CheckboxClearance.getDefault().getDbId() yields "min" when Initializer.isUnizensusMode() is
     * true and "normal" otherwise, checked each time the default is requested.
     */
    public static final EnumSetting2<CheckboxClearance> checkboxPaddingSetting = new EnumSetting2<CheckboxClearance>("pqsBoepPad", "Abstand Ankreuzfelder zu Rand", (e, l) -> CheckboxClearance.getDefault().getDbId(), CheckboxClearance.class, "Hiermit können Sie einstellen, ob die Abstände der Ankreuzfelder zu den umliegenden Rändern minimal oder normal sein sollen.", null, true);
    public static final EnumSetting2<TextAlignment> questionAlignmentSetting = new EnumSetting2<TextAlignment>("pqsQAlg", "Standardausrichtung für Fragetexte", TextAlignment.LEFT, TextAlignment.class, "Die hier eingestellte Standardausrichtung für Fragetexte wird dann verwendet, wenn im Katalog nichts anderes definiert ist.", null, true);
    /**
     * The default comes from ColumnRatioDefault, 50 under Initializer.isKlaus() and 60 otherwise;
     * this is the only IntSetting here that also passes two numbers, 20 and 80, which bracket both
     * defaults.
     */
    public static final IntSetting columnRatioSetting = new IntSetting("pqsLCR", "Standardverhältnis der Spaltenbreiten", new ColumnRatioDefault(), 20, 80, "Das hier eingestellte Standardverhältnis der Spaltenbreiten wird dann verwendet, wenn im Katalog nichts anderes definiert ist.", null, true);
    /**
     * Built from a message key alone, with no message arguments passed.
     */
    public static final FlagSetting2 multipleSelectionTextSetting = new FlagSetting2("pqsMspText", "Hinweis bei Multiple-Choice-Fragen mit Mehrfachantworten", new LocalizedDefaultProvider("abstractcreatepq.multipleselectionpossible"), "Dieser Hinweis wird nach dem Fragetext einer Multiple-Choice-Frage eingefügt, wenn diese Mehrfachantworten erlaubt.", null, true);
    /**
     * The literal "$$format$$" is passed as message argument, so the default text carries the
     * placeholder that the help text says is replaced by the date format.
     */
    public static final FlagSetting2 dateQuestionTextSetting = new FlagSetting2("pqsDqText", "Hinweis bei Datumsfragen ohne Mindest- und Höchstdatum", new LocalizedDefaultProvider("abstractcreatepq.date", "$$format$$"), "<html>" +
            "Dieser Hinweis wird nach dem Fragetext einer Datumsfrage eingefügt, wenn kein Mindest- oder Höchstdatum festgelegt wurde." +
            "<ul><li>" +
            "Die Variable $$format$$ wird durch das Datumsformat ersetzt." +
            "</li></ul></html>", Initializer.standardTextProvider, true);
    /**
     * The four date hint settings split by which limits a date question has: none, minimum only,
     * maximum only, or both; each passes only the placeholders its case uses, here $$format$$ and
     * $$min$$.
     */
    public static final FlagSetting2 dateQuestionMinTextSetting = new FlagSetting2("pqsDqTextMin", "Hinweis bei Datumsfragen mit Mindestdatum", new LocalizedDefaultProvider("abstractcreatepq.datemin", "$$format$$", "$$min$$"), "<html>" +
            "Dieser Hinweis wird nach dem Fragetext einer Datumsfrage eingefügt, wenn ein Mindest- aber kein Höchstdatum festgelegt wurde." +
            "<ul><li>" +
            "Die Variable $$min$$ wird durch das kleinstmögliche Datum ersetzt." +
            "</li><li>" +
            "Die Variable $$format$$ wird durch das Datumsformat ersetzt." +
            "</li></ul></html>", Initializer.standardTextProvider, true);
    public static final FlagSetting2 dateQuestionMaxTextSetting = new FlagSetting2("pqsDqTextMax", "Hinweis bei Datumsfragen mit Höchstdatum", new LocalizedDefaultProvider("abstractcreatepq.datemax", "$$format$$", "$$max$$"), "<html>" +
            "Dieser Hinweis wird nach dem Fragetext einer Datumsfrage eingefügt, wenn ein Höchst-, aber kein Mindestdatum festgelegt wurde." +
            "<ul><li>" +
            "Die Variable $$max$$ durch das größtmögliche Datum ersetzt." +
            "</li><li>" +
            "Die Variable $$format$$ wird durch das gewählte Datumsformat ersetzt." +
            "</li></ul></html>", Initializer.standardTextProvider, true);
    /**
     * With both limits set the provider gets three arguments in the order $$format$$, $$min$$,
     * $$max$$, keeping format first as the single-limit variants do.
     */
    public static final FlagSetting2 dateQuestionMinMaxTextSetting = new FlagSetting2("pqsDqTextMinMax", "Hinweis bei Datumsfragen mit Mindest- und Höchstdatum", new LocalizedDefaultProvider("abstractcreatepq.dateminmax", "$$format$$", "$$min$$", "$$max$$"), "<html>" +
            "Dieser Hinweis wird nach dem Fragetext einer Datumsfrage eingefügt, wenn sowohl ein Mindest- als auch ein Höchstdatum festgelegt wurden." +
            "<ul><li>" +
            "$$min$$ wird durch das kleinstmögliche Datum ersetzt." +
            "</li><li>" +
            "$$max$$ wird durch das größtmögliche Datum ersetzt." +
            "</li><li>" +
            "$$format$$ wird durch das gewählte Datumsformat ersetzt." +
            "</li></ul></html>", Initializer.standardTextProvider, true);
    /**
     * Passes $$min$$ and $$max$$ in that order; per the help text, a non-empty template has to
     * contain both.
     */
    public static final FlagSetting2 numberQuestionTextSetting = new FlagSetting2("pqsNqText", "Hinweis bei Zahlenwertfragen", new LocalizedDefaultProvider("abstractcreatepq.marknumber", "$$min$$", "$$max$$"), "Dieser Hinweis wird nach dem Fragetext einer Zahlenwertfrage eingefügt.\n" +
            "Die Variable $$min$$ wird durch den kleinsten, die Variable $$max$$ durch den größten zulässigen Wert der jeweiligen Frage ersetzt.\n" +
            "Wenn der Text nicht leer ist, muss er beide Variablen enthalten.", null, true);
    public static final FlagSetting2 numberRowLabelSetting = new FlagSetting2("pqsNumqLbl", "Zeilenbenennung bei Zahlenwertfragen", "", "Eine kommaseparierte Liste, die die Benennung angibt, die links in die Zeilen einer Matrix für Zahlenwertfragen gedruckt wird. Standardmäßig steht dort der Wert (1, 10, 100, ...) der jeweiligen Zeile. Ein gültiger Wert ist z.B. \"Einer,Zehner,Hunderter\", dann werden diese ausgeschriebenen Worte dort eingesetzt. Falls eine Zahlenwertfrage mehr Stellen benötigt, als hier eingegeben wurden, so wird der Wert eingesetzt.", null, true);
    /**
     * The handwritten variants differ in arguments: without a format the default carries $$min$$
     * and $$max$$, while the format variant below passes no message arguments at all.
     */
    public static final FlagSetting2 handwrittenNumberNoFormatTextSetting = new FlagSetting2("pqsNRwoTxt", "Hinweis bei Zahlenwertfragen (handschriftlich, ohne Format)", new LocalizedDefaultProvider("abstractcreatepq.marknumberwoformat", "$$min$$", "$$max$$"), "Dieser Hinweis wird nach dem Fragetext einer Zahlenwertfrage eingefügt, deren Wert\n" + "handschriftlich eingetragen werden soll.\n" +
            "Die Variable $$min$$ wird durch den kleinsten, die Variable $$max$$ durch den größten zulässigen Wert der jeweiligen Frage ersetzt.\n" +
            "Wenn der Text nicht leer ist, muss er beide Variablen enthalten.", Initializer.standardTextProvider, true);
    public static final FlagSetting2 handwrittenNumberFormatTextSetting = new FlagSetting2("pqsNRwTxt", "Hinweis bei Zahlenwertfragen (handschriftlich, mit Format)", new LocalizedDefaultProvider("abstractcreatepq.marknumberwformat"), "Dieser Hinweis wird nach dem Fragetext einer Zahlenwertfrage eingefügt, deren Wert\n" + "handschriftlich eingetragen werden soll und für die ein Format festgelgt wurde.", Initializer.standardTextProvider, true);
    public static final FlagSetting2 wildcardTextSetting = new FlagSetting2("pqsWcTxt", "Hinweis bei Platzhalterfragen", new LocalizedDefaultProvider("abstractcreatepq.markwildcard"), "Dieser Hinweis wird nach dem Fragetext einer Platzhalterfrage eingefügt.", Initializer.standardTextProvider, true);
    /**
     * Passes Initializer.compactTextProvider as fifth argument, the only setting here that does.
     */
    public static final FlagSetting2 publicFreetextTextSetting = new FlagSetting2("pqsFtpText", "Hinweis bei Freitextfragen mit öffentlichen Antworten", new LocalizedDefaultProvider("abstractcreatepq.answerspublic"), "Dieser Hinweis wird nach dem Fragetext einer Freitextfrage eingefügt, wenn deren Antworten veröffentlicht werden.", Initializer.compactTextProvider, true);
    /**
     * The help text is resolved once at class initialization through Messages.getString, given the
     * names page and pagetotal twice over, while the default keeps $$page$$ and $$pagetotal$$ as
     * literal placeholders.
     */
    public static final FlagSetting2 pageNumberTextSetting = new FlagSetting2("pqsPcText", "Text für Seitenzahlen", new LocalizedDefaultProvider("abstractcreatepq.pagenumbertemplate", "$$page$$", "$$pagetotal$$"), Messages.getString("abstractcreatepq.pagenumbertemplate.help", "page", "pagetotal", "page", "pagetotal"), null, true);
    /**
     * Lecturer and tutor texts take an OperatorCondition for a Feature as fifth argument instead
     * of null: PARALLELE_VERANSTALTUNGEN here, UEBUNGSGRUPPEN for the two tutor settings that
     * follow.
     */
    public static final FlagSetting2 lecturerChoiceTextSetting = new FlagSetting2("pqsCLTxt", "Überschrift der Lehrendenauswahl", new LocalizedDefaultProvider("abstractcreatepq.chooselecturer"), "Dieser Text wird als Überschrift der Lehrendenauswahl bei parallelen Veranstaltungen verwendet.", OperatorCondition.getInstance(Feature.PARALLELE_VERANSTALTUNGEN), true);
    public static final FlagSetting2 tutorChoiceTextSetting = new FlagSetting2("pqsCTTxt", "Überschrift der Übungsgruppenleitungswahl", new LocalizedDefaultProvider("abstractcreatepq.choose.tutor"), "Dieser Text wird als Überschrift der Übungsgruppenleitungswahl verwendet, also nur dann angezeigt, wenn die Veranstaltung zum Fragebogen mehrere Übungsgruppenleitende hat.", OperatorCondition.getInstance(Feature.UEBUNGSGRUPPEN), true);
    /**
     * The formatted displayname value is computed twice at class initialization, once as the
     * provider's message argument and once inside the help text, so both hold the same call
     * result.
     */
    public static final FlagSetting2 singleTutorTextSetting = new FlagSetting2("pqsTutTxt", "Überschrift bei genau einer Übungsgruppenleitung", new LocalizedDefaultProvider("abstractcreatepq.tutor", Messages.getDdValueFormatted("displayname", true)), "Diese Überschrift wird verwendet, wenn die Veranstaltung zum Fragebogen nur genau eine Übungsgruppenleitung hat. Wenn die Überschrift die Variable " + Messages.getDdValueFormatted("displayname", true) + " enthält, wird der Name der Übungsgruppenleitung in die Überschrift integriert, wenn nicht, wird dieser in die nächste Zeile gedruckt.", OperatorCondition.getInstance(Feature.UEBUNGSGRUPPEN), true);
    /**
     * Label and help text come from Messages.getString at class initialization rather than from
     * literals, and the fifth argument is a FreetextMarksCondition, which matches only when
     * Initializer.isKlaus() is false.
     */
    public static final FlagSetting2 freetextMarksInstructionTextSetting = new FlagSetting2("pqsFtITxt", Messages.getString("pqs.freetextmarks.instruction.name"), new LocalizedDefaultProvider("klauspq.freetextmarksinstruction"), Messages.getString("pqs.freetextmarks.instruction.he"), new FreetextMarksCondition(), true);
    /**
     * The five ranking hints split, per their help texts, by minimum, maximum and answer count;
     * with five answers, min = max = 5 is the all case, min = max = 3 the exact case, min = 2 with
     * max = 5 the minimum case, and min = 2 with max = 4 the range case.
     */
    public static final FlagSetting2 rankingAllTextSetting = new FlagSetting2("pqsRankTxtAll", "Hinweis bei Rangordnungsfragen - alle Antworten sind zu bewerten", new LocalizedDefaultProvider("abstractcreatepq.rankingnumber.all", "$$min$$", "$$max$$"), "<html>Dieser Hinweis wird nach dem Fragetext einer Rangordnungsfrage, bei der alle Fragen zu bewerten sind " +
            "(Mindestwert = maximaler Wert = Anzahl der Antworten), " +
            "eingefügt.<br><br>" +
            "Wenn der Text nicht leer ist, muss er diese Variable enthalten:<ul>" +
            "<li>$$max$$ - wird durch die Gesamtzahl der Antworten der jeweiligen Frage ersetzt.</li>" +
            "</ul>", Initializer.standardTextProvider, true);
    public static final FlagSetting2 rankingExactTextSetting = new FlagSetting2("pqsRankTxtExact", "Hinweis bei Rangordnungsfragen - eine bestimmte Zahl von Antworten ist zu bewerten", new LocalizedDefaultProvider("abstractcreatepq.rankingnumber.exact", "$$min$$", "$$max$$"), "<html>Dieser Hinweis wird nach dem Fragetext einer Rangordnungsfrage mit einer bestimmten Anzahl zu bewertender Fragen " +
            "(Mindestwert = maximaler Wert &lt; Anzahl der Antworten) " +
            "eingefügt.<br><br>" +
            "Wenn der Text nicht leer ist, muss er diese Variable enthalten:<ul>" +
            "<li>$$max$$ - wird durch die vorgegebene Zahl zu bewertender Antwortender jeweiligen Frage ersetzt.</li>" +
            "</ul>", Initializer.standardTextProvider, true);
    public static final FlagSetting2 rankingMinTextSetting = new FlagSetting2("pqsRankTxtMin", "Hinweis bei Rangordnungsfragen - Mindestzahl zu bewertender Antworten", new LocalizedDefaultProvider("abstractcreatepq.rankingnumber.min", "$$min$$"), "<html>Dieser Hinweis wird nach dem Fragetext einer Rangordnungsfrage mit einer Mindestzahl zu bewertender Fragen " +
            "(Mindestwert &lt; maximaler Wert = Anzahl der Antworten) " +
            "eingefügt, welche weniger Bewertungen enthält, als es Antworten gibt.<br><br>" +
            "Wenn der Text nicht leer ist, muss er diese Variable enthalten:<ul>" +
            "<li>$$min$$ - wird durch die vorgegebene Mindestzahl zu bewertender Antwortender jeweiligen Frage ersetzt.</li>" +
            "</ul>", Initializer.standardTextProvider, true);
    /**
     * Unlike the other ranking hints, the provider gets a single null as its message argument
     * instead of placeholder strings.
     */
    public static final FlagSetting2 rankingOnlyOneTextSetting = new FlagSetting2("pqsRankTxtOnlyOne", "Hinweis bei Rangordnungsfragen - genau eine Antwort ist zu bewerten", new LocalizedDefaultProvider("abstractcreatepq.rankingnumber.onlyone", null), "<html>Dieser Hinweis wird nach dem Fragetext einer Rangordnungsfrage, bei der genau eine Frage zu bewerten ist " +
            "(Mindestwert = maximaler Wert = 1), " +
            "eingefügt.<br><br>", Initializer.standardTextProvider, true);
    public static final FlagSetting2 rankingRangeTextSetting = new FlagSetting2("pqsRankTxtRange", "Hinweis bei Rangordnungsfragen  - Mindestzahl und Maximum zu bewertender Antworten", new LocalizedDefaultProvider("abstractcreatepq.rankingnumber.range", "$$min$$", "$$max$$"), "<html>Dieser Hinweis wird nach dem Fragetext einer Rangordnungsfrage mit einer Mindest- und einer Maximalzahl zu bewertender Fragen " +
            "(Mindestwert &lt; maximaler Wert &lt; Anzahl der Antworten) " +
            "eingefügt.<br><br>" +
            "Wenn der Text nicht leer ist, muss er diese Variablen enthalten:<ul>" +
            "<li>$$min$$ -  wird durch die vorgegebene Mindestzahl zu bewertender Antwortender jeweiligen Frage ersetzt.</li>" +
            "<li>$$max$$ - wird durch die vorgegebene maximale Zahl zu bewertender Antworten der jeweiligen Frage ersetzt.</li>" +
            "</ul", Initializer.standardTextProvider, true);
    /**
     * The closing text defaults to an empty string, whereas introSetting's default outside
     * QuestorPro mode is null.
     */
    public static final ExtendedStringSetting closingTextSetting = new ExtendedStringSetting("pqsExtro", "Schlusstext", "", null, null, true);
    public static final IntSetting closingFontSizeSetting = new IntSetting("pqsExtroFs", "Schriftgröße Schlusstext", 9, null, null, true);
    /** Page margins and offsets in points; the renderer of an exam hands in its own. */
    public static final IntSetting topMarginSetting = new IntSetting("pqsMrgT", "Rand oben", 36, null, null, true);
    /**
     * Margins default to 36 on every side, while the extra top spacing and offset default to 0.
     */
    public static final IntSetting topSpacingSetting = new IntSetting("pqsSpcT", "Abstand oben", 0, null, null, true);
    public static final IntSetting topOffsetSetting = new IntSetting("pqsOffT", "Versatz oben", 0, null, null, true);
    public static final IntSetting leftMarginSetting = new IntSetting("pqsMrgL", "Rand links", 36, null, null, true);
    public static final IntSetting rightMarginSetting = new IntSetting("pqsMrgR", "Rand rechts", 36, null, null, true);
    public static final IntSetting bottomMarginSetting = new IntSetting("pqsMrgB", "Rand unten", 36, null, null, true);
    /** Font sizes of the parts of a cover page, defaulting to the sizes of header, heading and normal text. */
    public static final IntSetting pageFontSetting = new IntSetting("pqsPageFs", "Schriftgröße Seitenzahl", 7, null, null, true);
    /**
     * These sizes are plain numbers, not references: changing headerFooterFontSizeSetting or
     * normalFontSizeSetting does not change any of them.
     */
    public static final IntSetting groupFontSetting = new IntSetting("pqsGroupFs", "Schriftgröße Gruppe", 10, null, null, true);
    public static final IntSetting nameFontSetting = new IntSetting("pqsNameFs", "Schriftgröße Name", 9, null, null, true);
    public static final IntSetting keyFontSetting = new IntSetting("pqsKeyFs", "Schriftgröße Schlüssel", 9, null, null, true);
    public static final IntSetting codeFontSetting = new IntSetting("pqsCodeFs", "Schriftgröße Code", 9, null, null, true);
    public static final IntSetting boxFontSetting = new IntSetting("pqsBoxFs", "Schriftgröße Ankreuzfelder", 9, null, null, true);
    public static final IntSetting markerFontSetting = new IntSetting("pqsMarkFs", "Schriftgröße Markierungen", 9, null, null, true);
    public static final IntSetting typeFontSetting = new IntSetting("pqsTypeFs", "Schriftgröße Art", 9, null, null, true);
    public static final IntSetting regionFontSetting = new IntSetting("pqsRegFs", "Schriftgröße Bereich", 10, null, null, true);
    public static final IntSetting flagFontSetting = new IntSetting("pqsFlagFs", "Schriftgröße Kennzeichen", 9, null, null, true);
    /**
     * The only setting here built with the three-argument form: key, label and default true, with
     * no help text, fifth argument or trailing flag.
     */
    public static final YesNoSetting2 exportCatalogSetting = new YesNoSetting2("pqsInFk", "Papierfragebogeneinstellung(en) mit Fragekatalog exportieren", true);
    /**
     * Label and help come from Messages.getString and PointsMode.buildSummary(), both evaluated
     * once at class initialization; the default is PointsMode.MC and no fifth argument or flag is
     * passed.
     */
    public static final EnumSetting2<PointsMode> freetextPointsModeSetting = new EnumSetting2<PointsMode>("pqsFreetextPointsMode", Messages.getString("klauscatalogeditor.freetext.points"), PointsMode.MC, PointsMode.class, PointsMode.buildSummary());

    /**
     * Every public setting field appears here once, but not always in declaration order
     * (footerSetting precedes headerLinesSetting, checkboxSizeSetting sits after
     * dateQuestionMaxTextSetting), and this array order is what getParams and populate use. A
     * field left out of this array is never reported by getParams and never applied by populate.
     */
    private static final Setting2 settings[] =
            {
                    idSetting,
                    typeSetting,
                    nameSetting,
                    languagesSetting,
                    introSetting,
                    introFontSizeSetting,
                    headingSetting,
                    genericHeadingSetting,
                    headingAlignmentSetting,
                    headingFontSizeSetting,
                    leftLogoSetting,
                    rightLogoSetting,
                    perLanguageLogoSetting,
                    headerSetting,
                    genericHeaderSetting,
                    footerSetting,
                    headerLinesSetting,
                    headerFooterFontSizeSetting,
                    catalogTitleFontSizeSetting,
                    sectionHeadingFontSizeSetting,
                    scaleHeadingFontSizeSetting,
                    explanationFontSizeSetting,
                    normalFontSizeSetting,
                    handwrittenNumberFontSizeSetting,
                    borderSetting,
                    noBorderMcSetting,
                    dashedOtherBorderSetting,
                    dashLineCountSetting,
                    questionAlignmentSetting,
                    checkboxPaddingSetting,
                    columnRatioSetting,
                    multipleSelectionTextSetting,
                    dateQuestionTextSetting,
                    dateQuestionMinTextSetting,
                    dateQuestionMaxTextSetting,
                    checkboxSizeSetting,
                    dateQuestionMinMaxTextSetting,
                    numberQuestionTextSetting,
                    numberRowLabelSetting,
                    handwrittenNumberNoFormatTextSetting,
                    handwrittenNumberFormatTextSetting,
                    wildcardTextSetting,
                    publicFreetextTextSetting,
                    pageNumberTextSetting,
                    lecturerChoiceTextSetting,
                    tutorChoiceTextSetting,
                    singleTutorTextSetting,
                    freetextMarksInstructionTextSetting,
                    rankingAllTextSetting,
                    rankingExactTextSetting,
                    rankingMinTextSetting,
                    rankingOnlyOneTextSetting,
                    rankingRangeTextSetting,
                    closingTextSetting,
                    closingFontSizeSetting,
                    topMarginSetting,
                    topSpacingSetting,
                    topOffsetSetting,
                    leftMarginSetting,
                    rightMarginSetting,
                    bottomMarginSetting,
                    pageFontSetting,
                    groupFontSetting,
                    nameFontSetting,
                    keyFontSetting,
                    codeFontSetting,
                    boxFontSetting,
                    markerFontSetting,
                    typeFontSetting,
                    regionFontSetting,
                    flagFontSetting,
                    exportCatalogSetting,
                    freetextPointsModeSetting};

    /**
     * Created eagerly during class initialization, after every setting field and the array; the
     * private constructor leaves getInstance as the only way to reach the group.
     */
    private static final PaperQuestionnaireSettings INSTANCE = new PaperQuestionnaireSettings();

    private PaperQuestionnaireSettings()
    {
    }

    public static PaperQuestionnaireSettings getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns the static array itself, not a copy, so a caller that writes into it changes the
     * settings for every user of the singleton.
     */
    @Override
    public Setting2[] getParams()
    {
        return settings;
    }

    /**
     * Both titles are fixed German strings and do not depend on a language argument.
     */
    @Override
    public String getDescription()
    {
        return "Einstellungen für den Papierfragebogen";
    }

    @Override
    public String shortTitle()
    {
        return "Papierfragebogeneinstellungen";
    }

    /**
     * Applies all settings of this group via DataAccess.applySettings, passing the table, menu and
     * selection ids through unchanged.
     */
    public static void populate(Evaluation ev, ProgressReporter2 progressListener, int tableId, int tableIdNext, int menuItemId, int selected)
    {
        // Uses the same static array that getParams returns, so populate applies exactly the
        // settings the group reports, in their array order.
        DataAccess.applySettings(ev, progressListener, tableId, tableIdNext, menuItemId, selected, settings);
    }
}
