/*
 * Configures and builds the ranking report. The static settings hold the header, title, cover
 * letter and entry templates, plus vote thresholds, scaling, precision, sort order and font sizes.
 * createRankings splits an evaluation into course sets, turns each set into teacher/course keys
 * and applies the result filters. It hands each non-empty key list to buildRanking, which
 * configures a ScoreCollector and fills the header, title and letter placeholders into a
 * ScoreReport. chooseLanguage is a separate helper for picking the output language.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Reports the best and worst rated lectures.
 *
 */
public class RankingReport extends AbstractResultSource {

    private final static Logger logger = Logger.getLogger(RankingReport.class.getName());

    /**
     * Lists the cover-letter placeholders. buildRanking fills minBew, minBewPerc, the two scale
     * values, totalvotes and the date keys into the letter.
     */
    public static final String helpText =
            "<li>$$minBew$$ wird ersetzt durch die Minimalzahl der abgegebenen Bewertungen.</li>" +
                    "<li>$$minBewPerc$$ wird ersetzt durch die minimal notwendige Rücklaufquote in Prozent der eingetragenen Teilnehmenden.</li>" +
                    "<li>$$schlechtesterWert$$ wird ersetzt durch den skalierten Wert für die schlechteste Bewertung.</li>" +
                    "<li>$$besterWert$$ wird ersetzt durch den skalierten Wert für die beste Bewertung.</li>" +
                    "<li>$$rankmean$$ wird durch den mittleren Ranglistenwert aller Veranstaltungen in der Vergleichsgruppe ersetzt.</li>" +
                    SettingSupport.buildHtml(new String[]{"totalvotes"}) +
                    SettingSupport.buildHtml(SettingSupport.printDateKeys());

    /**
     * The header line of the document. Its help lists only the evaluation name, end date and date
     * keys, because buildRanking fills no group placeholders into the header.
     */
    private static final FlagSetting2 headerSetting = new FlagSetting2("rankHead", "Kopfzeile",
            new LocalizedDefaultProvider("ranking.de.heading.header", "evaluation"), GuiFactory.buildHelpText("Die Kopfzeile des Dokuments",
            PdfDocumentUtils.lineBreakHelp,
            "<li>$$evaluation$$ wird ersetzt durch den Kurznamen der Evaluation (aus den allgemeinen Auswertungseinstellungen).</li>" +
                    "<li>$$enddatum$$ wird ersetzt durch das Enddatum der Evaluation, falls gesetzt.</li>" +
                    SettingSupport.buildHtml(SettingSupport.printDateKeys())),
            null);
    /**
     * Shares the header's default text key. Its help is built per evaluation by the UsageProvider
     * and adds group and grouptype, which buildRanking fills only in the heading.
     */
    private static final FlagSetting2 titleSetting = new FlagSetting2("rankTitle", "Titel",
            new LocalizedDefaultProvider("ranking.de.heading.header", "evaluation"), null,
            new UsageProvider() {
                @Override
                public String usageInstruction(Evaluation evaluation) {

                    List<String> tokens = new ArrayList<String>();
                    tokens.add("evaluation");
                    tokens.add("enddatum");
                    tokens.add("grouptype");
                    tokens.add("group");
                    tokens.addAll(SettingSupport.printDateKeys());

                    return GuiFactory.buildHelpText("Der Titel des Dokuments, über dem Anschreiben.",
                            PdfDocumentUtils.lineBreakHelp,
                            SettingSupport.buildHtml(tokens)
                    );
                }
            });
    /**
     * The cover letter shown above the list. Its default comes from the message key, with the four
     * number placeholder names as arguments.
     */
    private static final TextOption letterSetting = new TextOption("rankAn", "Anschreiben",
            new LocalizedDefaultProvider("ranking.de.anschreiben", "minBew", "minBewPerc", "besterWert", "schlechtesterWert"),
            GuiFactory.buildHelpText("Stellen Sie hier den Text ein, der überhalb der Rangliste stehen soll.",
                    PdfDocumentUtils.paragraphAndTextFormatting,
                    helpText), null);

    /**
     * The default depends on the licence flag. With a licence, the message variant containing the
     * anonym condition is used, otherwise the variant without it; the arguments are the
     * placeholder names the text should contain.
     */
    public static final FlagSetting2 entryTemplate = new FlagSetting2("rankElTemp", "Muster für Einträge in der Rangliste",
            new DefaultValueProvider() {
                @Override
                public String getDefault(Evaluation evaluation, Language language) {
                    if (Initializer.getExtensions().getLicence()) {
                        return Messages.getStringNonNull(language, "rankelement.de.rank.text.w.anonym",
                                "rankscore",
                                "typ",
                                "veranstaltung", "anonym",
                                "lehrende",
                                Messages.getDdValue("votes"), "tns",
                                Messages.getDdValue("votespercentva"),
                                Messages.getDdValue("tn"));
                    } else {
                        return Messages.getStringNonNull(language, "rankelement.de.rank.text.wo.anonym",
                                "rankscore",
                                "typ",
                                "veranstaltung",
                                "lehrende",
                                Messages.getDdValue("votes"), "tns",
                                Messages.getDdValue("votespercentva"),
                                Messages.getDdValue("tn"));
                    }
                }
            },
            GuiFactory.buildHelpText("Hier können Sie festlegen, wie die Einträge in der Rangliste aussehen sollen.",
                    (String) null,
                    RankingEntry.helpText), null);

    /**
     * Passed to the ScoreCollector as its first threshold, and also printed into the letter as
     * minBew.
     */
    public static final IntegerSetting2 minVotesSetting = new IntegerSetting2("minVotes", "Minimalzahl Bögen", 5, 1, null);

    /**
     * The help text states that the percentage applies only when the entered participant count is
     * positive and at least the number of submitted ratings.
     */
    public static final IntegerSetting2 minVotesPercent = new IntegerSetting2("minVotesP", "Minimale Rücklaufquote in Prozent", 10, 0, 100,
            GuiFactory.buildHelpText("Hier können Sie einstellen, ab welcher Rücklaufquote eine Veranstaltung in die Rangliste aufgenommen wird.<br>Bitte beachten Sie, dass dieser Wert nur dann berücksichtigt wird, wenn die eingetragene Anzahl an Teilnehmenden größer als 0 und größer oder gleich der Anzahl der abgegebenen Bewertungen ist.",
                    (String) null, (String) null), null);

    /**
     * Together with bestValue this sets the common scale all questions are mapped to;
     * isInvertedScale compares the two.
     */
    public static final IntegerSetting2 worstValue = new IntegerSetting2("rankWorst", "Skalierung: Schlechtester Wert", 1,
            GuiFactory.buildHelpText("Damit in der Rangliste Veranstaltungen auch mit unterschiedlichen Fragebögen verglichen werden können, werden die Ergebnisse der einzelnen Fragen auf einen identischen Bereich skaliert. <br>Bitte stellen Sie hier die Zahl ein, die bei Ihnen die schlechteste Bewertung repräsentiert.",
                    (String) null, (String) null));

    public static final IntegerSetting2 bestValue = new IntegerSetting2("rankBest", "Skalierung: Bester Wert", 10,
            GuiFactory.buildHelpText("Damit in der Rangliste Veranstaltungen auch mit unterschiedlichen Fragebögen verglichen werden können, werden die Ergebnisse der einzelnen Fragen auf einen identischen Bereich skaliert. <br>Bitte stellen Sie hier die Zahl ein, die bei Ihnen die beste Bewertung repräsentiert.",
                    (String) null, (String) null));

    /**
     * Read in buildRanking and passed to the collector as the number of fraction digits to show.
     */
    public static final IntegerSetting2 decimalPlaces = new IntegerSetting2("rankDecC", "Anzahl der angezeigten Nachkommastellen", 1, 0, 4,
            "Hier können Sie einstellen, wieviele Nachkommastellen in der Rangliste angezeigt werden.", null);

    /**
     * Stored through RankSortOrder.getDbId; getSortOrder reads it per evaluation.
     */
    public static final EnumSetting2<RankSortOrder> sortOrder = new EnumSetting2<>("rankSort", "Sortierung der Rangliste", RankSortOrder.SCORE, RankSortOrder.class,
            GuiFactory.buildHelpText("Hier können Sie die Sortierung der Rangliste einstellen.", (String) null, (String) null), null);

    public static final IntegerSetting2 titleFontSize = new IntegerSetting2("hediFnSize", "Schriftgröße Dokumententitel", Math.round(14.0F), 1,
            "Hier können Sie die Schriftgröße des Dokumententitels für das PDF einstellen.", null);

    public static final IntegerSetting2 headerFontSize = new IntegerSetting2("hedeFnSize", "Schriftgröße Kopfzeile", Math.round(7.0F), 1,
            "Hier können Sie die Schriftgröße der Kopfzeile für das PDF einstellen.", null);

    public static final IntegerSetting2 baseFontSize = new IntegerSetting2("baseFnSize", "Schriftgröße Text", Math.round(7.0F), 1,
            "Hier können Sie die Schriftgröße des Textes in der PDF-Auswertung einstellen.", null);

    /**
     * The order of this array is the order getParams returns.
     */
    private static final Setting2[] settings = new Setting2[]{
            headerSetting, titleSetting, letterSetting, entryTemplate, minVotesSetting, minVotesPercent,
            worstValue, bestValue, decimalPlaces, sortOrder, titleFontSize, headerFontSize, baseFontSize
    };



    /**
     * Eager singleton; the private constructor makes getInstance the only way in.
     */
    private final static RankingReport instance = new RankingReport();

    private RankingReport() {
    }

    public static RankingReport getInstance() {
        return instance;
    }

    @Override
    protected Set<Setting2> getCheckedParams(TextStore context) {
        // Returns only the four text templates; the numeric, enum and font-size settings are not
        // checked. A new set is built on each call.
        final HashSet<Setting2> set = new HashSet<Setting2>();
        set.add(headerSetting);
        set.add(titleSetting);
        set.add(letterSetting);
        set.add(entryTemplate);
        return set;
    }

    /**
     * Prefers the lecturer's language if it is available and passes the check, then the preferred language,
     * then the first available one.
     */
    public Language chooseLanguage(Person mainLecturer, boolean useLecturerLanguage, List<Language> ls, Language preferred, Evaluation database) {
        // Trace with languages [de, en]: a lecturer using en with complete translations gets en.
        // If en has missing translations and the preferred language is de, the result is de. If en
        // has missing translations and the preferred language is fr, the result is de, the first
        // in the list.
        Language result = null;
        if (useLecturerLanguage) {
            // mainLecturer is dereferenced only here, so it may be null when useLecturerLanguage
            // is false.
            Language lang = mainLecturer.getLanguage();
            if (ls.contains(lang)) {
                if (getMissingTranslations(database, Collections.singleton(lang)) == null) {
                    result = lang;
                } else {
                    if (preferred != null && ls.contains(preferred)) {
                        result = preferred;
                    } else {
                        useLecturerLanguage = false;
                    }
                }
            } else {
                useLecturerLanguage = false;
            }
        } else {
            useLecturerLanguage = false;
        }
        if (!useLecturerLanguage) {
            // && binds tighter than ||, so this reads as (preferred set and available) or no
            // languages at all. With an empty list, a non-null preferred language is returned even
            // though it is not listed, and a null one yields the canonical language.
            if (preferred != null && ls.contains(preferred) || ls.isEmpty()) {
                if (preferred != null) {
                    result = preferred;
                } else {
                    result = Language.CANONICAL_LANGUAGE;
                }
            } else {
                result = ls.get(0);
            }
        }
        return result;
    }

    /**
     * Constructs separate rankings per {@link CourseSet} on the evaluation.
     *
     * @param mode            the evaluation scope
     * @param ascending       if true, bigger values are better, otherwise smaller values are.
     * @param voteCounter     the vote count
     * @throws LimitReachedException if filtering removed entries, no ranking remains and the configuration demands it
     */
    public Vector<EvaluationSet> createRankings(Evaluation evaluation, EventScope mode, boolean ascending, final @NotNull Language language, final @NotNull BaseEvalData voteCounter,
                                                       List<ResultFilter> filters) throws LimitReachedException {
        // The evaluation is split into course sets for the given mode, and each set becomes its
        // own ranking document.
        List<CourseSet> courseSetList = CourseSet.forEvaluation(evaluation, mode);

        final Vector<EvaluationSet> rankings = new Vector<EvaluationSet>();

        boolean limitReached = false;

        for (CourseSet courseSet : courseSetList) {
            List<TeacherCourseKey> keys = Course.createEntriesWithSurvey((Collection) courseSet.getCourses());
            int oldSize = keys.size();

            // filterRows narrows keys in place; comparing the size with oldSize is how this method
            // learns that filtering removed something.
            ResultFilters.filterRows(keys, filters);

            if (keys.size() != oldSize) {
                limitReached = true;
            }

            // Course sets left empty after filtering produce no ranking, so the result can be
            // shorter than the course-set list or empty.
            if (!keys.isEmpty()) {
                final EvaluationSet ranking = buildRanking(evaluation, keys, ascending, courseSet.getDescription(), courseSet.getName(), language, voteCounter, filters);
                rankings.add(ranking);
            }
        }
        // The exception is thrown only when filtering removed something and nothing at all
        // remains, while the extensions' result filters are active.
        if (limitReached && rankings.isEmpty() && Initializer.getExtensions().hasResultFilters()) {
            throw new LimitReachedException(Initializer.getExtensions().getResultFilters().getNoEvaluationMessage());
        }
        return rankings;

    }

    /**
     * Creates the ranking for one group of lectures.
     *
     * @param ascending  if true, bigger values are better, otherwise smaller values are.
     */
    private ScoreReport buildRanking(
            Evaluation evaluation,
            List<TeacherCourseKey> keys,
            boolean ascending,
            final String description,
            final String groupName,
            @NotNull Language lang,
            final @NotNull BaseEvalData voteCounter,
            List<ResultFilter> filters) {

        // The collector is configured once, with every threshold and the entry template, before
        // ScoreReport receives it.
        final ScoreCollector collector = new ScoreCollector(voteCounter);

        final RankSortOrder sortOrder1 = getSortOrder(evaluation);

        collector.configureFull(minVotesSetting.getInt((TextStore) evaluation), minVotesPercent.getInt((TextStore) evaluation), worstValue.getInt((TextStore) evaluation), bestValue.getInt((TextStore) evaluation),
                decimalPlaces.getInt((TextStore) evaluation),
                sortOrder1,
                ascending,
                entryTemplate.getText(evaluation, lang),
                filters);

        // The evaluation short name comes from the application's current database rather than from
        // the evaluation argument.
        String evalName = EvalMode.EVAL_SHORT_NAME.readValue(Application.getDatabase());
        String cap = headerSetting.getText(evaluation, lang);
        cap = Stuff.replacePlaceholder(cap, "evaluation", evalName);
        cap = SettingSupport.fillEnddate(evaluation, cap);

        // A single timestamp is shared by header, title and letter, so all date placeholders in
        // one document agree.
        Date now = new Date();

        cap = SettingSupport.fillDates(cap, now);

        String heading = titleSetting.getText(evaluation, lang);
        heading = Stuff.replacePlaceholder(heading, "evaluation", evalName);
        heading = SettingSupport.fillEnddate(evaluation, heading);
        heading = Stuff.replacePlaceholder(heading, "group", description);
        heading = Stuff.replacePlaceholder(heading, "grouptype", groupName);
        heading = SettingSupport.fillDates(heading, now);

        String letter = letterSetting.getText((TextStore) evaluation, lang);
        // The numbers come from the same settings the collector received, so the letter states the
        // thresholds actually applied.
        letter = Stuff.replaceNumber(letter, "minBew", minVotesSetting.getInt((TextStore) evaluation));
        letter = Stuff.replaceNumber(letter, "minBewPerc", minVotesPercent.getInt((TextStore) evaluation));
        letter = Stuff.replaceNumber(letter, "schlechtesterWert", worstValue.getInt((TextStore) evaluation));
        letter = Stuff.replaceNumber(letter, "besterWert", bestValue.getInt((TextStore) evaluation));
        letter = SettingSupport.fillDates(letter, now);

        int votes = 0;
        // Sums the per-key counts. For example, lecture A with two teachers counting 10 and 8,
        // plus lecture B with 4, gives a totalvotes of 22.
        for (TeacherCourseKey key : keys) {
            votes += voteCounter.countOf(key.course, key.teacher, true);
        }
        letter = Stuff.replacePlaceholder(letter, "totalvotes", String.valueOf(votes));

        // ScoreReport is returned as the EvaluationSet that createRankings collects.
        return new ScoreReport(
                collector,
                cap, heading, letter
                , keys, description, groupName);

    }

    public RankSortOrder getSortOrder(Evaluation evaluation) {
        // Reads the stored value per evaluation; buildRanking calls it once per course set.
        return sortOrder.getEnum((TextStore) evaluation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Setting2[] getParams() {
        return settings;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return "Rangliste";
    }

    @Override
    public String shortTitle() {
        return "Rangliste";
    }

    /**
     * True when the best value is numerically smaller than the worst, e.g. best 1 and worst 5 as
     * with school grades; the defaults of 10 and 1 give false. It reads the application's current
     * database, not a passed evaluation.
     */
    public static boolean isInvertedScale() {
        return RankingReport.bestValue.getInt((TextStore) Application.getDatabase()) <
                RankingReport.worstValue.getInt((TextStore) Application.getDatabase());
    }

}
