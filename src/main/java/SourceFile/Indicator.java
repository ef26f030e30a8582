/*
 * Models an indicator as a database entity stored in the indikator table. Getters call load(),
 * which fills the EvaluationRecord from a row through fillFromRow; getSaveStatement writes the
 * record back. Setters change the record and mark it through setModified2. Four child entities
 * (question mapping, text blocks, translations, value cache) go to the base class through
 * getSecondaryChildren. Language-aware getters treat the indicator's own language as the canonical
 * one and otherwise read a translation. Value calculations are delegated to the indicator's
 * IndicatorType and cached per course, person, time and counts. Static helpers render report text,
 * list missing translations and rescale values between ranges.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Indicator extends DbEntity implements Deletable, Comparable {

    private static final Logger log = Logger.getLogger(Indicator.class.getName());
    /**
     * Database configuration used by getSaveStatement to create the UPDATE query.
     */
    static Database database = Initializer.getDbmsConfig();
    /**
     * Message keys for the default header, footer and body templates; buildTemplate reads the same
     * keys as literals.
     */
    public static final String[] headerKeys = new String[]{"indicator.de.templateheadertext"};
    public static final String[] footerKeys = new String[]{"indicator.de.templatefootertext"};
    public static final String[] templateKeys = new String[]{"indicator.de.templatetext"};
    /**
     * Column values of the loaded row; equals and hashCode go by this record alone.
     */
    EvaluationRecord data = new EvaluationRecord();
    /**
     * Links this indicator to its questions; every method that changes them also clears
     * valueCache, since cached values depend on the question set.
     */
    IndikatorFrageMapping questions = new IndikatorFrageMapping(this);
    private IndikatorAttributes textBlocks = new IndikatorAttributes(this);
    IndikatorI18n translations = new IndikatorI18n(this);
    /**
     * Stores computed values and alternative values keyed by course, person, time, counts and
     * calculation.
     */
    private IndicatorValueCache valueCache = new IndicatorValueCache(this);
    /**
     * Fixed list of child entities handed to the base class through getSecondaryChildren.
     */
    private List<? extends LoadableEntity<Indicator, ?>> childEntities =
            Arrays.asList(questions, textBlocks, translations, valueCache);

    /**
     * Inserts a new record and returns its id, which fromData then looks up through instanceCache.
     */
    private static RecordInserter<Indicator, EvaluationRecord> factory = new IndikatorSequence();

    /**
     * Id-keyed store that getById, loadFromDB2 and fromData all read through.
     */
    static KeyedEntityStore<Integer, Indicator> instanceCache = CacheFactory.create(factory);
    /**
     * Tracks the modified state and carries out deletion through IndikatorDeletion.
     */
    private ChangeTracker lifecycle = new ChangeTracker(new IndikatorDeletion(this));

    public static Indicator getById(int id) {
        return loadFromDB2(id);
    }

    public static Indicator loadFromDB2(Integer id) {
        return instanceCache.find(id);
    }

    /**
     * Inserts the record first and then fetches the new id through the cache, so the caller gets
     * the cached instance for that id.
     */
    public static Indicator fromData(EvaluationRecord data) {
        return loadFromDB2(factory.insert(data));
    }

    /**
     * Same as {@link #fromData(EvaluationRecord)}: stores a new indicator.
     */
    public static Indicator create(EvaluationRecord data) {
        return fromData(data);
    }

    /**
     * Same as {@link #fromData(EvaluationRecord)}.
     */
    public static Indicator evaluationRecordToIndicator(EvaluationRecord data) {
        return fromData(data);
    }

    /**
     * Package-private, so code outside the package obtains indicators only through the static
     * lookups.
     */
    Indicator() {
    }

    /**
     * Gibt diejenigen Sprachen zurück, in denen alle Indikatoren in der Liste definiert bzw. übersetzt sind (ohne Name/Templates!).
     */
    public static List<Language> commonLanguages(List<Indicator> indikatoren) {
        // An empty input list has no languages in common, so the result is empty.
        if (indikatoren.isEmpty()) {
            return Collections.emptyList();
        }
        // Starts from the first indicator's languages and intersects them with each later
        // indicator's. For example, {de, en, fr} and {de, fr} give [de, fr]; the TreeSet keeps the
        // result sorted.
        SortedSet<Language> commonLanguages = new TreeSet<>(indikatoren.get(0).getAllLanguages());
        for (int i = 1; i < indikatoren.size(); i++) {
            SortedSet<Language> languages = indikatoren.get(i).getAllLanguages();
            commonLanguages.retainAll(languages);
        }
        return new ArrayList<>(commonLanguages);
    }

    /**
     * Renders the text of a group that holds a single indicator, using that indicator's stored
     * texts in the given language.
     */
    public static String renderGroupText(EvaluationContext context, IndicatorGroup group, Language language,
                                         DecimalFormat numberFormat, boolean plainText) {
        // A group of several indicators has no single template to fill, so its text is empty.
        if(group.getIndicators().size() > 1) {
            return "";
        }
        IndikatorInfo source = new IndikatorInfo(group.getFirstIndicator(), context, language);
        return renderTemplate(numberFormat, source, plainText);
    }

    /**
     * Renders an indicator's text from its definition in the UI context, always in formatted
     * (non-plain) mode.
     */
    public static String renderIndicatorText(EvaluationContext context, Context2 uiContext, Language language,
                                             DecimalFormat numberFormat) {
        return renderTemplate(numberFormat, new IndikatorDefinition(uiContext, context, language), false);
    }

    /**
     * Fills the header, body and footer templates of the source and joins them. The body template
     * is repeated once per answer entry, with the question text and, if asked for, the answer
     * labels and formatted values.
     */
    @NotNull
    private static String renderTemplate(DecimalFormat numberFormat, IndikatorTextSource source, boolean plainText) {
        // Text computed beforehand wins over every template step.
        String precomputed = source.getPrecomputed();
        if (precomputed != null) {
            return precomputed;
        }
        // Null parts become empty strings, so the placeholder replacements and blank checks below
        // always work on strings.
        String header = Stuff.emptyIfNull(source.getHeader());
        String template = Stuff.emptyIfNull(source.getBody());
        String footer = Stuff.emptyIfNull(source.getFooter());

        List<IndikatorAntwort> frageList = source.getAnswers();
        int questionCount = frageList.size();
        // Checks which answer placeholders the body uses; both may appear together.
        boolean singleLine = Stuff.containsPlaceholder(template, "answers_one_line");
        boolean multiLine = Stuff.containsPlaceholder(template, "answers_multi_line");
        String multiLineText = "";
        // For multi-line answers, the first line that holds only the answers_multi_line
        // placeholder has its format prefix cut off. The prefix is kept in multiLineText and
        // starts every answer line. isFixedStart limits this to that first line.
        if (multiLine) {
            StringBuilder modifiedTemplate = new StringBuilder();
            boolean first = true;
            boolean isFixedStart = false;
            for (String line : template.split("\n")) {
                if (!first) {
                    modifiedTemplate.append("\n");
                }
                if (!isFixedStart && Stuff.findPlaceholders(line).size() == 1 &&
                        Stuff.containsPlaceholder(line, "answers_multi_line")) {
                    multiLineText = PdfDocumentUtils.getFormatPrefix(line);
                    // Removes as many leading characters as the prefix is long, then trims what is
                    // left around the placeholder.
                    modifiedTemplate.append(line.substring(multiLineText.length()).trim());
                    isFixedStart = true;
                } else {
                    modifiedTemplate.append(line);
                }
                first = false;
            }
            template = modifiedTemplate.toString();
        }

        // questioncount is the number of answer entries in the list, not the number of questions
        // linked to the indicator.
        String header_ = Stuff.replacePlaceholder(Stuff.replacePlaceholder(header, "indicatorname", source.getIndicatorName()),
                "questioncount", questionCount);

        StringBuilder body = new StringBuilder();
        for (IndikatorAntwort frage : frageList) {
            // Each entry starts from the same body template, so the replacements do not carry over
            // between entries.
            String questionText = Stuff.replacePlaceholder(template, "questiontext", frage.getQuestionText());
            if (singleLine || multiLine) {
                StringBuilder answerItemsText = new StringBuilder();
                List<String> labels = frage.getLabels();
                List<Double> values = frage.getValues();
                // Labels and values are read by the same index, so the value list must be at least
                // as long as the label list. With labels [Yes, No], values [0.6, 0.4] and format
                // 0.00, one-line output is "Yes (0.60); No (0.40)". Multi-line output puts each
                // item on its own line, after multiLineText.
                for (int i = 0; i < labels.size(); i++) {
                    if (multiLine) {
                        if (i > 0) {
                            answerItemsText.append("\n");
                        }
                        answerItemsText.append(multiLineText);
                    } else {
                        if (i > 0) {
                            answerItemsText.append("; ");
                        }
                    }
                    double value = values.get(i);
                    answerItemsText.append(labels.get(i));
                    answerItemsText.append(" (");
                    answerItemsText.append(numberFormat.format(value));
                    answerItemsText.append(")");
                }

                String key;
                // When both placeholders are present, multi-line output is used and the one-line
                // placeholder is replaced with nothing.
                if (multiLine) {
                    key = "answers_multi_line";
                    if (singleLine) {
                        questionText = Stuff.replacePlaceholder(questionText, "answers_one_line", "");
                    }
                } else {
                    key = "answers_one_line";
                }
                questionText = Stuff.replacePlaceholder(questionText, key, answerItemsText.toString());
            }

            body.append(questionText);
            body.append("\n");
        }
        // Drops the newline after the last entry; with no entries the body stays empty.
        if (body.length() > 0) {
            body.setLength(body.length() - 1);
        }
        String footer_ = Stuff.replacePlaceholder(Stuff.replacePlaceholder(footer, "indicatorname", source.getIndicatorName()),
                "questioncount",
                questionCount);

        // These flags are set before the [br] handling below, so a header or footer that is only
        // [br] still counts as present and gets its separating newline.
        boolean hasHeader = !Stuff.isBlank(header_);
        boolean hasBody = body.length() > 0;
        boolean hasFooter = !Stuff.isBlank(footer_);

        // A header equal to [br] under collated comparison is kept with a leading space in plain
        // text and emptied otherwise.
        if (Messages.equalsCollated(header_, "[br]")) {
            if (plainText) {
                header_ = " " + header_;
            } else {
                header_ = "";
            }
        }
        if (Messages.equalsCollated(footer_, "[br]")) {
            if (plainText) {
                footer_ = " " + footer_;
            } else {
                footer_ = "";
            }
        }

        // Adds a newline only between parts that are present; for example, header H, empty body
        // and footer F give "H\nF".
        String text = header_;
        String body_ = body.toString();
        if (hasBody) {
            if (hasHeader) {
                text += "\n";
            }
            text += body_;
        }
        if (hasFooter) {
            if (hasHeader || hasBody) {
                text += "\n";
            }
            text += footer_;
        }
        return text;
    }

    @NotNull
    public static String buildTemplate(Language language) {
        return joinTemplate(Messages.getString(language, "indicator.de.templateheadertext"),
                Messages.getString(language, "indicator.de.templatetext"),
                Messages.getString(language, "indicator.de.templatefootertext"));
    }

    @NonNls
    public static String joinTemplate(String header, String template, String footer) {
        return Stuff.normalizeText(header + "\n" + footer + "\n" + template, true);
    }

    @Nullable
    public static String missingTranslationReportForQuestions(Collection<Language> languages,
                                                              Collection<Course> courses, boolean plainText) {
        Map<FragenkatalogQuestionCatalog, List<Indicator>> map = new HashMap<>();
        Set<FragenkatalogQuestionCatalog> catalogs = new HashSet<>();
        for (Course course : courses) {
            catalogs.addAll(course.getAllGroups());
        }
        for (FragenkatalogQuestionCatalog catalog : catalogs) {
            map.put(catalog, catalog.getPlacements());
        }
        return missingTranslationReport(languages, map, plainText);
    }

    /**
     * Same as {@link #missingTranslationReport(Collection, Map, boolean)}.
     */
    @Nullable
    public static String missingTranslationReportFor(Collection<Language> languages,
            Map<FragenkatalogQuestionCatalog, List<Indicator>> indicators, boolean plainText) {
        return missingTranslationReport(languages, indicators, plainText);
    }

    @Nullable
    public static String missingTranslationReport(Collection<Language> languages, Map<FragenkatalogQuestionCatalog,
            List<Indicator>> indicators, boolean plainText) {
        Map<Language, List<Indicator>> missing = new HashMap<>();
        Map<Indicator, FragenkatalogQuestionCatalog> indicatorMap = new HashMap<>();
        for (Map.Entry<FragenkatalogQuestionCatalog, List<Indicator>> entry : indicators.entrySet()) {
            FragenkatalogQuestionCatalog frage = entry.getKey();
            for (Indicator indicator : entry.getValue()) {
                SortedSet<Language> incomplete = indicator.getIncompleteLanguages(languages, plainText);
                if (!incomplete.isEmpty()) {
                    for (Language language : incomplete) {
                        // Gives each incomplete language its own list, created on first use.
                        List<Indicator> indicatorsList = missing.computeIfAbsent(language, x -> new ArrayList<>());
                        boolean newEntry = true;
                        // An indicator whose canonical name equals, under collation, one already
                        // listed for this language is skipped. Same-named indicators from
                        // different catalogs therefore appear once, with the first catalog seen.
                        for (Indicator item : indicatorsList) {
                            if (Messages.equalsCollated(item.getName8(Language.CANONICAL_LANGUAGE),
                                    indicator.getName8(Language.CANONICAL_LANGUAGE))) {
                                newEntry = false;
                                break;
                            }
                        }
                        if (newEntry) {
                            indicatorsList.add(indicator);
                            indicatorMap.put(indicator, frage);
                        }
                    }
                }
            }
        }
        if (missing.isEmpty()) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        result.append(HtmlTags.wrapParagraph("Fehlende Übersetzungen von Indikatoren:"));
        // Languages come in HashMap order, so their order in the report is not fixed.
        for (Map.Entry<Language, List<Indicator>> missingEntry : missing.entrySet()) {
            result.append(missingEntry.getKey().getDisplayName());
            result.append(":");
            result.append("<ul>");
            for (Indicator indicator : missingEntry.getValue()) {
                result.append("<li>");
                result.append(HtmlTags.wrapItalic(indicator.getName8(Language.CANONICAL_LANGUAGE)));
                result.append(" in Fragenkatalog ");
                result.append(HtmlTags.wrapItalic(indicatorMap.get(indicator).getName7()));
                result.append("</li>");
            }
            result.append("</ul>");
        }
        return result.toString();
    }

    /**
     * A null comparison value never matches; otherwise the absolute tolerance is 0.00001, so 0.1
     * and 0.100001 count as equal.
     */
    public static boolean approxEquals(double value, Double another) {
        return another != null && Math.abs(value - another) < 0.00001;
    }

    /**
     * Maps a fraction onto the range: 0.5 with lower 1 and upper 5 gives 4 * 0.5 + 1 = 3.0. Null
     * passes through.
     */
    public static Double denormalize(Double value, int lower, int upper) {
        if (value == null) {
            return null;
        }
        return (upper - lower) * value + lower;
    }

    /**
     * Turns a fractional length into a length on the range: 0.25 over 1..5 gives 1.0. The span is
     * taken as absolute, so reversed bounds give the same result.
     */
    public static Double scaleLength(Double value, int lower, int upper) {
        if (value == null) {
            return null;
        }
        return value * Math.abs(upper - lower);
    }

    /**
     * Inverse of denormalize: 3.0 over 1..5 gives (3 - 1) / 4 = 0.5. The division is done in
     * double, so equal bounds give infinity or NaN instead of throwing.
     */
    public static Double normalize(Double value, int lower, int upper) {
        if (value == null) {
            return null;
        }
        return (value - lower) / (upper - lower);
    }

    /**
     * Inverse of scaleLength: 1.0 over 1..5 gives 0.25.
     */
    public static Double scaleDownLength(Double value, int lower, int upper) {
        if (value == null) {
            return null;
        }
        return value / Math.abs(upper - lower);
    }

    @Override
    List<? extends LoadableEntity<Indicator, ?>> getSecondaryChildren() {
        return childEntities;
    }

    @Override
    protected String getTableName() {
        return "indikator";
    }

    public Integer getId() {
        return data.id;
    }

    @Override
    protected void onNotFound() {
        data.id = null;
    }

    @Override
    protected void fillFromRow(ResultSetWrapper row) {
        log.log(Level.FINE, "Init called");
        data.name = row.getString("name");
        data.code = row.getString("userid");
        data.category = IndicatorType.findByLabel(row.getString("type"));
        data.importance = row.getInt("importance");
        data.position = row.getInt("place");
        data.language = Language.getLanguage(row.getString("lang"));
        data.details = new IndikatorTemplateText(row.getString("templatetext"));
        data.comment = row.getString("fixedtext");
        data.lowerBound = row.getNullableDouble("refvalue");
        data.upperBound = row.getNullableDouble("maxdiff");
    }

    @Override
    protected AbstractQuery getSaveStatement() {
        AbstractQuery statement = database.createQuery("UPDATE indikator SET " +
                "name=?,userid=?,type=?,importance=?,place=?,lang=?,templatetext=?,fixedtext=?,refvalue=?,maxdiff=? " +
                "WHERE id=?");
        statement.setString(1, getName8(Language.CANONICAL_LANGUAGE));
        statement.setString(2, getUserId());
        statement.setString(3, getType().getLabel());
        statement.setIntParam(4, getScale().getImportance());
        statement.setIntParam(5, getPlace());
        statement.setString(6, getLanguage().getTwoLetterCode());
        statement.setString(7, getTemplate().toText());
        statement.setString(8, getFixedText());
        statement.setNullableDouble(9, getRefValue());
        statement.setNullableDouble(10, getMaxDiff());
        statement.setIntParam(11, getId());
        return statement;
    }

    /**
     * The indicator's own language, from the lang column; getters treat it like the canonical
     * language.
     */
    public Language getLanguage() {
        load();
        return data.language;
    }

    /**
     * Converts the stored importance number into a scale through ReportType2.findByImportance.
     */
    public ReportType2 getScale() {
        load();
        return ReportType2.findByImportance(data.importance);
    }

    public void setScale(int importance) {
        // The importance is checked by ReportType2.checkImportance before it is stored.
        load();
        ReportType2.checkImportance(importance);
        data.importance = importance;
        setModified2();
    }

    public IndicatorType getType() {
        load();
        return data.category;
    }

    @Override
    public String toString() {
        return getName8(Language.CANONICAL_LANGUAGE);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Indicator)) return false;

        Indicator indicator = (Indicator) o;

        if (!data.equals(indicator.data)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    /**
     * The canonical language and the indicator's own language read the name column; any other
     * language reads its translation and gives null when there is none.
     */
    public String getName8(Language language) {
        load();
        if (resolveLanguage(language).equals(Language.CANONICAL_LANGUAGE)) {
            return data.name;
        } else {
            IndikatorTranslation translation = getTranslation(language);
            if (translation == null) {
                return null;
            }
            return translation.getName();
        }
    }

    /**
     * For example, an indicator stored in English asked for English resolves to the canonical
     * language, so its own columns are used rather than a translation.
     */
    private Language resolveLanguage(Language language) {
        load();
        if (language.equals(Language.CANONICAL_LANGUAGE) || data.language.equals(language)) {
            return Language.CANONICAL_LANGUAGE;
        }
        return language;
    }

    public IndikatorTranslation getTranslation(Language language) {
        // Translations exist only for languages other than the indicator's own; the own language
        // is kept in the columns.
        return translations.getText(language);
    }

    public void setTranslation(Language language, IndikatorTranslation translation) {
        translations.setText(language, translation);
    }

    public void setName(String s) {
        // The collated comparison leaves the entity unmodified when the same name is set again.
        load();
        if (!Messages.equalsCollated(s, data.name)) {
            data.name = s;
            setModified2();
        }
    }

    public void setTemplate(IndikatorTemplateText t) {
        // t must not be null, since equals is called on it.
        load();
        if (!t.equals(data.details)) {
            data.details = t;
            setModified2();
        }
    }

    public void setFixedText(String s) {
        load();
        if (!Messages.equalsCollated(s, data.comment)) {
            data.comment = s;
            setModified2();
        }
    }

    public IndikatorTemplateText getTemplate() {
        load();
        return data.details;
    }

    public String getFixedText() {
        load();
        return data.comment;
    }

    /**
     * Resolves the language like getName8 and gives null when no translation exists for it.
     */
    public String getFixedText(Language language) {
        if (resolveLanguage(language).equals(Language.CANONICAL_LANGUAGE)) {
            return getFixedText();
        } else {
            IndikatorTranslation translation = translations.getText(language);
            if (translation == null) {
                return null;
            }
            return translation.getFixedText();
        }
    }

    /** The text printed with the indicator in the language, see {@link #getFixedText(Language)}. */
    public String getSupplementalText(Language language) {
        return getFixedText(language);
    }

    /**
     * Same resolution as getName8: own or canonical language reads the column, other languages
     * read the translation, and a missing translation gives null.
     */
    public IndikatorTemplateText getTemplate(Language language) {
        if (resolveLanguage(language).equals(Language.CANONICAL_LANGUAGE)) {
            return getTemplate();
        } else {
            IndikatorTranslation translation = getTranslation(language);
            if (translation == null) {
                return null;
            }
            return translation.getTemplate();
        }
    }

    /**
     * The refvalue column, kept in the record as lowerBound.
     */
    public Double getRefValue() {
        load();
        return data.lowerBound;
    }

    public void setRefValue(Double refValue) {
        // Nothing changes when both values are null or nearly equal, for example stored 2.0 and
        // new 2.000001. A switch from null to a value, or from a value to null, is stored and
        // marked modified.
        load();
        if (data.lowerBound == null && refValue == null) {
            return;
        }
        if (data.lowerBound != null && approxEquals(data.lowerBound, refValue)) {
            return;
        }
        data.lowerBound = refValue;
        setModified2();
    }

    /**
     * The maxdiff column, kept in the record as upperBound.
     */
    public Double getMaxDiff() {
        load();
        return data.upperBound;
    }

    /**
     * Same as {@link #setMaxDiff(Double)}.
     */
    public void setMaxDiffValue(Double maxDiff) {
        setMaxDiff(maxDiff);
    }

    public void setMaxDiff(Double maxDiff) {
        // Same rules as setRefValue: nulls on both sides or a difference under 0.00001 leave the
        // entity unmodified.
        load();
        if (data.upperBound == null && maxDiff == null) {
            return;
        }
        if (data.upperBound != null && approxEquals(data.upperBound, maxDiff)) {
            return;
        }
        data.upperBound = maxDiff;
        setModified2();
    }

    /**
     * Unlike getId, this loads first, so a missing row has cleared the id and null is returned.
     */
    public Integer getIdOrNull() {
        load();
        return data.id;
    }

    public String getUserId() {
        load();
        return data.code;
    }

    public void setUserId(String code) {
        // Marks the entity modified even when the code is unchanged.
        load();
        data.code = code;
        setModified2();
    }

    /**
     * An indicator whose other side has a null canonical name always sorts this one first.
     * compareLoosely is called with the other indicator's name first.
     */
    public int compareByName(@NotNull Indicator i) {
        if (i.getName8(Language.CANONICAL_LANGUAGE) == null) {
            return -1;
        }
        return Messages.compareLoosely(i.getName8(Language.CANONICAL_LANGUAGE), getName8(Language.CANONICAL_LANGUAGE));
    }

    public void setType(IndicatorType indicatorType) {
        load();
        data.category = indicatorType;
        setModified2();
    }

    public int getPlace() {
        load();
        return data.position;
    }

    public void setPlace(int place) {
        load();
        data.position = place;
        setModified2();
    }

    @Override
    public boolean canDelete() {
        return lifecycle.canDelete();
    }

    @Override
    public void delete() {
        lifecycle.delete();
    }

    public boolean isModified() {
        return lifecycle.isModified();
    }

    public void clearModified() {
        lifecycle.clear();
    }

    public FragenkatalogQuestionCatalog getQuestionnaire() {
        return questions.getCatalog();
    }

    public Frage getQuestion(int i) {
        return questions.getFrage(i);
    }

    public int getQuestionCount() {
        return questions.size();
    }

    /**
     * The point value of this indicator: the number of questions it is computed from. An indicator
     * with no questions has no value and is passed over when groups are formed.
     */
    public int getPointValue() {
        return getQuestionCount();
    }

    /**
     * Adding a question makes every cached value stale, so the whole cache is cleared.
     */
    public void addQuestion(Frage frage) {
        questions.addFrage(frage);
        valueCache.clearAll();
    }

    public void clearQuestions() {
        questions.clearFrages();
        valueCache.clearAll();
    }

    public void setQuestions(List<Frage> frageList) {
        questions.setFrages(frageList);
        valueCache.clearAll();
    }

    public String getText(String languageKey) {
        return textBlocks.getAttribute(languageKey);
    }

    /**
     * The missing and answer counts are computed first because they are part of the cache key.
     * When caching is enabled and an entry exists it is returned; otherwise the value is computed.
     */
    public double calculateValue(Course course, Person person, Timestamp dates, @NotNull EvaluationContext context)
            throws ComputationException {
        int missing = countMissing(context);
        int answers = countAnswers(context);
        if (!context.getCacheSettings().isDisabled()) {
            Double cacheEntry = valueCache.getValue(course, person, dates, missing, answers,
                    context.getCalculation());
            if (cacheEntry != null) {
                return cacheEntry;
            }
        }
        // Computes the value and the alternative value together, so one call fills both cache
        // entries.
        return calculateBoth(course, person, dates, missing, answers, context)[0];
    }

    /**
     * Works like calculateValue but reads and returns the second result, cached as the
     * standard-deviation value.
     */
    public double calculateAltValue(Course course, Person person, Timestamp dates, EvaluationContext context)
            throws ComputationException {
        int missing = countMissing(context);
        int answers = countAnswers(context);
        if (!context.getCacheSettings().isDisabled()) {
            Double stdDevValue = valueCache.getStdDevValue(course, person, dates, missing, answers,
                    context.getCalculation());
            if (stdDevValue != null) {
                return stdDevValue;
            }
        }
        return calculateBoth(course, person, dates, missing, answers, context)[1];
    }

    /**
     * Returns the value at index 0 and the alternative value at index 1. When caching is enabled,
     * both are stored and saved at once.
     */
    private double[] calculateBoth(Course course, Person person, Timestamp dates, int missing, int answers,
                                   EvaluationContext context) throws ComputationException {
        double value = getType().computeValue(this, course, person, context);
        double stdDevValue = getType().computeAltValue(this, course, person, context);

        if (!context.getCacheSettings().isDisabled()) {
            valueCache.storeValue(course, person, dates, missing, answers, value, stdDevValue,
                    context.getCalculation());
            valueCache.save2();
        }
        return new double[]{value, stdDevValue};
    }

    public int getAnswerCount() {
        return getType().getQuestionCount(this);
    }

    public int countAnswers(EvaluationContext evaluationContext) {
        return getType().countResponses(this, evaluationContext);
    }

    /**
     * Returns the type's countValid result, which becomes part of the cache key as the missing
     * count.
     */
    public int countMissing(EvaluationContext evaluationContext) {
        return getType().countValid(this, evaluationContext);
    }

    /**
     * Always returns a non-null Boolean, true only for the QM scale.
     */
    public Boolean isQuestionMeasure(){
        return getScale() == ReportType2.QM;
    }

    /**
     * refValue and maxDiff are passed in by the caller rather than read from this indicator.
     */
    public int rank(double value, double sd, EvaluationContext evaluationContext, Double refValue, Double maxDiff) {
        return getType().computeRank(this, value, sd, evaluationContext, refValue, maxDiff);
    }

    public double score(double value, double sd, EvaluationContext evaluationContext, Double refValue, Double maxDiff) {
        return getType().computeScore(this, value, sd, evaluationContext, refValue, maxDiff);
    }

    /**
     * Compares normalized keys, so names that differ only in ways removed by
     * IndicatorGroup.normalizeKey still match; null when the catalog has no such indicator.
     */
    public static Indicator findByName(FragenkatalogQuestionCatalog questionCatalog, @NonNls String indicatorName) {
        String normalizedName = IndicatorGroup.normalizeKey(indicatorName);
        for (Indicator indicator : questionCatalog.getPlacements()) {
            if (IndicatorGroup.getIndicatorKey(indicator).equals(normalizedName)) {
                return indicator;
            }
        }
        return null;
    }

    /**
     * Runs on the caller's connection, so it is part of the caller's transaction. It returns the
     * distinct ids of the indicators linked to the question and then removes those links.
     */
    public static List<Integer> detachFromQuestion(Frage frage, Connection connection) throws SQLException {
        ArrayList<Integer> indicatorIds = new ArrayList<>();

        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT DISTINCT indikatorid FROM indikatortofragen WHERE frageid=?")) {
            statement.setInt(1, frage.getId());
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    indicatorIds.add(resultSet.getInt(1));
                }
            }
        }
        // The delete is skipped when the question was linked to no indicator.
        if (!indicatorIds.isEmpty()) {
            try (Statement deleteStatement = connection.createStatement()) {
                deleteStatement.executeUpdate("DELETE FROM indikatortofragen WHERE frageid=" + frage.getId());
            }
        }
        return indicatorIds;
    }

    /**
     * Resets the question mapping so that it is read again, and drops cached values that relied on
     * the old questions.
     */
    public void refreshQuestions() {
        questions.reset();
        valueCache.clearAll();
    }

    public boolean hasQuestionWithFlag() {
        load();
        // True as soon as any linked question is owned by a lecturer.
        for (int i = 0; i < getQuestionCount(); i++) {
            if (getQuestion(i).isOwnedByLecturer()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The indicator's own language plus every translated language, sorted.
     */
    public SortedSet<Language> getAllLanguages() {
        SortedSet<Language> languages = new TreeSet<>();
        languages.add(getLanguage());
        languages.addAll(translations.getLanguages());
        return languages;
    }

    /**
     * Bulk-loads question links and then translations for the ids, reporting progress with the
     * given counters; an empty id set does nothing.
     */
    public static void completeIndicators(Set<Integer> idList, ProgressReporter2 progressListener,
                                   int position, int listSize, int additionalItems, int additional) {
        if (idList.isEmpty()) {
            return;
        }
        IndikatorFrageMapping.loadIds(idList, new IndikatorFrageLoader(), progressListener,
                position, listSize, additionalItems, additional, "Ergänze Indikator {0} von {1}");
        IndikatorI18n.loadIds(idList, new IndikatorI18nLoader(), progressListener,
                position, listSize, additionalItems, additional, "Ergänze Indikator {0} von {1}");
    }

    /**
     * The canonical key holds the name column, and each translated language holds its
     * translation's name; the own language has no separate entry.
     */
    public Map<Language, String> getNames() {
        load();
        HashMap<Language, String> names = new HashMap<>();
        names.put(Language.CANONICAL_LANGUAGE, data.name);
        for (Language language : translations.getLanguages()) {
            names.put(language, translations.getText(language).getName());
        }
        return names;
    }

    /**
     * Languages whose template text is null are left out.
     */
    public Map<Language, String> getTemplates() {
        load();
        HashMap<Language, String> templates = new HashMap<>();
        String template = data.details.getTemplateText();
        if (template != null) {
            templates.put(Language.CANONICAL_LANGUAGE, template);
        }
        for (Language language : translations.getLanguages()) {
            String value = translations.getText(language).getTemplate().getTemplateText();
            if (value != null) {
                templates.put(language, value);
            }
        }
        return templates;
    }

    /**
     * Fixed texts that Stuff.isEmpty treats as empty are left out.
     */
    public Map<Language, String> getFixedTexts() {
        load();
        HashMap<Language, String> map = new HashMap<>();
        if (!Stuff.isEmpty(data.comment, true)) {
            map.put(Language.CANONICAL_LANGUAGE, data.comment);
        }
        for (Language language : translations.getLanguages()) {
            String value = translations.getText(language).getFixedText();
            if (!Stuff.isEmpty(value, true)) {
                map.put(language, value);
            }
        }
        return map;
    }

    public Map<Language, IndikatorTranslation> getTranslationMap() {
        HashMap<Language, IndikatorTranslation> map = new HashMap<>();
        for (Language language : translations.getLanguages()) {
            map.put(language, translations.getText(language));
        }
        // The own-language entry is built from the columns and put last, so it replaces any
        // translation stored under that language.
        map.put(getLanguage(), new IndikatorTranslation(getName8(getLanguage()), getTemplate().toText(),
                getFixedText()));
        return map;
    }

    /**
     * A language is incomplete when the canonical name exists but its name is blank. When
     * templates are checked: with no original template, only the fixed text is compared. Otherwise
     * a missing translated template, or a name, content or fixed text present in the original but
     * blank in the translation, makes it incomplete.
     */
    public boolean isIncompleteFor(Language language, boolean withTemplate) {
        if (!Stuff.isBlank(getName8(Language.CANONICAL_LANGUAGE)) && Stuff.isBlank(getName8(language))) {
            return true;
        }
        if (!withTemplate) {
            return false;
        }
        IndikatorTemplateText originalBlock = getTemplate();
        if (originalBlock == null || originalBlock.isEmpty()) {
            return !Stuff.isBlank(getFixedText()) && Stuff.isBlank(getFixedText(language));
        }
        IndikatorTemplateText translatedBlock = getTemplate(language);
        if (translatedBlock == null || translatedBlock.isEmpty()) {
            return true;
        }
        if (!Stuff.isBlank(originalBlock.getName()) && Stuff.isBlank(translatedBlock.getName())) {
            return true;
        }
        if (!Stuff.isBlank(originalBlock.getTemplateContent()) && Stuff.isBlank(translatedBlock.getTemplateContent())) {
            return true;
        }
        if (!Stuff.isBlank(originalBlock.getFixedText()) && Stuff.isBlank(translatedBlock.getFixedText())) {
            return true;
        }
        return false;
    }

    public SortedSet<Language> getIncompleteLanguages(Collection<Language> requiredTranslations,
                                                      boolean checkTemplates) {
        // The result is sorted and empty when every required language is complete.
        SortedSet<Language> languages = new TreeSet<>();
        for (Language language : requiredTranslations) {
            if (isIncompleteFor(language, checkTemplates)) {
                languages.add(language);
            }
        }
        return languages;
    }

    @Override
    public Integer getKey() {
        return getId();
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return compareByName((Indicator) o);
    }

    /**
     * The name in the canonical language, see {@link #getName8(Language)}.
     */
    public String getName() {
        return getName8(Language.CANONICAL_LANGUAGE);
    }

    /**
     * Drops the loaded state, so that the next access reads the indicator's row (the new row or,
     * after a delete, none), as the other entities' factories do, and tells the views that data
     * changed.
     */
    public void fireChanged() {
        close();
        DataChangeDispatcher.dispatch(DataChangeEvent.create());
    }

    /**
     * Deletes the rows of the children in the caller's transaction, see
     * {@link AbstractReloadable#delete(Connection)}.
     */
    public void deleteDependencies(Connection con) throws SQLException {
        delete(con);
    }
}
