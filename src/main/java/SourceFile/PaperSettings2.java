/*
 * Keeps one paper-questionnaire settings record in memory: a sequence ID, the index of its value
 * rows in an evaluation's PaperQuestionnaireSettings, and every layout value and per-language text
 * read from those rows. A static map from ID to instance shares one object per ID, and getOrLoad
 * and loadAllForCourse fill that map. Each instance loads lazily: getters and setters call
 * ensureLoaded, load fills the fields only in state NOT_LOADED, and setters mark the instance
 * MODIFIED. isClosed, which save, apply and fireChanged also reach, writes a MODIFIED instance
 * back through saveTo. close only resets the state, so the next access reads storage again, and
 * shouldRefreshCache does this for every unmodified cached instance at most once a minute. Static
 * helpers create, duplicate, list, look up, compare and delete settings and check that their
 * translations cover a course's languages.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ordering goes through compareSettings, and equality and hashing use only settingId, so a setting
 * can be found in collections before it is loaded.
 */
public class PaperSettings2 implements ProgressListenable, KeyedEntity, Comparable {
    private static final Logger logger = Logger.getLogger(PaperSettings2.class.getName());

    /**
     * A shared QuestionnaireTypeItem instance. compareSettings sorts it after every non-default
     * setting and before every default setting.
     */
    public static final PaperSettings2 genericDefault = new QuestionnaireTypeItem();
    /**
     * Labels settings for display. A generic setting gets " (generisch)" appended unless its name
     * already ends in "(generisch)": "Standard" becomes "Standard (generisch)" and "Voreinstellung
     * (generisch)" stays as it is. Non-settings go through String.valueOf, so null shows as
     * "null".
     */
    public static final Formatter displayFormatter = new Formatter() {
        public String format(final Object value) {
            if (value instanceof PaperSettings2) {
                final PaperSettings2 setting = (PaperSettings2) value;
                if (setting.isGeneric()) {
                    String name = setting.getName10();
                    if (!name.endsWith("(generisch)")) {
                        name += " (generisch)";
                    }
                    return name;
                } else {
                    return setting.getName10();
                }
            } else {
                return String.valueOf(value);
            }
        }
    };

    /**
     * Maps ID to the one shared instance, so edits made through one reference are seen by every
     * holder of that ID. An entry whose evaluation differs from the one being asked for is dropped
     * rather than returned. Entries are added only through cache(), which can decline to store
     * them.
     */
    static final Map<Integer, PaperSettings2> cache = Collections.synchronizedMap(new HashMap<Integer, PaperSettings2>());

    static {
        // Registers a TypeRegistryRefresher with ClearableRegistry once, when the class is
        // initialised.
        ClearableRegistry.register(new TypeRegistryRefresher());
    }

    /**
     * Static, so all instances report to one listener: setProgressListener on any instance
     * replaces the listener for all of them.
     */
    private final static ProgressReporter2 progressReporter = new ProgressListenerHolder();
    /**
     * NOT_LOADED makes the next access read storage. LOADED means the fields match what was read
     * or last written. MODIFIED means edits are pending: load and the periodic refresh leave the
     * instance alone, and isClosed writes it.
     */
    private LoadState loadState = LoadState.NOT_LOADED;
    /**
     * Null on instances that were never bound to a row and after delete. load and isClosed log and
     * do nothing in that case.
     */
    private Integer settingId;
    private QuestionnaireKind type;
    /**
     * Row position inside the evaluation's settings. load with no index finds it again by
     * searching for the ID, so a reload follows the row even if its position changed.
     */
    private int index;
    private String name;
    private List<Language> languages;
    /**
     * The evaluation whose rows hold this setting. It is package-visible and is compared by equals
     * in the cache checks.
     */
    Evaluation course;
    /**
     * Set only by load: true when the evaluation's owner equals GlobalEvaluation.published().
     * isDefault reads it without loading.
     */
    private boolean defaultSetting;
    /**
     * When false, logos are kept under the default language only, and resolveLanguage maps every
     * language to it.
     */
    private boolean languageSpecific;
    /**
     * The logo maps are keyed by the effective language. A null title means "no logo". The File
     * maps start empty after load and are filled lazily by getLogoFor.
     */
    private HashMap<Language, File> introLogoFiles;
    private HashMap<Language, String> introLogoTitles;
    private HashMap<Language, String> introLogoDescriptions;
    private HashMap<Language, File> backLogoFiles;
    private HashMap<Language, String> backLogoTitles;
    private HashMap<Language, String> backLogoDescriptions;
    private HashMap<Language, String> introTexts;
    private int introFontSize;
    private HashMap<Language, String> headingTexts;
    private int headingFontSize;
    private TextAlignment headingAlignment;
    private HashMap<Language, String> headerTexts;
    /**
     * Read from headerLinesSetting. getPageCount reports it only in extended mode.
     */
    private int pageCount;
    private HashMap<Language, String> footerTexts;
    private boolean printBorders;
    private boolean dashOtherAnswers;
    private TextAlignment questionAlignment;
    private CheckboxClearance boeppelPadding;
    private int columnDividerPosition;
    private int headerFooterFontSize;
    private int catalogHeadingSize;
    private int subheadingSize;
    private int scaledHeadFootFontSize;
    private int explanationFontSize;
    private int normalFontSize;
    private int numberPatternFontSize;
    /**
     * Read from dashLineCountSetting. getLineWidth reports 0 as 1.
     */
    private int lineWidth;
    /**
     * A TextSizeOption code string. getMarkingSize turns INHERIT into the NORMAL code.
     */
    private String markingSize;
    private HashMap<Language, String> dateQuestionTexts;
    private HashMap<Language, String> dateMinTexts;
    private HashMap<Language, String> dateMaxTexts;
    private HashMap<Language, String> dateMinMaxTexts;
    private HashMap<Language, String> multipleSelectionTexts;
    private HashMap<Language, String> numberQuestionTexts;
    private HashMap<Language, String> numberRowLabels;
    private HashMap<Language, String> numberRecoTexts;
    private HashMap<Language, String> numberRecoFormatTexts;
    private HashMap<Language, String> freetextSpecialTexts;
    private HashMap<Language, String> freetextPublicTexts;
    private HashMap<Language, String> pageCountTexts;
    private HashMap<Language, String> lecturerChoiceTexts;
    private HashMap<Language, String> tutorChoiceTexts;
    private HashMap<Language, String> tutorTexts;
    private HashMap<Language, String> freetextMarkInstructionTexts;
    private HashMap<Language, String> gradeTexts;
    private HashMap<Language, String> hintTexts;
    private HashMap<Language, String> labelTexts;
    private HashMap<Language, String> noteTexts;
    private HashMap<Language, String> commentTexts;
    private HashMap<Language, String> extroTexts;
    private int extroFontSize;
    private int topMargin;
    private int topSpacing;
    private int topOffset;
    private int leftMargin;
    private int rightMargin;
    private int bottomMargin;
    private int pageFontSize;
    private int groupFontSize;
    private int nameFontSize;
    private int keyFontSize;
    private int codeFontSize;
    private int boxFontSize;
    private int markerFontSize;
    private int typeFontSize;
    private int regionFontSize;
    private int flagFontSize;
    private boolean noBordersBelowMc;

    /**
     * Package-private, so instances come from getOrLoad and loadAllForCourse. The fields stay
     * unset until the first load.
     */
    PaperSettings2() {
    }

    /**
     * listForCourse loads the evaluation and, with the flag false, creates nothing. It returns the
     * settings of that kind sorted by compareSettings, and the first one flagged default is
     * returned, or null if there is none.
     */
    public static PaperSettings2 findDefaultSetting(Area2 area, QuestionnaireKind typ) {
        for (PaperSettings2 pqs : listForCourse(area.getPublishedEvaluations(), typ, false)) {
            if (pqs.defaultSetting) {
                return pqs;
            }
        }
        return null;
    }

    /**
     * Compares names with Messages.equalsCollated, so names that the collator treats as equal
     * count as duplicates. The match with self is skipped by ID equality; with self null, every
     * setting of the kind is checked, which is how duplicate probes a target evaluation.
     */
    public static boolean hasDuplicateName(String name, Evaluation course, QuestionnaireKind type, PaperSettings2 self) {
        for (PaperSettings2 otherSetting : listForCourse(course, type, false)) {
            if (otherSetting.equals(self)) continue;
            if (Messages.equalsCollated(name, otherSetting.getName10())) return true;
        }
        return false;
    }

    /**
     * The fuller message key also gets the tutor image and a literal third argument. It is chosen
     * only for non-generic settings when the UEBUNGSGRUPPEN feature is allowed. Otherwise the
     * two-image variant is used.
     */
    private static String buildFillOutInstruction(QuestionnaireKind type, Language language) {
        if (type != QuestionnaireKind.GENERIC && Initializer.isFeatureAllowed(Feature.UEBUNGSGRUPPEN)) {
            return Messages.getStringNonNull(language, "abstractcreatepq.de.filloutinstruction",
                    Messages.getDdValue("markimage"), Messages.getDdValue("corrimage"), "htg",
                    Messages.getDdValue("tutorimage"));
        } else {
            return Messages.getStringNonNull(language, "abstractcreatepq.de.filloutinstruction.notut",
                    Messages.getDdValue("markimage"), Messages.getDdValue("corrimage")
            );
        }
    }

    /**
     * Makes this setting's values the default for the area's published evaluation. If that
     * evaluation has no default yet, duplicate copies this setting there. The fixed names contain
     * no braces or quotes, so MessageFormat leaves them as they are, and a counter is added only
     * if the name is already taken.
     */
    public void updateScopeDefault(Area2 area) {
        final PaperSettings2 oldDefault = findDefaultSetting(area, getType());
        String name;
        if (area.equals(Area2.getRoot())) {
            name = "Systemweite Vorgabe für neue Einstellungen";
        } else {
            name = "Vorgabe für neue Einstellungen";
        }
        if (oldDefault == null) {
            duplicate(area.getPublishedEvaluations(), name);
        } else {
            // The old default's row is overwritten first, and close follows so that setName's
            // ensureLoaded re-reads the values just written. Without close, the stale in-memory
            // fields would be written back over them by isClosed.
            saveTo(area.getPublishedEvaluations(), oldDefault.getIndex());
            oldDefault.close();
            oldDefault.setName(name);
            oldDefault.isClosed();
        }
    }

    /**
     * Does not save and does not free the maps. On a MODIFIED instance, pending edits are
     * discarded at the next access because load reads storage again.
     */
    @Override
    public void close() {
        synchronized (this) {
            loadState = LoadState.NOT_LOADED;
        }
    }

    /**
     * Collecting the evaluations into a set first means each one is reloaded once, however many of
     * its settings are cached. Closing before loadCourse matters because load only reads into
     * NOT_LOADED instances.
     */
    private static void reloadAllCached() {
        final Set<Evaluation> setForReload = new HashSet<Evaluation>();
        for (PaperSettings2 pqs : cache.values()) {
            // Instances whose evaluation has no database ID, and instances with unsaved edits, are
            // skipped; they are neither closed nor reloaded.
            if (pqs.course != null && pqs.course.getDatabaseId() != null && pqs.loadState != LoadState.MODIFIED) {
                setForReload.add(pqs.course);
                pqs.close();
            }
        }
        for (Evaluation course : setForReload) {
            loadCourse(course);
        }
    }

    /**
     * Runs without a progress reporter and with a zero progress range and zero constraints.
     */
    public static void loadCourse(final Evaluation course) {
        loadAllForCourse(course, null, 0, 0, 0, 0);
    }

    /**
     * populate is given the first four fifths of the progress range: from 0 to 100 it ends at 80,
     * and from 0 to 7 it ends at (int) 5.6 = 5. Then each stored ID row is parsed and bound to a
     * cached or new instance, and that instance is loaded at the row's index.
     */
    public static void loadAllForCourse(Evaluation evaluation, ProgressReporter2 pl, int startProgress, int endProgress, int minConstraint, int maxConstraint) {
        PaperQuestionnaireSettings.populate(evaluation, pl, startProgress, (int) (startProgress + (endProgress - startProgress) * 4.0 / 5.0), minConstraint, maxConstraint);
        for (final IndexedValue iv : DataAccess.listValues(PaperQuestionnaireSettings.idSetting, evaluation)) {
            final String idString = iv.getValue();
            try {
                final int id = Integer.parseInt(idString);
                PaperSettings2 cvalue = cache.get(id);
                // A new instance starts NOT_LOADED, so the load below reads it. cache() may
                // decline to store it, and then the loaded object is simply discarded.
                if (cvalue == null) {
                    cvalue = new PaperSettings2();
                    cvalue.settingId = id;
                    cvalue.course = evaluation;
                    cache(id, cvalue);
                } else if (!cvalue.course.equals(evaluation)) {
                    cache.remove(id);
                    continue;
                }
                // Has no effect on instances already LOADED or MODIFIED, so pending edits survive
                // a course reload.
                cvalue.load(iv.getIndex());
            } catch (NumberFormatException nfe) {
                logger.log(Level.SEVERE, "Non numeric ID: " + idString);
            }
        }
    }

    private void ensureLoaded() {
        // Clearing the load state before load(null) forces a full re-read from storage whenever
        // the shared cache expiry has passed and this instance has no unsaved edits; otherwise
        // load returns at once.
        if (shouldRefreshCache() && loadState != LoadState.MODIFIED) close();
        load(null);
    }

    /**
     * Synchronized on the class, so only one caller triggers the refresh when the interval runs
     * out. With soft references or compact storage, periodic refresh is off. cacheExpiry starts at
     * 0, so the first call refreshes, and from then on a refresh at time t blocks further ones up
     * to t + 60000 ms. Returning true makes ensureLoaded close the calling instance as well, which
     * also covers instances that are not in the map.
     */
    private static synchronized boolean shouldRefreshCache() {
        if (CacheFactory.softReferences || CacheFactory.compactStorage) return false;
        long nowMillis = System.currentTimeMillis();
        if (nowMillis <= cacheExpiry) return false;
        // reloadAllCached closes every cached instance without unsaved edits and reloads their
        // evaluations, so those cached settings see fresh data at once.
        reloadAllCached();
        cacheExpiry = nowMillis + 60 * 1000L;
        return true; // Neu geladen
    }

    /**
     * Milliseconds since the epoch after which the next shouldRefreshCache call refreshes. It is 0
     * until the first refresh.
     */
    private static long cacheExpiry;

    /**
     * Synchronized per instance, so concurrent first accesses read storage once. Early return
     * unless NOT_LOADED keeps repeated calls cheap and stops a reload from overwriting MODIFIED
     * edits.
     */
    private void load(Integer loadIndex) {
        synchronized (this) {
            if (loadState != LoadState.NOT_LOADED) return;
            if (settingId == null) {
                logger.log(Level.SEVERE, "attempt to reload null in " + getClass().getName());
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "attempt stack trace", new Exception());
                return;
            }
            // With no index given, the row is found again by searching the evaluation for the ID
            // value.
            if (loadIndex == null) {
                final QueryRow indexRow = DataAccess.findValue(PaperQuestionnaireSettings.idSetting, course, String.valueOf(settingId));
                index = indexRow.getIndex();
            } else {
                index = loadIndex;
            }
            // The kind is read before the per-language texts because it decides whether the normal
            // or the generic heading and header settings are read.
            type = PaperQuestionnaireSettings.typeSetting.getKind(course, index);
            defaultSetting = GlobalEvaluation.published().equals(course.getOwner());
            name = PaperQuestionnaireSettings.nameSetting.getString(course, index);
            languages = loadLanguages(course, index);
            // Each per-language map is sized by the number of languages, since each holds at most
            // one entry per listed language, plus the default language for logos.
            final int lc = languages.size();
            introTexts = new HashMap<Language, String>(lc);
            introFontSize = PaperQuestionnaireSettings.introFontSizeSetting.getInt(course, index);
            introLogoTitles = new HashMap<Language, String>(lc);
            introLogoFiles = new HashMap<Language, File>(lc);
            introLogoDescriptions = new HashMap<Language, String>(lc);
            backLogoTitles = new HashMap<Language, String>(lc);
            backLogoFiles = new HashMap<Language, File>(lc);
            backLogoDescriptions = new HashMap<Language, String>(lc);
            // languageSpecific must be read before the loop below, which uses it to choose between
            // per-language and default-language logo titles.
            languageSpecific = PaperQuestionnaireSettings.perLanguageLogoSetting.getBoolean(course, index);
            headingTexts = new HashMap<Language, String>(lc);
            for (Language language : languages) {
                introTexts.put(language, PaperQuestionnaireSettings.introSetting.getValue(course, language, index));
                if (type == QuestionnaireKind.NORMAL) {
                    headingTexts.put(language, PaperQuestionnaireSettings.headingSetting.getValue(course, language, index));
                } else {
                    headingTexts.put(language, PaperQuestionnaireSettings.genericHeadingSetting.getValue(course, language, index));
                }
                if (languageSpecific) {
                    introLogoTitles.put(language, PaperQuestionnaireSettings.leftLogoSetting.getTitle(course, language, index));
                    introLogoDescriptions.put(language, PaperQuestionnaireSettings.leftLogoSetting.getDescription(course, language, index));
                    backLogoTitles.put(language, PaperQuestionnaireSettings.rightLogoSetting.getTitle(course, language, index));
                    backLogoDescriptions.put(language, PaperQuestionnaireSettings.rightLogoSetting.getDescription(course, language, index));
                }
            }
            // In shared mode the logo titles and descriptions are kept under the default language
            // alone, even when it is not in the setting's language list.
            if (!languageSpecific) {
                final Language baseLanguage = Language.getDefaultLanguage();
                introLogoTitles.put(baseLanguage, PaperQuestionnaireSettings.leftLogoSetting.getTitle(course, baseLanguage, index));
                introLogoDescriptions.put(baseLanguage, PaperQuestionnaireSettings.leftLogoSetting.getDescription(course, baseLanguage, index));
                backLogoTitles.put(baseLanguage, PaperQuestionnaireSettings.rightLogoSetting.getTitle(course, baseLanguage, index));
                backLogoDescriptions.put(baseLanguage, PaperQuestionnaireSettings.rightLogoSetting.getDescription(course, baseLanguage, index));
            }
            headingFontSize = PaperQuestionnaireSettings.headingFontSizeSetting.getInt(course, index);
            headingAlignment = PaperQuestionnaireSettings.headingAlignmentSetting.getAlignment(course, index);
            headerTexts = new HashMap<Language, String>(lc);
            footerTexts = new HashMap<Language, String>(lc);
            pageCount = PaperQuestionnaireSettings.headerLinesSetting.getInt(course, index);
            headerFooterFontSize = PaperQuestionnaireSettings.headerFooterFontSizeSetting.getInt(course, index);
            catalogHeadingSize = PaperQuestionnaireSettings.catalogTitleFontSizeSetting.getInt(course, index);
            subheadingSize = PaperQuestionnaireSettings.sectionHeadingFontSizeSetting.getInt(course, index);
            scaledHeadFootFontSize = PaperQuestionnaireSettings.scaleHeadingFontSizeSetting.getInt(course, index);
            explanationFontSize = PaperQuestionnaireSettings.explanationFontSizeSetting.getInt(course, index);
            normalFontSize = PaperQuestionnaireSettings.normalFontSizeSetting.getInt(course, index);
            numberPatternFontSize = PaperQuestionnaireSettings.handwrittenNumberFontSizeSetting.getInt(course, index);
            printBorders = PaperQuestionnaireSettings.borderSetting.getBoolean(course, index);
            noBordersBelowMc = PaperQuestionnaireSettings.noBorderMcSetting.getBoolean(course, index);
            dashOtherAnswers = PaperQuestionnaireSettings.dashedOtherBorderSetting.getBoolean(course, index);
            lineWidth = PaperQuestionnaireSettings.dashLineCountSetting.getInt(course, index);
            markingSize = PaperQuestionnaireSettings.checkboxSizeSetting.getString(course, index);
            boeppelPadding = PaperQuestionnaireSettings.checkboxPaddingSetting.getClearance(course, index);
            questionAlignment = PaperQuestionnaireSettings.questionAlignmentSetting.getAlignment(course, index);
            columnDividerPosition = PaperQuestionnaireSettings.columnRatioSetting.getInt(course, index);
            multipleSelectionTexts = new HashMap<Language, String>(lc);
            dateQuestionTexts = new HashMap<Language, String>(lc);
            dateMinTexts = new HashMap<Language, String>(lc);
            dateMaxTexts = new HashMap<Language, String>(lc);
            dateMinMaxTexts = new HashMap<Language, String>(lc);
            numberQuestionTexts = new HashMap<Language, String>(lc);
            numberRowLabels = new HashMap<Language, String>(lc);
            numberRecoTexts = new HashMap<Language, String>(lc);
            numberRecoFormatTexts = new HashMap<Language, String>(lc);
            freetextSpecialTexts = new HashMap<Language, String>(lc);
            freetextPublicTexts = new HashMap<Language, String>(lc);
            pageCountTexts = new HashMap<Language, String>(lc);
            lecturerChoiceTexts = new HashMap<Language, String>(lc);
            tutorChoiceTexts = new HashMap<Language, String>(lc);
            tutorTexts = new HashMap<Language, String>(lc);
            freetextMarkInstructionTexts = new HashMap<Language, String>(lc);
            gradeTexts = new HashMap<Language, String>(lc);
            hintTexts = new HashMap<Language, String>(lc);
            labelTexts = new HashMap<Language, String>(lc);
            noteTexts = new HashMap<Language, String>(lc);
            commentTexts = new HashMap<Language, String>(lc);
            // The map entries are put even when the stored value is null. A key that is present
            // makes resolveTextSetting normalize that value instead of falling back to the default
            // text.
            for (Language language : languages) {
                if (type == QuestionnaireKind.NORMAL) {
                    headerTexts.put(language, PaperQuestionnaireSettings.headerSetting.getValue(course, language, index));
                } else {
                    headerTexts.put(language, PaperQuestionnaireSettings.genericHeaderSetting.getValue(course, language, index));
                }
                footerTexts.put(language, PaperQuestionnaireSettings.footerSetting.getValue(course, language, index));
                multipleSelectionTexts.put(language, PaperQuestionnaireSettings.multipleSelectionTextSetting.getValue(course, language, index));
                dateQuestionTexts.put(language, PaperQuestionnaireSettings.dateQuestionTextSetting.getValue(course, language, index));
                dateMinTexts.put(language, PaperQuestionnaireSettings.dateQuestionMinTextSetting.getValue(course, language, index));
                dateMaxTexts.put(language, PaperQuestionnaireSettings.dateQuestionMaxTextSetting.getValue(course, language, index));
                dateMinMaxTexts.put(language, PaperQuestionnaireSettings.dateQuestionMinMaxTextSetting.getValue(course, language, index));
                numberQuestionTexts.put(language, PaperQuestionnaireSettings.numberQuestionTextSetting.getValue(course, language, index));
                numberRowLabels.put(language, PaperQuestionnaireSettings.numberRowLabelSetting.getValue(course, language, index));
                numberRecoTexts.put(language, PaperQuestionnaireSettings.handwrittenNumberNoFormatTextSetting.getValue(course, language, index));
                numberRecoFormatTexts.put(language, PaperQuestionnaireSettings.handwrittenNumberFormatTextSetting.getValue(course, language, index));
                freetextSpecialTexts.put(language, PaperQuestionnaireSettings.wildcardTextSetting.getValue(course, language, index));
                freetextPublicTexts.put(language, PaperQuestionnaireSettings.publicFreetextTextSetting.getValue(course, language, index));
                pageCountTexts.put(language, PaperQuestionnaireSettings.pageNumberTextSetting.getValue(course, language, index));
                lecturerChoiceTexts.put(language, PaperQuestionnaireSettings.lecturerChoiceTextSetting.getValue(course, language, index));
                tutorChoiceTexts.put(language, PaperQuestionnaireSettings.tutorChoiceTextSetting.getValue(course, language, index));
                tutorTexts.put(language, PaperQuestionnaireSettings.singleTutorTextSetting.getValue(course, language, index));
                freetextMarkInstructionTexts.put(language, PaperQuestionnaireSettings.freetextMarksInstructionTextSetting.getValue(course, language, index));
                gradeTexts.put(language, PaperQuestionnaireSettings.rankingAllTextSetting.getValue(course, language, index));
                hintTexts.put(language, PaperQuestionnaireSettings.rankingExactTextSetting.getValue(course, language, index));
                labelTexts.put(language, PaperQuestionnaireSettings.rankingMinTextSetting.getValue(course, language, index));
                noteTexts.put(language, PaperQuestionnaireSettings.rankingOnlyOneTextSetting.getValue(course, language, index));
                commentTexts.put(language, PaperQuestionnaireSettings.rankingRangeTextSetting.getValue(course, language, index));
            }
            extroTexts = new HashMap<Language, String>(lc);
            for (Language language : languages) {
                extroTexts.put(language, PaperQuestionnaireSettings.closingTextSetting.getValue(course, language, index));
            }
            extroFontSize = PaperQuestionnaireSettings.closingFontSizeSetting.getInt(course, index);
            topMargin = PaperQuestionnaireSettings.topMarginSetting.getInt(course, index);
            topSpacing = PaperQuestionnaireSettings.topSpacingSetting.getInt(course, index);
            topOffset = PaperQuestionnaireSettings.topOffsetSetting.getInt(course, index);
            leftMargin = PaperQuestionnaireSettings.leftMarginSetting.getInt(course, index);
            rightMargin = PaperQuestionnaireSettings.rightMarginSetting.getInt(course, index);
            bottomMargin = PaperQuestionnaireSettings.bottomMarginSetting.getInt(course, index);
            pageFontSize = PaperQuestionnaireSettings.pageFontSetting.getInt(course, index);
            groupFontSize = PaperQuestionnaireSettings.groupFontSetting.getInt(course, index);
            nameFontSize = PaperQuestionnaireSettings.nameFontSetting.getInt(course, index);
            keyFontSize = PaperQuestionnaireSettings.keyFontSetting.getInt(course, index);
            codeFontSize = PaperQuestionnaireSettings.codeFontSetting.getInt(course, index);
            boxFontSize = PaperQuestionnaireSettings.boxFontSetting.getInt(course, index);
            markerFontSize = PaperQuestionnaireSettings.markerFontSetting.getInt(course, index);
            typeFontSize = PaperQuestionnaireSettings.typeFontSetting.getInt(course, index);
            regionFontSize = PaperQuestionnaireSettings.regionFontSetting.getInt(course, index);
            flagFontSize = PaperQuestionnaireSettings.flagFontSetting.getInt(course, index);
            // Set last, inside the lock. If a read above throws, the instance stays NOT_LOADED and
            // the next access tries again.
            loadState = LoadState.LOADED;
        }
    }

    /**
     * Parses the stored language string. saveTo writes it with Language.twoLetterCodesString, so
     * both sides must keep the same format.
     */
    private static List<Language> loadLanguages(Evaluation course, int index) {
        return Language.createLanguageList(PaperQuestionnaireSettings.languagesSetting.getString(course, index));
    }

    /**
     * Returns null after delete. getKey uses it as the entity key.
     */
    public Integer getId() {
        return settingId;
    }

    /**
     * Setters call ensureLoaded before writing a field and this method after it. Once MODIFIED,
     * load and reloadAllCached skip the instance until isClosed writes it.
     */
    private void markModified() {
        synchronized (this) {
            loadState = LoadState.MODIFIED;
        }
    }

    /**
     * Legt eine neue Papierfragebogeneinstellung an und speichert sie.
     *
     * @param course    Evaluation, in der die Einstellung angelegt wird
     * @param name      Name der Einstellung
     * @param type      Art der Einstellung
     * @param languages Sprachen der Einstellung
     * @return die neue Einstellung oder null, wenn kein Index oder keine ID vergeben werden konnte
     */
    public static PaperSettings2 create(Evaluation course, String name, QuestionnaireKind type, List<Language> languages) {
        progressReporter.fireProgress(-1, "Neue Papierfragebogeneinstellung erzeugen", "Neuen Index erzeugen");
        // Neuen Index erzeugen
        final Integer loadIndex;
        // With max index 0 and ID 0 at index 0, the evaluation's only slot is unused, so it is
        // taken. Otherwise saveResults adds a slot, and the Integer it returns becomes the new
        // index.
        if (PaperQuestionnaireSettings.idSetting.getMaxIndex(course) == 0 &&
                PaperQuestionnaireSettings.idSetting.getInt(course, 0) == 0) {
            loadIndex = 0;
        } else {
            loadIndex = PaperQuestionnaireSettings.getInstance().saveResults(PaperQuestionnaireSettings.idSetting, course, languages);
        }
        // No index, or an ID below 1, ends create with null before anything refers to the slot.
        if (loadIndex == null) return null;
        // Neuen ID holen
        progressReporter.fireProgress(-1, "Neue Papierfragebogeneinstellung erzeugen", "Hole neue ID");
        final int newId = nextSequenceId();
        if (newId < 1) return null;
        // The ID, kind and, outside extended mode, a default intro text per language are written
        // before the instance exists, so its first load sees them.
        PaperQuestionnaireSettings.idSetting.setInt(course, loadIndex, newId);
        PaperQuestionnaireSettings.typeSetting.setKind(course, loadIndex, type);
        createLanguageEntries(course, type, languages, loadIndex);
        progressReporter.fireProgress(-1, "Neue Papierfragebogeneinstellung erzeugen", "Neue Einstellung erzeugen");
        // findById searches by ID and goes through getOrLoad, which returns the cached instance or
        // a new NOT_LOADED one.
        final PaperSettings2 instance = findById(newId);
        // setLanguages marks the instance only if the list differs from what was stored. The
        // following isClosed then writes the full record, with default texts for each language
        // that has no map entry.
        instance.setLanguages(languages);
        instance.isClosed();
        // For a generic setting, the generic default's values, including its name and language
        // list, overwrite the new slot here. That is why the name is set again below.
        if (type == QuestionnaireKind.GENERIC)
            propagateToGeneric(course, instance);
        // und Papierfragebogeneinstellungsnamen setzen und speichern
        instance.setName(name);
        progressReporter.fireProgress(-1, "Neue Papierfragebogeneinstellung erzeugen", "Neue Einstellung speichern");
        instance.isClosed();
        return instance;
    }

    /**
     * Skipped in extended mode. Otherwise it seeds the intro text for each language with the
     * fill-out instruction for the kind.
     */
    private static void createLanguageEntries(Evaluation course, QuestionnaireKind type, List<Language> languages, Integer loadIndex) {
        if (Initializer.isExtendedMode()) return;
        for (Language language : languages) {
            PaperQuestionnaireSettings.introSetting.setValue(course, language, loadIndex,
                    buildFillOutInstruction(type, language));
        }
    }

    /**
     * Reports progress under the same title as create. No evaluation is passed to the search, and
     * the owner key of the row found gives the evaluation.
     */
    public static PaperSettings2 findById(final int id) {
        progressReporter.fireProgress(-1, "Neue Papierfragebogeneinstellung erzeugen", "Neuen Index validieren");
        final QueryRow idSearch = DataAccess.findValue(PaperQuestionnaireSettings.idSetting, null, String.valueOf(id));
        // When no row has the ID, a stale cache entry for it is removed and null is returned.
        if (idSearch == null) {
            cache.remove(id);
            return null;
        } else {
            return getOrLoad(Evaluation.get(idSearch.getOwnerKey()), id, idSearch.getIndex(), null);
        }
    }

    /**
     * A cached instance is returned only for the same evaluation. Otherwise it is evicted and null
     * is returned.
     */
    private static PaperSettings2 getOrLoad(Evaluation course, int id, int index, QuestionnaireKind newType) {
        progressReporter.fireProgress(-1, "Neue Papierfragebogeneinstellung erzeugen", "Neuen ID validieren");
        if (cache.containsKey(id)) {
            final PaperSettings2 oldSetting = cache.get(id);
            if (oldSetting.course.equals(course)) {
                return oldSetting;
            } else {
                cache.remove(id);
                return null;
            }
        } else {
            boolean genericSwitch = false;
            // ID 0 marks an empty slot. It is filled only when a kind is given: a new sequence ID
            // is written, intro texts are seeded for the evaluation's languages, and a generic
            // kind takes on the generic default's values.
            if (id == 0) {
                if (newType == null) return null;
                id = nextSequenceId();
                if (id == 0) return null; // kein neuer ID
                PaperQuestionnaireSettings.idSetting.setInt(course, index, id);
                createLanguageEntries(course, newType, course.getLanguages(), index);
                genericSwitch = newType == QuestionnaireKind.GENERIC;
            }
            progressReporter.fireProgress(-1, "Neue Papierfragebogeneinstellung erzeugen", "Neuen Instanz anlegen.");
            // The index is set here and load checks it again by ID. Fields stay unread until first
            // access.
            final PaperSettings2 instance = new PaperSettings2();
            instance.settingId = id;
            instance.index = index;
            instance.course = course;
            instance.close(); // wird lazy geladen
            if (genericSwitch)
                propagateToGeneric(course, instance);
            progressReporter.fireProgress(-1, "Neue Papierfragebogeneinstellung erzeugen", "Neue Einstellung cachen");
            cache(id, instance);
            return instance;
        }
    }

    /**
     * Stores only when soft references are on or compact storage is off. With compact storage and
     * no soft references nothing is stored, so each lookup builds a new instance.
     */
    private static void cache(int id, PaperSettings2 instance) {
        if (CacheFactory.softReferences || !CacheFactory.compactStorage)
            cache.put(id, instance);
    }

    /**
     * Looks for a generic default in the project area first, and then in the root area unless the
     * project is the root. saveTo copies that default's values, including its name and language
     * list, into the new setting's slot. If no default exists, the slot keeps what it has.
     */
    private static void propagateToGeneric(final Evaluation course, final PaperSettings2 newSetting) {
        PaperSettings2 defaultSetting = findDefaultSetting(Application.getProject(), QuestionnaireKind.GENERIC);
        if (defaultSetting == null && !Area2.getRoot().equals(Application.getProject())) {
            defaultSetting = findDefaultSetting(Area2.getRoot(), QuestionnaireKind.GENERIC);
        }
        if (defaultSetting != null) {
            defaultSetting.saveTo(course, newSetting.index);
            newSetting.close(); // force reload
        }
    }

    /**
     * The evaluation is loaded first so that instances for existing IDs are filled. Then every
     * slot from 0 through getMaxIndex inclusive is visited. With initializeExpectedType, empty
     * slots become new settings of the expected kind. A null expectedType keeps settings of every
     * kind.
     */
    public static List<PaperSettings2> listForCourse(Evaluation course, QuestionnaireKind expectedType, boolean initializeExpectedType) {
        loadCourse(course);
        List<PaperSettings2> result = new ArrayList<PaperSettings2>();
        for (int index = 0; index <= PaperQuestionnaireSettings.idSetting.getMaxIndex(course); index++) {
            final int settingId = PaperQuestionnaireSettings.idSetting.getInt(course, index);
            final PaperSettings2 currentSetting = getOrLoad(course, settingId, index, initializeExpectedType ? expectedType : null);
            if (currentSetting != null && (expectedType == null || currentSetting.getType() == expectedType))
                result.add(currentSetting);
        }
        // Only when initializing and nothing matched is a first setting created, named by kind and
        // with the default language alone. The list is then sorted with compareSettings.
        if (initializeExpectedType && result.isEmpty()) {
            String name;
            if (expectedType == QuestionnaireKind.NORMAL) {
                name = "Voreinstellung";
            } else {
                name = "Voreinstellung (generisch)";
            }
            result.add(create(course, name, expectedType, Collections.singletonList(Language.getDefaultLanguage())));
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Returns the first error message or null. Each course is checked against mergeSetting if
     * given, otherwise against its own result type. The languages needed are the course's group
     * languages, or alternateLanguages if given, minus its response languages.
     */
    public static String validateAll(PaperSettings2 mergeSetting, List<Course> courses, List<Language> alternateLanguages) {
        for (Course course : courses) {
            PaperSettings2 pqs = mergeSetting;
            if (pqs == null)
                pqs = course.getResultType();
            SortedSet<Language> languages;
            if (alternateLanguages == null) {
                languages = new TreeSet<Language>(course.getLanguagesInGroups());
            } else {
                languages = new TreeSet<Language>(alternateLanguages);
            }
            languages.removeAll(course.getResponseLanguages());
            String error = checkLanguages(pqs, languages);
            // If any needed language is among the message locales, the setting is written again at
            // its own index and closed. saveTo fills in the default text for each of its languages
            // that has no map entry, and the check then runs once more.
            if (error != null) {
                // if there is only a limited set of Messages that
                // may cause a problem, we can try
                // automatic propagation of the default.
                Set<Language> possiblyAvailLanguages = new HashSet<Language>();
                for (Locale locale : Messages.getAvailableLocales()) {
                    possiblyAvailLanguages.add(Language.getLanguage(locale));
                }

                possiblyAvailLanguages.retainAll(languages);
                if (possiblyAvailLanguages.size() > 0) {
                    pqs.saveTo(Application.getDatabase(), pqs.index);
                    pqs.close();
                    error = checkLanguages(pqs, languages);
                }
            }
            if (error != null) return error;
        }
        return null;
    }

    /**
     * Changes the set passed in. Needed {de, en, fr} against a setting with {de, en} leaves {fr}
     * and reports it as untranslated. If all are listed, the set shrinks to those that
     * getMissingLanguages reports, and any left are reported as incomplete.
     */
    private static String checkLanguages(PaperSettings2 pqs, Set<Language> languages) {
        if (!pqs.getLanguages().containsAll(languages)) {
            languages.removeAll(pqs.getLanguages());
            return "Die Papierfragebogeneinstellung \"" + pqs.getName10() + "\" hat keine Übersetzung für folgende Sprache(n):\n" +
                    Language.buildLanguageEnumString(languages);
        } else {
            languages.retainAll(pqs.getMissingLanguages());
            if (!languages.isEmpty()) {
                return "Die Papierfragebogeneinstellung \"" + pqs.getName10() + "\" hat nur unvollständige Übersetzungen für folgende Sprache(n):\n" +
                        Language.buildLanguageEnumString(languages);
            }
        }
        return null;
    }

    /**
     * Despite its name, this is the save step. It returns true only when a MODIFIED instance with
     * an ID was written to its own evaluation and index and set back to LOADED.
     */
    @Override
    public boolean isClosed() {
        if (loadState != LoadState.MODIFIED) return false;
        if (settingId == null) {
            logger.log(Level.SEVERE, "Trying to save null");
            return false;
        }
        saveTo(course, index);
        loadState = LoadState.LOADED;
        return true;
    }

    /**
     * Writes this object's values to any evaluation and index, which may be another setting's slot
     * (duplicate, propagateToGeneric, updateScopeDefault). The languages stored there before are
     * read before languagesSetting is overwritten. Example: stored de, en, fr with current [de,
     * en] leaves {fr}, whose texts are cleared and whose logos are removed. The kind of this
     * object, not of the target, picks the normal or generic heading and header settings.
     */
    private void saveTo(Evaluation course, int index) {
        final Set<Language> previousLanguages = new HashSet<Language>(loadLanguages(course, index));
        previousLanguages.removeAll(languages);
        PaperQuestionnaireSettings.nameSetting.setString(course, index, name);
        final String twoLetterCodes = Language.twoLetterCodesString(languages);
        new StringBuilder();
        PaperQuestionnaireSettings.languagesSetting.setString(course, index, twoLetterCodes);
        PaperQuestionnaireSettings.introFontSizeSetting.setInt(course, index, introFontSize);
        PaperQuestionnaireSettings.perLanguageLogoSetting.setBoolean(course, index, languageSpecific);
        for (Language language : languages) {
            // Each language with no map entry receives the setting's default text, so a save
            // always writes a value for every listed language.
            saveStringSetting(PaperQuestionnaireSettings.introSetting, introTexts, course, language, index);
            if (type == QuestionnaireKind.NORMAL) {
                saveStringSetting(PaperQuestionnaireSettings.headingSetting, headingTexts, course, language, index);
            } else {
                saveStringSetting(PaperQuestionnaireSettings.genericHeadingSetting, headingTexts, course, language, index);
            }
            // Per-language mode stores each language's logos. In shared mode, logos of languages
            // other than the default are removed, and the default language's logos are written
            // after the loop.
            if (languageSpecific) {
                saveLogoFile(course, index, language);
                saveBackLogoFile(course, index, language);
            } else if (!language.equals(Language.getDefaultLanguage())) {
                PaperQuestionnaireSettings.leftLogoSetting.remove(course, index, language);
                PaperQuestionnaireSettings.rightLogoSetting.remove(course, index, language);
            }
        }
        // set logo of fallback language
        if (!languageSpecific) {
            saveLogoFile(course, index, Language.getDefaultLanguage());
            saveBackLogoFile(course, index, Language.getDefaultLanguage());
        }
        // Werte nicht mehr verwendeter Sprachen entfernen
        for (Language language : previousLanguages) {
            PaperQuestionnaireSettings.introSetting.setValue(course, language, index, null);
            if (type == QuestionnaireKind.NORMAL) {
                PaperQuestionnaireSettings.headingSetting.setValue(course, language, index, null);
            } else {
                PaperQuestionnaireSettings.genericHeadingSetting.setValue(course, language, index, null);
            }
            PaperQuestionnaireSettings.leftLogoSetting.remove(course, index, language);
            PaperQuestionnaireSettings.rightLogoSetting.remove(course, index, language);
        }
        PaperQuestionnaireSettings.headingFontSizeSetting.setInt(course, index, headingFontSize);
        PaperQuestionnaireSettings.headingAlignmentSetting.setAlignment(course, index, headingAlignment);
        PaperQuestionnaireSettings.headerLinesSetting.setInt(course, index, pageCount);
        PaperQuestionnaireSettings.headerFooterFontSizeSetting.setInt(course, index, headerFooterFontSize);
        PaperQuestionnaireSettings.catalogTitleFontSizeSetting.setInt(course, index, catalogHeadingSize);
        PaperQuestionnaireSettings.sectionHeadingFontSizeSetting.setInt(course, index, subheadingSize);
        PaperQuestionnaireSettings.scaleHeadingFontSizeSetting.setInt(course, index, scaledHeadFootFontSize);
        PaperQuestionnaireSettings.explanationFontSizeSetting.setInt(course, index, explanationFontSize);
        PaperQuestionnaireSettings.normalFontSizeSetting.setInt(course, index, normalFontSize);
        PaperQuestionnaireSettings.handwrittenNumberFontSizeSetting.setInt(course, index, numberPatternFontSize);
        PaperQuestionnaireSettings.borderSetting.setBoolean(course, index, printBorders);
        PaperQuestionnaireSettings.noBorderMcSetting.setBoolean(course, index, noBordersBelowMc);
        PaperQuestionnaireSettings.dashedOtherBorderSetting.setBoolean(course, index, dashOtherAnswers);
        PaperQuestionnaireSettings.dashLineCountSetting.setInt(course, index, lineWidth);
        PaperQuestionnaireSettings.checkboxSizeSetting.setString(course, index, markingSize);
        PaperQuestionnaireSettings.questionAlignmentSetting.setAlignment(course, index, questionAlignment);
        PaperQuestionnaireSettings.checkboxPaddingSetting.setClearance(course, index, boeppelPadding);
        PaperQuestionnaireSettings.columnRatioSetting.setInt(course, index, columnDividerPosition);
        PaperQuestionnaireSettings.topMarginSetting.setInt(course, index, topMargin);
        PaperQuestionnaireSettings.topSpacingSetting.setInt(course, index, topSpacing);
        PaperQuestionnaireSettings.topOffsetSetting.setInt(course, index, topOffset);
        PaperQuestionnaireSettings.leftMarginSetting.setInt(course, index, leftMargin);
        PaperQuestionnaireSettings.rightMarginSetting.setInt(course, index, rightMargin);
        PaperQuestionnaireSettings.bottomMarginSetting.setInt(course, index, bottomMargin);
        PaperQuestionnaireSettings.pageFontSetting.setInt(course, index, pageFontSize);
        PaperQuestionnaireSettings.groupFontSetting.setInt(course, index, groupFontSize);
        PaperQuestionnaireSettings.nameFontSetting.setInt(course, index, nameFontSize);
        PaperQuestionnaireSettings.keyFontSetting.setInt(course, index, keyFontSize);
        PaperQuestionnaireSettings.codeFontSetting.setInt(course, index, codeFontSize);
        PaperQuestionnaireSettings.boxFontSetting.setInt(course, index, boxFontSize);
        PaperQuestionnaireSettings.markerFontSetting.setInt(course, index, markerFontSize);
        PaperQuestionnaireSettings.typeFontSetting.setInt(course, index, typeFontSize);
        PaperQuestionnaireSettings.regionFontSetting.setInt(course, index, regionFontSize);
        PaperQuestionnaireSettings.flagFontSetting.setInt(course, index, flagFontSize);
        // nun die sprachabhängigen Werte übertragen
        for (Language language : languages) {
            if (type == QuestionnaireKind.NORMAL) {
                saveStringSetting(PaperQuestionnaireSettings.headerSetting, headerTexts, course, language, index);
            } else {
                saveStringSetting(PaperQuestionnaireSettings.genericHeaderSetting, headerTexts, course, language, index);
            }
            saveTextSetting(PaperQuestionnaireSettings.dateQuestionTextSetting, dateQuestionTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.dateQuestionMinTextSetting, dateMinTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.dateQuestionMaxTextSetting, dateMaxTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.dateQuestionMinMaxTextSetting, dateMinMaxTexts, course, language, index);
            saveStringSetting(PaperQuestionnaireSettings.footerSetting, footerTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.multipleSelectionTextSetting, multipleSelectionTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.numberQuestionTextSetting, numberQuestionTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.numberRowLabelSetting, numberRowLabels, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.handwrittenNumberNoFormatTextSetting, numberRecoTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.handwrittenNumberFormatTextSetting, numberRecoFormatTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.wildcardTextSetting, freetextSpecialTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.publicFreetextTextSetting, freetextPublicTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.pageNumberTextSetting, pageCountTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.lecturerChoiceTextSetting, lecturerChoiceTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.tutorChoiceTextSetting, tutorChoiceTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.singleTutorTextSetting, tutorTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.freetextMarksInstructionTextSetting, freetextMarkInstructionTexts, course, language, index);

            saveTextSetting(PaperQuestionnaireSettings.rankingAllTextSetting, gradeTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.rankingExactTextSetting, hintTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.rankingMinTextSetting, labelTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.rankingOnlyOneTextSetting, noteTexts, course, language, index);
            saveTextSetting(PaperQuestionnaireSettings.rankingRangeTextSetting, commentTexts, course, language, index);
        }
        for (Language language : previousLanguages) {
            if (type == QuestionnaireKind.NORMAL) {
                PaperQuestionnaireSettings.headerSetting.setValue(course, language, index, null);
            } else {
                PaperQuestionnaireSettings.genericHeaderSetting.setValue(course, language, index, null);
            }
            PaperQuestionnaireSettings.footerSetting.setValue(course, language, index, null);
            PaperQuestionnaireSettings.multipleSelectionTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.dateQuestionTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.dateQuestionMinTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.dateQuestionMaxTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.dateQuestionMinMaxTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.numberQuestionTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.numberRowLabelSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.handwrittenNumberNoFormatTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.handwrittenNumberFormatTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.wildcardTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.publicFreetextTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.pageNumberTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.lecturerChoiceTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.tutorChoiceTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.singleTutorTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.freetextMarksInstructionTextSetting.setText(course, language, index, null);

            PaperQuestionnaireSettings.rankingAllTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.rankingExactTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.rankingMinTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.rankingOnlyOneTextSetting.setText(course, language, index, null);
            PaperQuestionnaireSettings.rankingRangeTextSetting.setText(course, language, index, null);
        }
        for (Language language : languages) {
            saveTextSetting(PaperQuestionnaireSettings.closingTextSetting, extroTexts, course, language, index);
        }
        for (Language language : previousLanguages) {
            PaperQuestionnaireSettings.closingTextSetting.setText(course, language, index, null);
        }
        PaperQuestionnaireSettings.closingFontSizeSetting.setInt(course, index, extroFontSize);
    }

    /**
     * A null title means "no logo": the entries are set to null and the stored logo is removed. A
     * title with a null File writes nothing and leaves the stored logo alone, since files are
     * loaded only when getLogoFor asks for them. That is why duplicate calls getLogoFor before it
     * copies.
     */
    private void saveLogoFile(Evaluation course, int index, Language language) {
        final String title = introLogoTitles.get(language);
        if (title != null) {
            final File logo = introLogoFiles.get(language);
            if (logo != null) {
                PaperQuestionnaireSettings.leftLogoSetting.store(course, language, index, logo, title, introLogoDescriptions.get(language));
            }
        } else {
            introLogoTitles.put(language, null);
            introLogoDescriptions.put(language, null);
            introLogoFiles.put(language, null);
            PaperQuestionnaireSettings.leftLogoSetting.remove(course, index, language);
        }
    }

    /**
     * Same rules as saveLogoFile, for the back logo maps and rightLogoSetting.
     */
    private void saveBackLogoFile(Evaluation course, int index, Language language) {
        final String title = backLogoTitles.get(language);
        if (title != null) {
            final File logo = backLogoFiles.get(language);
            if (logo != null) {
                PaperQuestionnaireSettings.rightLogoSetting.store(course, language, index, logo, title, backLogoDescriptions.get(language));
            }
        } else {
            backLogoTitles.put(language, null);
            backLogoDescriptions.put(language, null);
            backLogoFiles.put(language, null);
            PaperQuestionnaireSettings.rightLogoSetting.remove(course, index, language);
        }
    }

    private void saveStringSetting(Setting2 setting, Map<Language, String> stringMap, Evaluation course, Language language, int index) {
        final String value = resolveStringSetting(setting, stringMap, course, language);
        setting.writeValue(course, language, index, value);
    }

    /**
     * A missing key gives the setting's default text for the evaluation and language. A present
     * key, even with a null value, gives the normalized stored text. Getters use the same rule, so
     * what is shown and what is saved match.
     */
    private String resolveStringSetting(Setting2 setting, Map<Language, String> stringMap, Evaluation videoMercator, Language language) {
        final String idValue;
        if (!stringMap.containsKey(language)) {
            idValue = setting.getDefaultText(videoMercator, language);
        } else {
            idValue = Stuff.normalizeText(stringMap.get(language));
        }
        return idValue;
    }

    private void saveTextSetting(Setting2 option, Map<Language, String> values, Evaluation course, Language language, int index) {
        option.writeValue(course, language, index, resolveTextSetting(option, values, course, language));
    }

    /**
     * Same rule as resolveStringSetting, used by the text getters and by saveTextSetting.
     */
    private String resolveTextSetting(Setting2 option, Map<Language, String> textValues, Evaluation course, Language language) {
        final String newValue;
        if (!textValues.containsKey(language)) {
            newValue = option.getDefaultText(course, language);
        } else {
            newValue = Stuff.normalizeText(textValues.get(language));
        }
        return newValue;
    }

    /**
     * Returns quietly when something still refers to the ID. close comes before getIndex, so
     * getIndex reloads and finds the current row by ID before that row is deleted. The final
     * reload re-reads every unmodified cached instance after the deletion.
     */
    public void delete() {
        if (settingId == null) {
            logger.log(Level.SEVERE, "Trying to delete null");
            return;
        }
        if (!isDeletable()) return;
        close(); // clean up all loaded data
        PaperQuestionnaireSettings.getInstance().deleteIndex(course, getIndex());
        cache.remove(settingId);
        settingId = null;
        reloadAllCached(); // brute, but ok
    }

    public boolean isDeletable() {
        return getDeleteBlockReason() == null;
    }

    /**
     * Five lookups, each limited to one row, are checked in order, and the first table that refers
     * to the ID gives the message. The two catalog checks share one message. Null means nothing
     * refers to the setting and delete may go ahead.
     */
    public String getDeleteBlockReason() {
        ensureLoaded(); // id must be loaded before deletability check
        final Database theDatabase = Initializer.getDatabase();
        final SqlDialect dialect = Initializer.getDialect();
        try (AbstractQuery veCheck = theDatabase.prepare(dialect.limitOne("SELECT id FROM veranstaltung WHERE pqsid=?"))) {
            veCheck.setIntParam(1, settingId);
            if (veCheck.executeQuery().next()) {
                return "Diese Papierfragebogeneinstellung ist mindestens einer Veranstaltung zugeordnet.";
            }
        }
        try (AbstractQuery tyCheck = theDatabase.prepare(dialect.limitOne("SELECT id FROM vatyp WHERE pqsid=?"))) {
            tyCheck.setIntParam(1, settingId);
            if (tyCheck.executeQuery().next()) {
                return "Diese Papierfragebogeneinstellung ist Standard für mindestens einen Veranstaltungstypen.";
            }
        }
        try (AbstractQuery fkCheck = theDatabase.prepare(dialect.limitOne("SELECT id FROM fragenkatalog WHERE pqsid=?"))) {
            fkCheck.setIntParam(1, settingId);
            if (fkCheck.executeQuery().next()) {
                return "Diese Papierfragebogeneinstellung ist Standard für mindestens einen Fragenkatalog.";
            }
        }
        try (AbstractQuery lcCheck = theDatabase.prepare(dialect.limitOne("SELECT pqsid FROM linkedcatalogs WHERE pqsid=?"))) {
            lcCheck.setIntParam(1, settingId);
            if (lcCheck.executeQuery().next()) {
                return "Diese Papierfragebogeneinstellung ist Standard für mindestens einen Fragenkatalog.";
            }
        }
        try (AbstractQuery eaCheck = theDatabase.prepare(dialect.limitOne("SELECT id FROM evaluation WHERE defaultpqsid=?"))) {
            eaCheck.setIntParam(1, settingId);
            if (eaCheck.executeQuery().next()) {
                return "Diese Papierfragebogeneinstellung ist Standard für diese Evaluation.";
            }
        }

        return null;
    }

    /**
     * Dupliziert diese Einstellung in die angegebene Evaluation.
     *
     * @param evaluation      Ziel der Kopie
     * @param defaultNameMask Namensmuster, {0} steht für den bisherigen Namen
     * @return die Kopie oder null, wenn sie nicht angelegt werden konnte
     */
    public PaperSettings2 duplicate(final Evaluation evaluation, String defaultNameMask) {
        // datenintegritäten kontrollieren...
        progressReporter.fireProgress(-1, "Papierfragebogeneinstellung duplizieren", "Datenintegrität prüfen.");
        ensureLoaded();
        // neuen Namen erzeugen
        progressReporter.fireProgress(-1, "Papierfragebogeneinstellung duplizieren", "Neuen Einstellungsnamen genrieren.");
        // The mask's {0} receives the current name, so "{0}" with "Standard" gives "Standard".
        // While that name is taken by a setting of the same kind in the target, the counter
        // message builds the next candidate from the base, with counts 2, 3 and so on.
        final String base = MessageFormat.format(defaultNameMask, name);
        String proposed = base;
        int duplicateCount = 2;
        while (hasDuplicateName(proposed, evaluation, type, null)) {
            proposed = Messages.getString("generic.copy.counter", base, duplicateCount++);
        }
        final String newName = proposed;
        // neu erzeugen...
        progressReporter.fireProgress(-1, "Papierfragebogeneinstellung duplizieren", "Neue Papierfragebogeneinstellung erzeugen.");
        // create gives the copy its own ID and slot with the same kind and languages. Its default
        // or generic values are then overwritten by saveTo below.
        final PaperSettings2 newSetting = create(evaluation, newName, type, languages);
        if (newSetting == null) return null;
        // Logos ggf. erzwingen, damit sie mit übertragen werden
        if (isLanguageSpecific()) {
            for (Language language : languages) {
                getLogoFor(language, true);
                getLogoFor(language, false);
            }
        } else {
            getLogoFor(Language.getDefaultLanguage(), true);
            getLogoFor(Language.getDefaultLanguage(), false);
        }
        progressReporter.fireProgress(-1, "Papierfragebogeneinstellung duplizieren", "Neuen Papierfragebogeneinstellung speichern.");
        // daten rüberkopieren
        saveTo(evaluation, newSetting.index);
        progressReporter.fireProgress(-1, "Papierfragebogeneinstellung duplizieren", "Neuen Papierfragebogeneinstellung laden.");
        // neuen namen draufsetzen
        PaperQuestionnaireSettings.nameSetting.setString(evaluation, newSetting.index, newName);
        newSetting.close(); // lazy reload
        return newSetting;
    }

    public Integer getSettingId() {
        return settingId;
    }

    /**
     * Gibt den Profilnamen zurück.
     *
     * @return Name
     */
    public String getName10() {
        ensureLoaded();
        return name;
    }

    public void setName(final String name) {
        ensureLoaded();
        this.name = name;
        markModified();
    }

    @Nullable
    private LogoEntry getLogoFor(final Language language, boolean front) {
        ensureLoaded();
        final Language effectiveLanguage = resolveLanguage(language, isLanguageSpecific());
        HashMap<Language, String> titles = front ? introLogoTitles : backLogoTitles;
        HashMap<Language, String> descriptions = front ? introLogoDescriptions : backLogoDescriptions;
        HashMap<Language, File> files = front ? introLogoFiles : backLogoFiles;
        if ((front ? introLogoTitles.get(effectiveLanguage) : backLogoTitles.get(effectiveLanguage)) == null) return null; // no logo
        File logoFile = files.get(effectiveLanguage);
        if (logoFile == null) {
            if (front) {
                logoFile = PaperQuestionnaireSettings.leftLogoSetting.getFile(course, effectiveLanguage, index);
            } else {
                logoFile = PaperQuestionnaireSettings.rightLogoSetting.getFile(course, effectiveLanguage, index);
            }
            if (logoFile == null) return null;
            files.put(effectiveLanguage, logoFile);
        }
        return new LogoEntry(this, logoFile, titles.get(effectiveLanguage),
                descriptions.get(effectiveLanguage), effectiveLanguage, front);
    }

    /**
     * Keeps the current logo mode. setLogoWithMode also switches the mode to the flag given.
     */
    public LogoEntry setLogo(Language language, File file, String title, String description) {
        return setLogoWithMode(language, file, title, description, isLanguageSpecific());
    }

    public LogoEntry setBackLogo(Language language, File file, String title, String description) {
        return setBackLogoWithMode(language, file, title, description, isLanguageSpecific());
    }

    public LogoEntry setLogoWithMode(Language language, File file, String title, String description, boolean isLanguageSpecific) {
        return storeLogo(language, file, title, description, isLanguageSpecific, introLogoTitles, introLogoFiles, introLogoDescriptions, true);
    }

    public LogoEntry setBackLogoWithMode(Language language, File file, String title, String description, boolean isLanguageSpecific) {
        return storeLogo(language, file, title, description, isLanguageSpecific, backLogoTitles, backLogoFiles, backLogoDescriptions, false);
    }

    /**
     * Both logo sides share this method. A null title passed here makes the next saveLogoFile or
     * saveBackLogoFile remove the stored logo.
     */
    private LogoEntry storeLogo(Language language, File file, String title, String description, boolean isLanguageSpecific, HashMap<Language, String> titles, HashMap<Language, File> files, HashMap<Language, String> descriptions, boolean front) {
        ensureLoaded();
        final Language effectiveLanguage = resolveLanguage(language, isLanguageSpecific);
        files.put(effectiveLanguage, file);
        titles.put(effectiveLanguage, title);
        descriptions.put(effectiveLanguage, description);
        markModified(); // for logo
        return new LogoEntry(this, file, title, description, effectiveLanguage, front);
    }

    public void clearLogo(Language language, boolean isLanguageSpecific) {
        clearLogoEntry(language, isLanguageSpecific, introLogoTitles, introLogoFiles, introLogoDescriptions);
    }

    public void clearBackLogo(Language language, boolean isLanguageSpecific) {
        clearLogoEntry(language, isLanguageSpecific, backLogoTitles, backLogoFiles, backLogoDescriptions);
    }

    /**
     * Puts null instead of removing the keys. getLogoFor then reports no logo, and saveTo removes
     * the stored one.
     */
    private void clearLogoEntry(Language language, boolean isLanguageSpecific, HashMap<Language, String> titles, HashMap<Language, File> files, HashMap<Language, String> descriptions) {
        ensureLoaded();
        final Language effectiveLanguage = resolveLanguage(language, isLanguageSpecific);
        files.put(effectiveLanguage, null);
        titles.put(effectiveLanguage, null);
        descriptions.put(effectiveLanguage, null);
        markModified(); // for logo
    }

    /**
     * Also sets the setting's logo mode, which loads the instance and marks it MODIFIED. In shared
     * mode any language maps to the default language: asking for English gives the default
     * language.
     */
    public Language resolveLanguage(final Language language, boolean isLanguageSpecific) {
        setLanguageSpecific(isLanguageSpecific);
        final Language effectiveLanguage;
        if (isLanguageSpecific) {
            effectiveLanguage = language;
        } else {
            effectiveLanguage = Language.getDefaultLanguage();
        }
        return effectiveLanguage;
    }

    public void setLanguageSpecific(boolean languageSpecific) {
        ensureLoaded();
        this.languageSpecific = languageSpecific;
        markModified();
    }

    /**
     * A language with no map entry gets the intro setting's default text for the evaluation.
     */
    public String getIntro(final Language language) {
        ensureLoaded();
        return resolveStringSetting(PaperQuestionnaireSettings.introSetting, introTexts, course, language);
    }

    public void setIntro(final Language language, final String text) {
        ensureLoaded();
        introTexts.put(language, text);
        markModified();
    }

    public int getIntroFontSize() {
        ensureLoaded();
        return introFontSize;
    }

    public void setIntroFontSize(int introFontSize) {
        ensureLoaded();
        this.introFontSize = introFontSize;
        markModified();
    }

    /** Same as {@link #getHeading(Language)}: the title format, with its special variables. */
    public String getLanguageSetting(final Language language) {
        return getHeading(language);
    }

    public String getHeading(final Language language) {
        ensureLoaded();
        return resolveStringSetting(PaperQuestionnaireSettings.headingSetting, headingTexts, course, language);
    }

    public void setHeading(final Language language, final String text) {
        ensureLoaded();
        headingTexts.put(language, text);
        markModified();
    }

    public TextAlignment getHeadingAlignment() {
        ensureLoaded();
        return headingAlignment;
    }

    public void setHeadingFontSize(int headingFontSize) {
        ensureLoaded();
        this.headingFontSize = headingFontSize;
        markModified();
    }

    public int getHeadingFontSize() {
        ensureLoaded();
        return headingFontSize;
    }

    public void setHeadingAlignment(TextAlignment headingAlignment) {
        ensureLoaded();
        this.headingAlignment = headingAlignment;
        markModified();
    }

    public String getHeader(final Language language) {
        ensureLoaded();
        return resolveStringSetting(PaperQuestionnaireSettings.headerSetting, headerTexts, course, language);
    }

    public void setHeader(final Language language, final String text) {
        ensureLoaded();
        headerTexts.put(language, text);
        markModified();
    }

    public String getFooter(final Language language) {
        ensureLoaded();
        return resolveStringSetting(PaperQuestionnaireSettings.footerSetting, footerTexts, course, language);
    }

    public void setFooter(final Language language, final String text) {
        ensureLoaded();
        footerTexts.put(language, text);
        markModified();
    }

    /**
     * Outside extended mode this returns 1 whatever is stored.
     */
    public int getPageCount() {
        ensureLoaded();
        if (!Initializer.isExtendedMode())
            return 1;
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        ensureLoaded();
        this.pageCount = pageCount;
        markModified();
    }

    public void setTopMargin(int topMargin) {
        ensureLoaded();
        this.topMargin = topMargin;
        markModified();
    }

    public void setTopSpacing(int topSpacing) {
        ensureLoaded();
        this.topSpacing = topSpacing;
        markModified();
    }

    public void setTopOffset(int topOffset) {
        ensureLoaded();
        this.topOffset = topOffset;
        markModified();
    }

    public void setLeftMargin(int leftMargin) {
        ensureLoaded();
        this.leftMargin = leftMargin;
        markModified();
    }

    public void setRightMargin(int rightMargin) {
        ensureLoaded();
        this.rightMargin = rightMargin;
        markModified();
    }

    public void setBottomMargin(int bottomMargin) {
        ensureLoaded();
        this.bottomMargin = bottomMargin;
        markModified();
    }

    public int getPageFont() {
        ensureLoaded();
        return pageFontSize;
    }

    public int getGroupFont() {
        ensureLoaded();
        return groupFontSize;
    }

    public int getNameFont() {
        ensureLoaded();
        return nameFontSize;
    }

    public int getKeyFont() {
        ensureLoaded();
        return keyFontSize;
    }

    public int getCodeFont() {
        ensureLoaded();
        return codeFontSize;
    }

    public int getBoxFont() {
        ensureLoaded();
        return boxFontSize;
    }

    public int getMarkerFont() {
        ensureLoaded();
        return markerFontSize;
    }

    public int getTypeFont() {
        ensureLoaded();
        return typeFontSize;
    }

    public int getRegionFont() {
        ensureLoaded();
        return regionFontSize;
    }

    public int getFlagFont() {
        ensureLoaded();
        return flagFontSize;
    }

    /**
     * Saves the values changed since the last load or save, as {@link #isClosed()} does.
     */
    public void apply() {
        isClosed();
    }

    public int getHeaderFooterFontSize() {
        ensureLoaded();
        return headerFooterFontSize;
    }

    public void setHeaderFooterFontSize(int fontSize) {
        ensureLoaded();
        this.headerFooterFontSize = fontSize;
        markModified();
    }

    public int getCatalogHeadingSize() {
        ensureLoaded();
        return catalogHeadingSize;
    }

    public void setCatalogHeadingSize(int fontSize) {
        ensureLoaded();
        this.catalogHeadingSize = fontSize;
        markModified();
    }

    public int getSubheadingSize() {
        ensureLoaded();
        return subheadingSize;
    }

    public void setSubheadingSize(int fontSize) {
        ensureLoaded();
        this.subheadingSize = fontSize;
        markModified();
    }

    public int getScaledHeadFootFontSize() {
        ensureLoaded();
        return scaledHeadFootFontSize;
    }

    public void setScaledHeadFootFontSize(int scaledHeadFootFontSize) {
        ensureLoaded();
        this.scaledHeadFootFontSize = scaledHeadFootFontSize;
        markModified();
    }

    public int getExplanationFontSize() {
        ensureLoaded();
        return explanationFontSize;
    }

    public void setExplanationFontSize(int explanationFontSize) {
        ensureLoaded();
        this.explanationFontSize = explanationFontSize;
        markModified();
    }

    public int getNormalFontSize() {
        ensureLoaded();
        return normalFontSize;
    }

    public void setNormalFontSize(int normalFontSize) {
        ensureLoaded();
        this.normalFontSize = normalFontSize;
        markModified();
    }

    public int getNumberPatternFontSize() {
        ensureLoaded();
        return numberPatternFontSize;
    }

    public void setNumberPatternFontSize(int numberPatternFontSize) {
        ensureLoaded();
        this.numberPatternFontSize = numberPatternFontSize;
        markModified();
    }

    public boolean isPrintBorders() {
        ensureLoaded();
        return printBorders;
    }

    public void setPrintBorders(boolean printBorders) {
        ensureLoaded();
        this.printBorders = printBorders;
        markModified();
    }

    public boolean isDashOtherAnswers() {
        ensureLoaded();
        return dashOtherAnswers;
    }

    public void setDashOtherAnswers(boolean useDashedLines) {
        ensureLoaded();
        this.dashOtherAnswers = useDashedLines;
        markModified();
    }

    public TextAlignment getQuestionAlignment() {
        ensureLoaded();
        return questionAlignment;
    }

    public void setQuestionAlignment(TextAlignment questionAlignment) {
        ensureLoaded();
        this.questionAlignment = questionAlignment;
        markModified();
    }

    public int getColumnDividerPosition() {
        ensureLoaded();
        return columnDividerPosition;
    }

    public void setColumnDividerPosition(int position) {
        ensureLoaded();
        this.columnDividerPosition = position;
        markModified();
    }

    /**
     * The text printed above the answer grid of a multiple choice question: the multiple selection
     * hint.
     */
    public String getMultipleChoiceHeader(final Language language) {
        return getMultipleSelectionText(language);
    }

    /**
     * Text getters load first and then resolve through resolveTextSetting, so a language added
     * after load reads the default text until a value is set.
     */
    public String getMultipleSelectionText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.multipleSelectionTextSetting, multipleSelectionTexts, course, language);
    }

    /**
     * Text setters store the raw text, and normalizeText is applied only when it is read back or
     * saved. Putting null still creates a key, so the default text is no longer used for that
     * language.
     */
    public void setMultipleSelectionText(final Language language, final String text) {
        ensureLoaded();
        multipleSelectionTexts.put(language, text);
        markModified();
    }

    public String getDateQuestionText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.dateQuestionTextSetting, dateQuestionTexts, course, language);
    }

    public void setDateQuestionText(final Language language, final String text) {
        ensureLoaded();
        dateQuestionTexts.put(language, text);
        markModified();
    }

    public String getDateMinText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.dateQuestionMinTextSetting, dateMinTexts, course, language);
    }

    public void setDateMinText(final Language language, final String text) {
        ensureLoaded();
        dateMinTexts.put(language, text);
        markModified();
    }

    public String getDateMaxText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.dateQuestionMaxTextSetting, dateMaxTexts, course, language);
    }

    public void setDateMaxText(final Language language, final String text) {
        ensureLoaded();
        dateMaxTexts.put(language, text);
        markModified();
    }

    public String getDateMinMaxText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.dateQuestionMinMaxTextSetting, dateMinMaxTexts, course, language);
    }

    public void setDateMinMaxText(final Language language, final String text) {
        ensureLoaded();
        dateMinMaxTexts.put(language, text);
        markModified();
    }

    public String getNumberQuestionText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.numberQuestionTextSetting, numberQuestionTexts, course, language);
    }

    public void setNumberQuestionText(final Language language, final String text) {
        ensureLoaded();
        numberQuestionTexts.put(language, text);
        markModified();
    }

    public String getNumberRowLabels(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.numberRowLabelSetting, numberRowLabels, course, language);
    }

    public void setNumberRowLabels(final Language language, final String text) {
        ensureLoaded();
        numberRowLabels.put(language, text);
        markModified();
    }

    public String getNumberRecoText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.handwrittenNumberNoFormatTextSetting, numberRecoTexts, course, language);
    }

    public void setNumberRecoText(final Language language, final String text) {
        ensureLoaded();
        numberRecoTexts.put(language, text);
        markModified();
    }

    public String getGradeText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.rankingAllTextSetting, gradeTexts, course, language);
    }

    public void setGradeText(final Language language, final String text) {
        ensureLoaded();
        gradeTexts.put(language, text);
        markModified();
    }

    public String getHintText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.rankingExactTextSetting, hintTexts, course, language);
    }

    public void setHintText(final Language language, final String text) {
        ensureLoaded();
        hintTexts.put(language, text);
        markModified();
    }

    public String getLabelText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.rankingMinTextSetting, labelTexts, course, language);
    }

    public void setLabelText(final Language language, final String text) {
        ensureLoaded();
        labelTexts.put(language, text);
        markModified();
    }

    public String getNoteText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.rankingOnlyOneTextSetting, noteTexts, course, language);
    }

    public void setNoteText(final Language language, final String text) {
        ensureLoaded();
        noteTexts.put(language, text);
        markModified();
    }

    public String getCommentText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.rankingRangeTextSetting, commentTexts, course, language);
    }

    public void setCommentText(final Language language, final String text) {
        ensureLoaded();
        commentTexts.put(language, text);
        markModified();
    }

    public String getNumberRecoFormatText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.handwrittenNumberFormatTextSetting, numberRecoFormatTexts, course, language);
    }

    public void setNumberRecoFormatText(final Language language, final String text) {
        ensureLoaded();
        numberRecoFormatTexts.put(language, text);
        markModified();
    }

    public String getFreetextSpecialText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.wildcardTextSetting, freetextSpecialTexts, course, language);
    }

    public void setFreetextSpecialText(final Language language, final String text) {
        ensureLoaded();
        freetextSpecialTexts.put(language, text);
        markModified();
    }

    public String getFreetextPublicText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.publicFreetextTextSetting, freetextPublicTexts, course, language);
    }

    public void setFreetextPublicText(final Language language, final String text) {
        ensureLoaded();
        freetextPublicTexts.put(language, text);
        markModified();
    }

    public String getPageCountText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.pageNumberTextSetting, pageCountTexts, course, language);
    }

    public void setPageCountText(final Language language, final String text) {
        ensureLoaded();
        pageCountTexts.put(language, text);
        markModified();
    }

    public String getLecturerChoiceText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.lecturerChoiceTextSetting, lecturerChoiceTexts, course, language);
    }

    public void setLecturerChoiceText(final Language language, final String text) {
        ensureLoaded();
        lecturerChoiceTexts.put(language, text);
        markModified();
    }

    public String getTutorChoiceText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.tutorChoiceTextSetting, tutorChoiceTexts, course, language);
    }

    public void setTutorChoiceText(final Language language, final String text) {
        ensureLoaded();
        tutorChoiceTexts.put(language, text);
        markModified();
    }

    /**
     * These aliases delegate to the loading getters, so they load and resolve defaults the same
     * way.
     */
    public String getLecturerSelectTitle(final Language language) {
        return getLecturerChoiceText(language);
    }

    public String getTutorSelectTitle(final Language language) {
        return getTutorChoiceText(language);
    }

    public String getSingleTutorTitle(final Language language) {
        return getTutorText(language);
    }

    public boolean isDashedLines() {
        return isDashOtherAnswers();
    }

    public String getSectionName() {
        return getName10();
    }

    /** Writes pending changes; isClosed() does the write for MODIFIED instances. */
    public void save() {
        isClosed();
    }

    /** Same as {@link #setIntro(Language, String)}: the instruction printed above the questions. */
    public void setText(final Language language, final String text) {
        setIntro(language, text);
    }

    /** Makes a change visible to the other readers of the evaluation by writing it. */
    public void fireChanged() {
        isClosed();
    }

    /** The column ratio used where the catalog sets none. */
    public int getDefaultDividerPosition() {
        return getColumnDividerPosition();
    }

    /**
     * Same as {@link #getColumnDividerPosition()}: the share of the question column, which a
     * question's own divider overrides; the answer area gets the rest of 100.
     */
    public int getMaxWeight() {
        return getColumnDividerPosition();
    }

    public String getTutorText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.singleTutorTextSetting, tutorTexts, course, language);
    }

    public void setTutorText(final Language language, final String text) {
        ensureLoaded();
        tutorTexts.put(language, text);
        markModified();
    }

    public String getFreetextMarkInstructionText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.freetextMarksInstructionTextSetting, freetextMarkInstructionTexts, course, language);
    }

    public void setFreetextMarkInstructionText(final Language language, final String text) {
        ensureLoaded();
        freetextMarkInstructionTexts.put(language, text);
        markModified();
    }

    public String getExtroText(final Language language) {
        ensureLoaded();
        return resolveTextSetting(PaperQuestionnaireSettings.closingTextSetting, extroTexts, course, language);
    }

    public void setExtroText(final Language language, final String text) {
        ensureLoaded();
        extroTexts.put(language, text);
        markModified();
    }

    public int getExtroFontSize() {
        ensureLoaded();
        return extroFontSize;
    }

    public void setExtroFontSize(int fontSize) {
        ensureLoaded();
        this.extroFontSize = fontSize;
        markModified();
    }

    /**
     * Returns the live list that load created. setLanguages refills that same object, so callers
     * holding it see the change.
     */
    public List<Language> getLanguages() {
        ensureLoaded();
        return languages;
    }

    /**
     * Returns early when the lists are equal. That includes being handed the list getLanguages
     * returned, which the clear below would otherwise empty before addAll copies it. Otherwise the
     * list is refilled in place, and saveTo later clears the texts of any language that was
     * dropped.
     */
    public void setLanguages(List<Language> languages) {
        ensureLoaded();
        if (languages.size() == this.languages.size() && languages.equals(this.languages)) return;
        this.languages.clear();
        this.languages.addAll(languages);
        markModified();
    }

    public boolean isLanguageSpecific() {
        ensureLoaded();
        return languageSpecific;
    }

    /**
     * These getters return the live maps. Changes made through them reach saveTo but do not mark
     * the instance, so isClosed writes them only if some other change marked it.
     */
    public HashMap<Language, String> getIntroTexts() {
        ensureLoaded();
        return introTexts;
    }

    public HashMap<Language, String> getHeadingTexts() {
        ensureLoaded();
        return headingTexts;
    }

    public HashMap<Language, String> getHeaderTexts() {
        ensureLoaded();
        return headerTexts;
    }

    public HashMap<Language, String> getFooterTexts() {
        ensureLoaded();
        return footerTexts;
    }

    public HashMap<Language, String> getMultipleSelectionTexts() {
        ensureLoaded();
        return multipleSelectionTexts;
    }

    public HashMap<Language, String> getNumberQuestionTexts() {
        ensureLoaded();
        return numberQuestionTexts;
    }

    public HashMap<Language, String> getDateQuestionTexts() {
        ensureLoaded();
        return dateQuestionTexts;
    }

    public HashMap<Language, String> getDateMinTexts() {
        ensureLoaded();
        return dateMinTexts;
    }

    public HashMap<Language, String> getDateMaxTexts() {
        ensureLoaded();
        return dateMaxTexts;
    }

    public HashMap<Language, String> getDateMinMaxTexts() {
        ensureLoaded();
        return dateMinMaxTexts;
    }

    public HashMap<Language, String> getNumberRowLabels() {
        ensureLoaded();
        return numberRowLabels;
    }

    public HashMap<Language, String> getNumberRecoTexts() {
        ensureLoaded();
        return numberRecoTexts;
    }

    public HashMap<Language, String> getNumberRecoFormatTexts() {
        ensureLoaded();
        return numberRecoFormatTexts;
    }

    public HashMap<Language, String> getFreetextSpecialTexts() {
        ensureLoaded();
        return freetextSpecialTexts;
    }

    public HashMap<Language, String> getGradeTexts() {
        ensureLoaded();
        return gradeTexts;
    }

    public HashMap<Language, String> getHintTexts() {
        ensureLoaded();
        return hintTexts;
    }

    public HashMap<Language, String> getLabelTexts() {
        ensureLoaded();
        return labelTexts;
    }

    public HashMap<Language, String> getNoteTexts() {
        ensureLoaded();
        return noteTexts;
    }

    public HashMap<Language, String> getCommentTexts() {
        ensureLoaded();
        return commentTexts;
    }

    public HashMap<Language, String> getFreetextPublicTexts() {
        ensureLoaded();
        return freetextPublicTexts;
    }

    public HashMap<Language, String> getPageCountTexts() {
        ensureLoaded();
        return pageCountTexts;
    }

    public HashMap<Language, String> getLecturerChoiceTexts() {
        ensureLoaded();
        return lecturerChoiceTexts;
    }

    public HashMap<Language, String> getTutorChoiceTexts() {
        ensureLoaded();
        return tutorChoiceTexts;
    }

    public HashMap<Language, String> getTutorTexts() {
        ensureLoaded();
        return tutorTexts;
    }

    public HashMap<Language, String> getFreetextMarkInstructionTexts() {
        ensureLoaded();
        return freetextMarkInstructionTexts;
    }

    public HashMap<Language, String> getExtroTexts() {
        ensureLoaded();
        return extroTexts;
    }

    /**
     * Logos count only in per-language mode, and only once at least one language has both logos.
     * With de having both and en lacking the back logo, en is reported. If no language has both,
     * none is reported. The tutor and lecturer texts count only for the normal kind.
     */
    public SortedSet<Language> getMissingLanguages() {
        ensureLoaded();
        final SortedSet<Language> result = new TreeSet<Language>();
        if (languageSpecific) {
            final Set<Language> missingImages = new HashSet<Language>();
            final Set<Language> languagesWithImages = new HashSet<Language>();
            for (Language language : languages) {
                if (getLogoFor(language, true) == null ||
                        getLogoFor(language, false) == null) {
                    missingImages.add(language);
                } else {
                    languagesWithImages.add(language);
                }
            }
            if (!languagesWithImages.isEmpty()) {
                result.addAll(missingImages);
            }
        }
        result.addAll(findLanguagesWithoutText(introTexts, languages, course, PaperQuestionnaireSettings.introSetting));
        result.addAll(findLanguagesWithoutText(headingTexts, languages, course,
                type == QuestionnaireKind.NORMAL ? PaperQuestionnaireSettings.headingSetting : PaperQuestionnaireSettings.genericHeadingSetting));
        result.addAll(findLanguagesWithoutText(headerTexts, languages, course,
                type == QuestionnaireKind.NORMAL ? PaperQuestionnaireSettings.headerSetting : PaperQuestionnaireSettings.genericHeaderSetting));
        result.addAll(findLanguagesWithoutText(footerTexts, languages, course, PaperQuestionnaireSettings.footerSetting));
        result.addAll(findLanguagesWithoutText(multipleSelectionTexts, languages, course, PaperQuestionnaireSettings.multipleSelectionTextSetting));
        result.addAll(findLanguagesWithoutText(dateQuestionTexts, languages, course, PaperQuestionnaireSettings.dateQuestionTextSetting));
        result.addAll(findLanguagesWithoutText(dateMinTexts, languages, course, PaperQuestionnaireSettings.dateQuestionMinTextSetting));
        result.addAll(findLanguagesWithoutText(dateMaxTexts, languages, course, PaperQuestionnaireSettings.dateQuestionMaxTextSetting));
        result.addAll(findLanguagesWithoutText(dateMinMaxTexts, languages, course, PaperQuestionnaireSettings.dateQuestionMinMaxTextSetting));

        result.addAll(findLanguagesWithoutText(numberQuestionTexts, languages, course, PaperQuestionnaireSettings.numberQuestionTextSetting));
        result.addAll(findLanguagesWithoutText(numberRowLabels, languages, course, PaperQuestionnaireSettings.numberRowLabelSetting));
        result.addAll(findLanguagesWithoutText(numberRecoTexts, languages, course, PaperQuestionnaireSettings.handwrittenNumberNoFormatTextSetting));
        result.addAll(findLanguagesWithoutText(numberRecoFormatTexts, languages, course, PaperQuestionnaireSettings.handwrittenNumberFormatTextSetting));
        result.addAll(findLanguagesWithoutText(freetextSpecialTexts, languages, course, PaperQuestionnaireSettings.wildcardTextSetting));
        result.addAll(findLanguagesWithoutText(freetextPublicTexts, languages, course, PaperQuestionnaireSettings.publicFreetextTextSetting));
        result.addAll(findLanguagesWithoutText(pageCountTexts, languages, course, PaperQuestionnaireSettings.pageNumberTextSetting));

        result.addAll(findLanguagesWithoutText(gradeTexts, languages, course, PaperQuestionnaireSettings.rankingAllTextSetting));
        result.addAll(findLanguagesWithoutText(hintTexts, languages, course, PaperQuestionnaireSettings.rankingExactTextSetting));
        result.addAll(findLanguagesWithoutText(labelTexts, languages, course, PaperQuestionnaireSettings.rankingMinTextSetting));
        result.addAll(findLanguagesWithoutText(noteTexts, languages, course, PaperQuestionnaireSettings.rankingOnlyOneTextSetting));
        result.addAll(findLanguagesWithoutText(commentTexts, languages, course, PaperQuestionnaireSettings.rankingRangeTextSetting));
        if (type == QuestionnaireKind.NORMAL) {
            result.addAll(findLanguagesWithoutText(lecturerChoiceTexts, languages, course, PaperQuestionnaireSettings.lecturerChoiceTextSetting));
            result.addAll(findLanguagesWithoutText(tutorChoiceTexts, languages, course, PaperQuestionnaireSettings.tutorChoiceTextSetting));
            result.addAll(findLanguagesWithoutText(tutorTexts, languages, course, PaperQuestionnaireSettings.singleTutorTextSetting));
            result.addAll(findLanguagesWithoutText(freetextMarkInstructionTexts, languages, course, PaperQuestionnaireSettings.freetextMarksInstructionTextSetting));
        }
        result.addAll(findLanguagesWithoutText(extroTexts, languages, course, PaperQuestionnaireSettings.closingTextSetting));
        return result;
    }

    /**
     * Reads the raw map values, not defaults, so a language with no entry counts as empty.
     * Example: languages de, en, fr with only de filled give {en, fr}.
     */
    private static Set<Language> findLanguagesWithoutText(HashMap<Language, String> textMap, Collection<Language> languages, Evaluation course, DefaultableSetting baseSetting) {
        // Settings whose condition does not hold for the evaluation never report missing languages.
        if (!baseSetting.isDefinedFor(course)) return Collections.emptySet();
        Set<Language> empty = new HashSet<Language>();
        Set<Language> filled = new HashSet<Language>();
        for (Language language : languages) {
            if (Stuff.isEmpty(textMap.get(language), true)) {
                empty.add(language);
            } else {
                filled.add(language);
            }
        }
        // a text that is empty in every language counts as unused, not as missing
        if (filled.isEmpty()) return filled;
        return empty;
    }

    /**
     * Loads the instance in order to return its name.
     */
    @Override
    public String toString() {
        return getName10();
    }

    @NonNls
    public String diffWith(PaperSettings2 setting) {
        return diffWith(setting, true);
    }

    /**
     * Returns a short description of the first difference found, or null. The checks run in this
     * order: kind, name if asked, language list (order matters), logo mode, logos, then layout
     * values and texts. Texts are compared after default resolution with equalsCollated. The
     * margins are read from fields directly, which is valid because the getters called before have
     * already loaded both instances.
     */
    @NonNls
    public String diffWith(PaperSettings2 setting, boolean compareNames) {
        if (getType() != setting.getType()) return "Types different";
        if (compareNames && !Messages.equalsCollated(getName10(), setting.getName10()))
            return "Names different";
        if (!getLanguages().equals(setting.getLanguages())) return "Languages different";
        if (isLanguageSpecific() != setting.isLanguageSpecific()) return "Logo per language different";
        final List<Language> languageList;
        // The logos are compared for each language in per-language mode, or once for the default
        // language. Front and back are compared, and the first difference wins.
        if (languageSpecific) {
            languageList = languages;
        } else {
            languageList = Collections.singletonList(Language.getDefaultLanguage());
        }
        for (Language language : languageList) {
            String logoDiff = logoDifference(getLogoFor(language, true), setting.getLogoFor(language, true), language);
            if (logoDiff == null) logoDiff = logoDifference(getLogoFor(language, false), setting.getLogoFor(language, false), language);
            if (logoDiff != null) return logoDiff;
        }
        if (getIntroFontSize() != setting.getIntroFontSize()) return "Intro font size different";
        if (getHeadingFontSize() != setting.getHeadingFontSize())
            return "Heading font size different";
        if (getHeadingAlignment() != setting.getHeadingAlignment())
            return "Heading alignment different";
        for (Language language : languages) {
            if (!Messages.equalsCollated(getIntro(language), setting.getIntro(language)))
                return "Intro for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getHeading(language), setting.getHeading(language)))
                return "Heading for language " + language.getTwoLetterCode() + " different";
        }
        if (isPrintBorders() != setting.isPrintBorders()) return "Print borders different";
        if (isNoBordersBelowMc() != setting.isNoBordersBelowMc()) return "No borders below MC different";
        if (isDashOtherAnswers() != setting.isDashOtherAnswers()) return "Dash other answers different";
        if (getQuestionAlignment() != setting.getQuestionAlignment()) return "Question alignment different";
        if (getBoeppelPadding() != setting.getBoeppelPadding()) return "Böppel padding different";
        if (!getMarkingSize().equals(setting.getMarkingSize())) return "MarkingSize different";
        if (getColumnDividerPosition() != setting.getColumnDividerPosition())
            return "Column divider position different";

        if (getHeaderFooterFontSize() != setting.getHeaderFooterFontSize())
            return "Header/footer font size different";
        if (getCatalogHeadingSize() != setting.getCatalogHeadingSize())
            return "Catalog heading different";
        if (getSubheadingSize() != setting.getSubheadingSize())
            return "Subheading different";
        if (getScaledHeadFootFontSize() != setting.getScaledHeadFootFontSize())
            return "Scaled head/foot font size different";
        if (getExplanationFontSize() != setting.getExplanationFontSize())
            return "Explanation font size different";
        if (getNormalFontSize() != setting.getNormalFontSize())
            return "Normal font size different";
        if (getNumberPatternFontSize() != setting.getNumberPatternFontSize())
            return "Number pattern font size different";

        for (Language language : languages) {
            if (!Messages.equalsCollated(getHeader(language), setting.getHeader(language)))
                return "Header for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getFooter(language), setting.getFooter(language)))
                return "Footer for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getDateQuestionText(language), setting.getDateQuestionText(language)))
                return "Date question text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getDateMinText(language), setting.getDateMinText(language)))
                return "Date question min text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getDateMaxText(language), setting.getDateMaxText(language)))
                return "Date question max text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getDateMinMaxText(language), setting.getDateMinMaxText(language)))
                return "Date question minmax text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getMultipleSelectionText(language), setting.getMultipleSelectionText(language)))
                return "Multiple selection possible text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getNumberQuestionText(language), setting.getNumberQuestionText(language)))
                return "Number question text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getNumberRowLabels(language), setting.getNumberRowLabels(language)))
                return "Number question row labels for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getNumberRecoText(language), setting.getNumberRecoText(language)))
                return "Number reco question w/o format text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getNumberRecoFormatText(language), setting.getNumberRecoFormatText(language)))
                return "Number reco question w/ format text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getFreetextPublicText(language), setting.getFreetextPublicText(language)))
                return "Freetext answer public text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getPageCountText(language), setting.getPageCountText(language)))
                return "Page count text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getLecturerChoiceText(language), setting.getLecturerChoiceText(language)))
                return "Choose lecturer text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getTutorChoiceText(language), setting.getTutorChoiceText(language)))
                return "Choose tutor text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getTutorText(language), setting.getTutorText(language)))
                return "Tutor text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getFreetextMarkInstructionText(language), setting.getFreetextMarkInstructionText(language)))
                return "Freetext marks instruction text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getFreetextSpecialText(language), setting.getFreetextSpecialText(language)))
                return "Wildcard text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getGradeText(language), setting.getGradeText(language)))
                return "Ranking all text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getHintText(language), setting.getHintText(language)))
                return "Ranking exact text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getLabelText(language), setting.getLabelText(language)))
                return "Ranking min text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getNoteText(language), setting.getNoteText(language)))
                return "Ranking only one text for language " + language.getTwoLetterCode() + " different";
            if (!Messages.equalsCollated(getCommentText(language), setting.getCommentText(language)))
                return "Ranking range text for language " + language.getTwoLetterCode() + " different";
        }
        if (getExtroFontSize() != setting.getExtroFontSize()) return "Extro font size different";
        if (topMargin != setting.topMargin) return "TopMargin different";
        if (topSpacing != setting.topSpacing) return "TopSpacing different";
        if (topOffset != setting.topOffset) return "TopOffset different";
        if (leftMargin != setting.leftMargin) return "LeftMargin different";
        if (rightMargin != setting.rightMargin) return "RightMargin different";
        if (bottomMargin != setting.bottomMargin) return "BottomMargin different";
        if (getPageFont() != setting.getPageFont()) return "PageFont size different";
        if (getGroupFont() != setting.getGroupFont()) return "GroupFont size different";
        if (getNameFont() != setting.getNameFont()) return "NameFont size different";
        if (getKeyFont() != setting.getKeyFont()) return "KeyFont size different";
        if (getCodeFont() != setting.getCodeFont()) return "CodeFont size different";
        if (getBoxFont() != setting.getBoxFont()) return "BoxFont size different";
        if (getMarkerFont() != setting.getMarkerFont()) return "MarkerFont size different";
        if (getTypeFont() != setting.getTypeFont()) return "TypeFont size different";
        if (getRegionFont() != setting.getRegionFont()) return "RegionFont size different";
        if (getFlagFont() != setting.getFlagFont()) return "FlagFont size different";
        for (Language language : languages) {
            if (!Messages.equalsCollated(getExtroText(language), setting.getExtroText(language)))
                return "Extro for language " + language.getTwoLetterCode() + " different";
        }
        return null;
    }

    /**
     * Reports a difference when exactly one side is null, or when both exist and LogoEntry.equals
     * is false. The first comparison reads as (thisLogo == null) != (otherLogo == null).
     */
    private String logoDifference(final LogoEntry thisLogo, final LogoEntry otherLogo, final Language language) {
        if (thisLogo == null != (otherLogo == null) || (thisLogo != null && !thisLogo.equals(otherLogo)))
            return "Logo for language " + language.getTwoLetterCode() + " different";
        else
            return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PaperSettings2 that = (PaperSettings2) o;

        if (settingId != null ? that.settingId == null || !settingId.equals(that.settingId) :
                that.settingId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return settingId == null ? 0 : settingId.hashCode();
    }

    /**
     * Sort order is non-default settings first, then genericDefault, then default settings. Within
     * a group, names are compared loosely. Default settings of the same group fall through to the
     * name comparison.
     */
    public int compareSettings(@NotNull final PaperSettings2 other) {
        if (this == genericDefault && other.defaultSetting) return -1;
        if (this == genericDefault && !other.defaultSetting) return 1;
        if (!defaultSetting && (other.defaultSetting || other == genericDefault)) return -1;
        if (defaultSetting && (!other.defaultSetting || other == genericDefault)) return 1;
        return Messages.compareLoosely(getName10(), other.getName10());
    }

    /**
     * Draws the next value of sequence "pqsseq" through the SQL dialect. create treats a value
     * below 1 as failure, and getOrLoad treats 0 as failure.
     */
    public static int nextSequenceId() {
        return Initializer.getDialect().nextSequenceValue("pqsseq");
    }

    public int getIndex() {
        ensureLoaded();
        return index;
    }

    /**
     * Loads the instance. listForCourse calls this for each slot, so listing reads every setting
     * of the evaluation.
     */
    public QuestionnaireKind getType() {
        ensureLoaded();
        return type;
    }

    public boolean isGeneric() {
        return getType() == QuestionnaireKind.GENERIC;
    }

    // this does not require ID to be loaded
    public boolean isDefault() {
        // Before the first load, the field is still false.
        return defaultSetting;
    }

    /**
     * The counterpart of this setting in another evaluation: the setting there with the same name
     * and type, or null if it has none.
     */
    public PaperSettings2 forEvaluation(Evaluation evaluation) {
        return findByName(evaluation, getName10(), getType());
    }

    /**
     * The type check applies to the single row the name search returns. If that row is of another
     * kind, the result is null.
     */
    public static PaperSettings2 findByName(Evaluation course, final String name, QuestionnaireKind type) {
        final QueryRow idSearch = DataAccess.findValue(PaperQuestionnaireSettings.nameSetting, course, name);
        if (idSearch == null) return null;
        final int index = idSearch.getIndex();
        if (PaperQuestionnaireSettings.typeSetting.getKind(course, index) == type) {
            return getOrLoad(course, PaperQuestionnaireSettings.idSetting.getInt(course, index), index, null);
        } else {
            return null;
        }
    }

    public boolean isNoBordersBelowMc() {
        ensureLoaded();
        return noBordersBelowMc;
    }

    public void setNoBordersBelowMc(boolean noBordersBelowMc) {
        ensureLoaded();
        this.noBordersBelowMc = noBordersBelowMc;
        markModified();
    }

    public CheckboxClearance getBoeppelPadding() {
        ensureLoaded();
        return boeppelPadding;
    }

    public void setBoeppelPadding(CheckboxClearance boeppelPadding) {
        ensureLoaded();
        this.boeppelPadding = boeppelPadding;
        markModified();
    }

    /**
     * Example: a stored 0 gives 1 here, while hasLineWidth reports false, so callers can tell
     * "unset" from an explicit 1.
     */
    public int getLineWidth() {
        if (lineWidth == 0)
            return 1;
        else
            return lineWidth;
    }

    public boolean hasLineWidth() {
        return lineWidth > 0;
    }

    public void setLineWidth(int lineWidth) {
        ensureLoaded();
        this.lineWidth = lineWidth;
        markModified();
    }

    /**
     * Sets the listener on the static reporter, so it applies to progress from every instance and
     * from the static helpers.
     */
    @Override
    public void setProgressListener(ProgressListener progressListener) {
        progressReporter.setProgressListener(progressListener);
    }

    @Override
    public ProgressListener getProgressListener() {
        return progressReporter.getProgressListener();
    }

    @Nullable
    public LogoEntry getLogo(Language language) {
        return getLogoFor(language, true);
    }

    @Nullable
    public LogoEntry getBackLogo(Language language) {
        return getLogoFor(language, false);
    }

    /**
     * Stellt sicher, dass die Einstellung in der zur angegebenen Evaluation gehörenden Evaluation verfügbar ist und sich von dieser
     * nicht unterscheidet. Eine gleichnamige Einstellung gleichen Typs wird wiederverwendet, wenn sie sich nicht unterscheidet.
     *
     * @param course Ziel
     * @return gefundene oder angelegte gleiche Einstellung
     */
    public PaperSettings2 resolveForCourse(Evaluation course) {
        final QuestionnaireKind type = getType();
        // The lookup and any copy go to the evaluation that the kind's resolve returns for the
        // given evaluation and its area's default evaluation.
        course = type.resolve(course, course.getOwnerArea().getDefaultEvaluation());
        // 1. Unterscheiden sich die Einstellungen?
        PaperSettings2 pqs = findByName(course, getName10(), type);
        // A setting with the same name and kind is reused only if diffWith, names included, finds
        // no difference. Otherwise that setting holds the name, and duplicate with "{0}" gets a
        // counter-suffixed name.
        if (pqs != null && pqs.diffWith(this) == null) return pqs;
        // 2. Einstellung muss angelegt werden
        pqs = duplicate(course, "{0}");
        return pqs;
    }

    /**
     * Codes other than INHERIT are returned as fromCode's canonical code. diffWith compares the
     * result, so INHERIT and NORMAL count as equal.
     */
    public String getMarkingSize() {
        ensureLoaded();
        final TextSizeOption sizeOption = TextSizeOption.fromCode(markingSize);
        if (sizeOption == TextSizeOption.INHERIT) {
            return TextSizeOption.NORMAL.getCode();
        } else {
            return sizeOption.getCode();
        }
    }

    public void setMarkingSize(String markingSize) {
        ensureLoaded();
        this.markingSize = markingSize;
        markModified();
    }

    /**
     * The ID is the key, and it is null after delete.
     */
    @Override
    public Object getKey() {
        return getId();
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return compareSettings((PaperSettings2) o);
    }
}
