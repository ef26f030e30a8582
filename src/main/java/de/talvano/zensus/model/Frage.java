package de.talvano.zensus.model;

import SourceFile.Messages;
import SourceFile.AbortException;
import SourceFile.CatalogType;
import SourceFile.Database;
import SourceFile.SqlDialect;
import SourceFile.Strings;
import SourceFile.ResultSetWrapper;
import SourceFile.AbstractQuery;
import SourceFile.ExamCourse;
import SourceFile.ProgressReporter2;
import SourceFile.Application;
import SourceFile.MathQuestionEditor;
import SourceFile.QuestionCategory;
import SourceFile.Formatter;
import SourceFile.Survey;
import SourceFile.TextPlacement;
import SourceFile.RecordInserter;
import SourceFile.DbEntity;
import SourceFile.AnswerRange;
import SourceFile.AnswerRange2;
import SourceFile.AnswerRangeType;
import SourceFile.ScaleAnswer;
import SourceFile.ConditionValidator;
import SourceFile.CacheFactory;
import SourceFile.Deletable;
import SourceFile.ChangeTracker;
import SourceFile.AfterDelete;
import SourceFile.Evaluation;
import SourceFile.TranslationStore;
import SourceFile.LanguageTranslationStore;
import SourceFile.FrageRepository;
import SourceFile.QuestionDeleter;
import SourceFile.QuestionBlockLookup;
import SourceFile.QuestionFilterLookup;
import SourceFile.QuestionAnswerLookup;
import SourceFile.AnswerNumbering;
import SourceFile.TextSizeOption;
import SourceFile.ChoiceLayout;
import SourceFile.QuestionException;
import SourceFile.QuestionAnswers;
import SourceFile.ItemOrder;
import SourceFile.QuestionMetaKey;
import SourceFile.QuestionTextI18n;
import SourceFile.QuestionImageStore;
import SourceFile.QuestionSpec;
import SourceFile.StringTriple;
import SourceFile.QuestionType3;
import SourceFile.FragenkatalogQuestionCatalog;
import SourceFile.BackgroundType;
import SourceFile.BackgroundScale;
import SourceFile.LayoutMode2;
import SourceFile.ChoiceStyle;
import SourceFile.GeoMode;
import SourceFile.ScoreCache;
import SourceFile.AnswerOrder;
import SourceFile.McQuestionLayout;
import SourceFile.AnswerOrder2;
import SourceFile.AnswerDisplayMode;
import SourceFile.QuestionnaireChannel;
import SourceFile.MultiSelectMode;
import SourceFile.AnswerColumnMode;
import SourceFile.NumberQuestionLayout;
import SourceFile.NumberColumnFormat;
import SourceFile.TextAlignment;
import SourceFile.ThumbnailSource;
import SourceFile.PaperSettings2;
import SourceFile.QuestionBlock3;
import SourceFile.RepeatScope;
import SourceFile.LoadableEntity;
import SourceFile.KeyedEntityStore;
import SourceFile.Course;
import SourceFile.KlausApplicationParams;
import SourceFile.DateUtils2;
import SourceFile.QuestionnaireSaxHandler;
import SourceFile.UnitConverter;
import SourceFile.SurveyType2;
import SourceFile.StatisticsKt;
import SourceFile.MarkupFormatter;
import SourceFile.Feature;
import SourceFile.DataChangeDispatcher;
import SourceFile.DataChangeEvent;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import ognl.Ognl;
import ognl.OgnlException;

import one.util.streamex.LongStreamEx;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Eine Frage eines Fragebogens mit ihren Texten, Antworten, Bildern und Attributen.
 * Änderungen werden mit setModified2() markiert.
 */
public class Frage extends DbEntity implements Comparable<Frage>, Deletable {

    public static final Database database = Initializer.getDatabase();
    private static final Logger logger = Logger.getLogger(Frage.class.getName());
    public static final Integer DEFAULT_ID = 0;
    /**
     * Antworttyp der beim Neuaufbau einer Skala erzeugten Antworten
     */
    public static final ScaleAnswer DEFAULT_TYPE = ScaleAnswer.NORMAL;
    private static final Long DEFAULT_MAX_LENGTH = 5L;

    public QuestionSpec data = new QuestionSpec();
    private final Map<String, String> textCache = new HashMap<String, String>();

    public QuestionAnswers answers;
    private QuestionImageStore images;
    public LanguageTranslationStore<Frage> attributes;
    public QuestionTextI18n texts;
    private List<? extends LoadableEntity<Frage, ?>> parts;
    private static RecordInserter<Frage,QuestionSpec> idFactory = new FrageRepository();
    public static KeyedEntityStore<Integer, Frage> cache = CacheFactory.create(Frage.idFactory);
    private ChangeTracker persistence;
    

    {
        answers = new QuestionAnswers(Frage.this);
        images = new QuestionImageStore(Frage.this);
        attributes = new LanguageTranslationStore<>(this, "frageatt");
        texts = new QuestionTextI18n(this);
        parts = Arrays.asList(answers, images, attributes, texts);
        persistence = new ChangeTracker(new QuestionDeleter(this));
    }
	
    public static boolean hasNoRawData(Set<Integer> ids) {
        // An empty id set has no raw data by definition, and it returns before any SQL is built,
        // because "IN ()" would be invalid.
        if(ids.isEmpty()){
            return true;
        }
        AbstractQuery query = null;
        try {
            String sql = "SELECT frageid FROM rawdata WHERE frageid IN (";
            String klammenr = ")";
            ArrayList<Integer> list = new ArrayList<>(ids);
            int start = 0;
            int max = ids.size();
            SqlDialect dialect = Initializer.getSqlDialect();
            // Ids are queried in chunks no larger than the dialect's IN-list limit. With 2500 ids
            // and a limit of 1000, the chunks are [0,1000), [1000,2000) and [2000,2500).
            int end = Math.min(max, dialect.maxInListSize());
            while(start < max){
                // The chunk is copied into a set so that the placeholder loop and the binding loop
                // below walk the same collection in the same order.
                Set<Integer> idsPart = new HashSet<>(list.subList(start, end));
                StringBuilder stringBuilder = new StringBuilder(sql);
                for(Integer id : idsPart){
                    stringBuilder.append("?,");
                }
                // This drops the trailing comma left by the placeholder loop. A chunk is never
                // empty because start < max, so at least one "?," has been appended.
                stringBuilder.setLength(stringBuilder.length() - 1);
                stringBuilder.append(klammenr);
                // The query from the previous chunk is closed before a new one is created, so only
                // one statement is open at a time. The finally block closes the last one.
                if(query != null){
                    query.close();
                }
                query = database.createQuery(Initializer.getSqlDialect().limitOne(stringBuilder.toString()));
                int param = 1;
                for(Integer id : idsPart){
                    query.setIntParam(param++, id);
                }
                ResultSetWrapper result2 = query.executeQuery();
                // One raw-data row in any chunk is enough to answer false. The remaining chunks
                // are not queried.
                if(result2.next()){
                    return false;
                }
                start = end;
                end = Math.min(max, end + dialect.maxInListSize());
            }

        } finally{
            if(query != null){
                query.close();
            }
        }
        return true;
    }

    /**
     * Weights are stored as integer thousandths. 2500 is shown as 2.5 with one decimal place, and
     * 3000 as 3 with none.
     */
    public static String formatScaled(int weight) {
        return Stuff.formatNumber(weight / 1000.0, decimalPlaces(weight));
    }

    /**
     * The result is the number of decimals needed to show thousandths without trailing zeros: 1250
     * gives 2, 1200 gives 1, 1201 gives 3.
     */
    public static int decimalPlaces(int weight) {
        // Anzahl der nötigen Nachkommastellen eines in Tausendsteln gespeicherten Werts
        if (weight % 1000 == 0) return 0;
        if (weight % 100 == 0) return 1;
        if (weight % 10 == 0) return 2;
        return 3;
    }

    /**
     * The cast truncates toward zero rather than rounding, so 1.0005 becomes 1000. Values beyond
     * the int range saturate at Integer.MAX_VALUE or MIN_VALUE.
     */
    public static int toScaledInt(double weight) {
        return (int) (weight * 1000.0);
    }

    public static double toScaledDouble(int weight) {
        return weight / 1000.0;
    }


    /**
     * Evaluate an OGNL-expression with the barcode value to check if a barcode is valid.
     * If the expression is not well formatted an {@link OgnlException} will be thrown.
     *
     * @param barcodeValue
     * @param expression   of OGNL syntax, result must be a Boolean
     * @return
     */
    public static boolean isValidBarcode(String barcodeValue, String expression) throws OgnlException {
        // A blank expression accepts every barcode. A null expression is not tolerated, because
        // trim() is called on it.
        if (Stuff.isEmpty(expression.trim())) return true;
        // The syntax is checked first, so a malformed expression reaches the caller as an
        // OgnlException carrying the validator's message.
        String ognlError = new ConditionValidator(expression).validate();
        if (ognlError != null) {
            throw new OgnlException(ognlError);
        }
        Frage$BarcodeValidationOgnlMap ognlMap = new Frage$BarcodeValidationOgnlMap(barcodeValue);
        Object result;
        try {
            result = Ognl.getValue(expression, ognlMap);
        } catch (NullPointerException e) {
            throw new OgnlException("Cannot evaluate this expression");
        }
        // Any result that is not a Boolean, including null or a number, counts as an invalid
        // barcode.
        if (result instanceof Boolean) {
            return (Boolean) result;
        } else {
            return false;
        }
    }
    
    
    /**
     * In case of range questions return the given answername instead of its number.
     * This ensures that the answer list is resolved if a number is given.
     *
     * @param answer
     * @param range
     * @return the answer from range corresponding to the given value
     */
    public static String resolveAnswer(String answer, List<String> range) {
        // Only a number from 1 to range.size() is treated as a 1-based answer index. Any other
        // number, or text that does not parse, is returned unchanged.
        try {
            int num = Integer.valueOf(answer);
            if ((num <= 0) || (num > range.size())) {
                return answer;
            }
            String realAnswer = range.get(num - 1);
            // A blank label at the chosen index falls back to the number itself.
            if (Stuff.isBlank(realAnswer, true)) {
                return String.valueOf(num);
            }
            // If any label in the range is blank, the number is prefixed, as in "3: gut", so that
            // labels stay distinguishable next to the bare numbers used for the blank ones.
            if (StreamEx.of(range).anyMatch(s -> Stuff.isBlank(s, true))) {
                return num + ": " + realAnswer;
            } else {
                return realAnswer;
            }
        } catch (NumberFormatException ex) {
            return answer;
        }
    }

    /**
     * Returns a List of Answers for the given question.
     * Show list of results also for Number and Mc Questions.
     *
    * @return
    */
    public List<String> getAnswerLabels(int seed) {
        // Types that are not choice-based have no answer labels and get an empty immutable list.
        if (!getType().isChoiceBased()) return List.of();
        if (this.isMcChoice()) {
            List<String> answers = new LinkedList<>();
            for (String s : getValues(Language.CANONICAL_LANGUAGE)) {
                answers.add(getLocalized(s));
            }
            // Verweigerung anhängen
            if (hasRefuse()) {
                answers.add(getLocalized(getRefuseValue(Language.CANONICAL_LANGUAGE)));
            }

            // The seed makes the distribution reproducible. The same seed yields the same order of
            // the regular answers and the refusal.
            List<String> antworten = getPaperTransposeOrDefault().distribute(answers, seed);

            // "Other" answers are appended after the distribution, so they always stay at the end.
            // Each one contributes two entries: its label and its codeplan column.
            if (hasOther()) {
                for (String other : getOtherValues(Language.CANONICAL_LANGUAGE)) {
                    antworten.add(getLocalized(other));
                    antworten.add(getCodeplanColumnFilled(other));
                }
            }
            // Labels or codeplan columns that resolved to null are dropped, so the list can be
            // shorter than the number of answers.
            antworten.removeIf(Objects::isNull);
            return antworten;

        } else if (this.isNumber()) {
            // The range is inclusive of the maximum, so min 1 and max 5 give "1" through "5". A
            // null minimum or maximum fails on unboxing.
            return LongStreamEx.range(getMinValue(), getMaxValue() + 1).mapToObj(String::valueOf).toList();
        } else {
            return getValues(Language.CANONICAL_LANGUAGE);
        }
    }

    public static List<String> labelsFor(Frage frage, int seed) {
        return frage.getAnswerLabels(seed);
    }

    /**
     * Add Canonical answers for questions to given Vector.
     *
     * @param mcIndex
     * @param target
     * @param multiply
     * @return the multiplier (100 for sliders, for MC questions with multiplication the weight_mult parameter, otherwise 1);
     */
    public final double fillAnswers(Vector<Integer> mcIndex, List<String> target, boolean multiply) {
        double multiplier = 1;
        // The weight multiplier is only applied to MC questions, and only when requested. A slider
        // below overrides it with 100 in any case.
        if (multiply && isMcChoice()) {
            multiplier = getWeightMult();
        }
        // For a slider the target list is cleared and refilled with percentages in steps of 0.05.
        // With 3 scale steps, the indices run 100, 105, …, 300 and the labels 1.00 through 3.00.
        if (this.usesSlider()) {
            multiplier = 100;
            target.clear();
            int max = getScale().getSteps() * 100;
            for (int i = 100; i <= max; i += 5) {
                double temp = i / multiplier;
                target.add(Stuff.formatPercent(temp));
                mcIndex.add(i);
            }
        } else {
            target.addAll(getValues(Language.CANONICAL_LANGUAGE));
            // With range answers the index is each answer's codeplan index. For plain MC it is the
            // 1-based position. For other types nothing is added to mcIndex.
            if (hasRangeAnswers()) {
                for (String s : target) {
                    mcIndex.add(getCodeplanIndex(s));
                }
            } else if (isMcChoice()) {
                // für Multichoice fortlaufende Indices erzeugen
                for (int i = 1; i <= target.size(); i++) {
                    mcIndex.add(i);
                }
            }
        }
        return multiplier;
    }

    public static String getDisplayName(final Frage frage) {
        String codeplanValue = frage.getCodeplanValue();
        if (codeplanValue != null) return codeplanValue;
        return QuestionCategory.keyFor(frage);
    }

    @Override
    public boolean load() {
        // A question whose type is not yet known is forced to reload: closing it drops cached
        // state so that super.load() reads the row again.
        if (data.type == null) {
            close();
        }
        return super.load();
    }

    public static Frage loadFromDB2(Integer id) {
        return cache.find(id);
    }

    @Override
    public List<? extends LoadableEntity<Frage, ?>> getPrimaryChildren() {
        return parts;
    }

    // Erzeugt eine Frage des in params angegebenen Typs und setzt die Notizen
    private static Frage createFromData(QuestionSpec params, List<String> answers, List<Integer> answerWeights, File imageFile) {
        Frage neu;
        final QuestionType3 type = params.type;
        if (type == QuestionType3.MCHOICE) {
            neu = createMultipleChoice(params.text, params.weight, params.questionBlock, params.place, params.tutor, params.mandatory, isTrue(params.minValue), answers, answerWeights, null, null);
        } else if (type == QuestionType3.FREETEXT) {
            neu = createFreetext(params.text, params.weight, params.questionBlock, params.place, params.tutor, params.mandatory, params.publicRep, params.maxValue);
        } else if (type == QuestionType3.SCALED) {
            neu = createScaled(params.text, params.range, params.questionBlock, params.place, params.tutor, params.mandatory, false, params.weight);
        } else if (type == QuestionType3.NUMBER) {
            neu = createNumber(params.text, params.weight, params.questionBlock, params.place, params.tutor, params.mandatory, params.minValue, params.maxValue);
        } else if (type == QuestionType3.DATE) {
            neu = createDate(params.text, params.weight, params.questionBlock, params.place, params.tutor, params.mandatory);
        } else if (type == QuestionType3.SUB_HEADING) {
            neu = createSubHeading(params.text, params.questionBlock, params.place, params.tutor);
        } else if (type == QuestionType3.EXPLANATION) {
            neu = createExplanation(params.text, params.questionBlock, params.place, params.tutor);
        } else if (type == QuestionType3.IMAGE) {
            // An image question created here gets the file only for the canonical language.
            Map<Language,File> images = new HashMap<>(4);
            images.put(Language.CANONICAL_LANGUAGE,imageFile);
            neu = createImageWithFiles(params.text, params.questionBlock, params.place, images, params.minValue, params.maxValue, params.tutor);
        } else if (type == QuestionType3.RANKING) {
            neu = createRankingSimple(params.text,params.questionBlock,params.place, params.tutor, params.mandatory, answers,null);
        } else if (type == QuestionType3.WILDCARD) {
            neu = createWildcard(params.text, params.questionBlock, params.place);
        } else {
            throw new IllegalArgumentException("unknown question type");
        }
        neu.setNotes(params.noteLabel, params.note, params.showNotePopup);
        return neu;
    }

    public static Frage createWithAnswers(QuestionSpec params, Vector<String> answers) {
        return createFromData(params, answers, null, null);
    }

    public static Frage createImage(File file, QuestionSpec spec) {
        if (spec.type == QuestionType3.IMAGE) {
            Map<Language,File> images = new HashMap<>(4);
            images.put(Language.CANONICAL_LANGUAGE,file);
            return createImageWithFiles(spec.text, spec.questionBlock, spec.place, images, spec.minValue, spec.maxValue, spec.tutor);
        } else {
            throw new IllegalArgumentException("unknown question type");
        }
    }

    // legt den Datensatz an, lädt die neue Frage und markiert ihren Fragenblock
    private static Frage createFromRecord(QuestionSpec params) {
        // The record is inserted first so that an id exists, then it is loaded through the cache
        // so that the returned instance is the shared one. Touching the block marks it as changed.
        Integer id = idFactory.insert(params);
        Frage fr = loadFromDB2(id);
        fr.getQuestionBlock().touch();
        return fr;
    }

    /**
     * Erzeugen der Mehrfachauswahl in kanonischer Sprache.
     * @param canonicalText
     * @param weight
     * @param block
     * @param place
     * @param tutor
     * @param mandatory
     * @param multiSelect
     * @param canonicalAnswers
     * @param weights response weights within block. By default 0
     * @param canonicalRefuse
     * @param canonicalOtherAnswers
     * @return
     */
    public static Frage createMultipleChoice(String canonicalText, Integer weight, QuestionBlock3 block, Integer place, Boolean tutor, Boolean mandatory, boolean multiSelect, List<String> canonicalAnswers, List<Integer> weights, String canonicalRefuse, List<String> canonicalOtherAnswers) {
        // A refusal is only allowed for single-select MC. Asking for both fails before anything is
        // written.
        if ((canonicalRefuse != null) && multiSelect) {
            throw new IllegalStateException("MC mit Mehrfachauswahl kann keine Verweigerung haben.");
        }
        Map<Language,StringTriple> qTexts = new HashMap<>(2);
        Map<Language,String> refuses = new HashMap<>(2);
        Map<Language,List<String>> others = new HashMap<>(2);
        Map<Language,List<String>> answers = new HashMap<>(2);
        qTexts.put(Language.CANONICAL_LANGUAGE,new StringTriple(canonicalText));
        if (canonicalRefuse != null) {
            refuses.put(Language.CANONICAL_LANGUAGE,canonicalRefuse);
        }
        // Null answer lists are replaced with empty lists, so the builder always finds a canonical
        // entry.
        if (canonicalAnswers == null) {
            canonicalAnswers = new ArrayList<>();
        }
        answers.put(Language.CANONICAL_LANGUAGE,canonicalAnswers);
        if (canonicalOtherAnswers == null) {
            canonicalOtherAnswers = new ArrayList<>();
        }
        others.put(Language.CANONICAL_LANGUAGE, canonicalOtherAnswers);
        return buildMultipleChoice(qTexts,weight,block,place,tutor,mandatory,multiSelect,answers,weights,refuses,others);
    }

    /**
     * Erzeugen der Mehrfachauswahl mit Texten und Antworten in allen Sprachen.
     * @param canonicalText
     * @param weight
     * @param block
     * @param place
     * @param tutor
     * @param mandatory
     * @param multiSelect
     * @param canonicalAnswers
     * @param weights response weights within block. By default 0
     * @param refuseTranslations
     * @param otherTranslations might be null or empty to indicate no "other" answers present.
     * @return
     */
    public static Frage buildMultipleChoice(Map<Language,StringTriple> canonicalText, Integer weight, QuestionBlock3 block, Integer place, Boolean tutor, Boolean mandatory, boolean multiSelect, Map<Language,List<String>> canonicalAnswers, List<Integer> weights, Map<Language,String> refuseTranslations, Map<Language,List<String>> otherTranslations) {
        StringTriple text = canonicalText.get(Language.CANONICAL_LANGUAGE);
        if (text == null ) {
            throw new IllegalArgumentException("no canonical text found");
        }
        List<String> answerRep = canonicalAnswers.get(Language.CANONICAL_LANGUAGE);
        if (answerRep == null) {
            throw new IllegalArgumentException("no canonical answers found");
        }
        // Missing weights default to 0 for each answer. Given weights must match the answer count
        // exactly, or nothing is created.
        List<Integer> weightList = weights;
        if (weightList == null) {
            weightList = new ArrayList<>(answerRep.size());
            for (String ignored : answerRep) {
                weightList.add(0);
            }
        } else if (weightList.size() != answerRep.size()) {
            throw new IllegalArgumentException("answerWeights have size " + weightList.size() + ", should be same as answers " + answerRep.size());
        }
        // The third text part is the note. The note popup flag is set whenever that note is not
        // empty.
        QuestionSpec quest = new QuestionSpec(weight, null, text.getFirst(), QuestionType3.MCHOICE, block, place, tutor, mandatory, toLong(multiSelect), null, null,
                text.getSecond(), text.getThird(), !Stuff.isEmpty(text.getThird()));
        Frage frage = createFromRecord(quest);
        // The caller's map is copied before the canonical entry is removed, so the argument is
        // left untouched. The canonical text already went into the record.
        Map<Language,StringTriple> translations = new HashMap<>(canonicalText);
        translations.remove(Language.CANONICAL_LANGUAGE);
        frage.setTexts(translations);
        Map<Language, List<String>> answers = new HashMap<>(canonicalAnswers);
        answers.remove(Language.CANONICAL_LANGUAGE);

        frage.setAnswers(answerRep, answers, weightList);
        // "Other" answers are optional: a null or empty map creates none. The canonical list is
        // passed separately from the translations.
        if ((otherTranslations != null) && !otherTranslations.isEmpty()) {
            Map<Language, List<String>> other = new HashMap<>(otherTranslations);
            other.remove(Language.CANONICAL_LANGUAGE);
            frage.setOtherAnswers(otherTranslations.get(Language.CANONICAL_LANGUAGE), other);
        }
        if ((refuseTranslations != null) && !refuseTranslations.isEmpty()) {
            frage.setRefuseMap(refuseTranslations);
        }
        // The result of isClosed() is not used here.
        frage.isClosed();
        return frage;
    }

    public static Frage createSimpleChoice(String text, Integer weight, QuestionBlock3 block, Integer place, Boolean tutor, Boolean mandatory, List<String> answers) {
        return createMultipleChoice(text, weight, block, place, tutor, mandatory, false, answers, null, null, null);
    }

    /**
     * Create Ranking Question.
     * @param canonicalText
     * @param block
     * @param place
     * @param tutor
     * @param mandatory
     * @param canonicalAnswers
     * @param canonicalRefuse
     * @return
     */
    public static Frage createRanking(Map<Language,StringTriple> canonicalText, QuestionBlock3 block, Integer place, Boolean tutor, Boolean mandatory, Map<Language,List<String>> canonicalAnswers, Map<Language,String> canonicalRefuse) {
        // Ranking questions can only be created in QuestorPro. The check runs before any record is
        // inserted.
        if (!Initializer.isQuestorPro()) {
            throw new IllegalStateException("Only available in QuestorPro");
        }
        StringTriple text = canonicalText.get(Language.CANONICAL_LANGUAGE);
        if (text == null ) {
            throw new IllegalArgumentException("no canonical text found");
        }
        List<String> answerRep = canonicalAnswers.get(Language.CANONICAL_LANGUAGE);
        if (answerRep == null) {
            throw new IllegalArgumentException("no canonical answers found");
        }
        QuestionSpec quest = new QuestionSpec(null, null, text.getFirst(), QuestionType3.RANKING, block, place, tutor, mandatory, null, null, null,
                text.getSecond(), text.getThird(), !Stuff.isEmpty(text.getThird()));
        Frage frage = createFromRecord(quest);
        Map<Language,StringTriple> translations = new HashMap<>(canonicalText);
        translations.remove(Language.CANONICAL_LANGUAGE);
        frage.setTexts(translations);
        Map<Language, List<String>> answers = new HashMap<>(canonicalAnswers);
        answers.remove(Language.CANONICAL_LANGUAGE);

        frage.setAnswers(answerRep, answers, null);
        if ((canonicalRefuse != null)) {
            frage.setRefuseMap(canonicalRefuse);
        }
        frage.isClosed();
        return frage;
    }

    /**
     * Create Ranking Question.
     * @param text
     * @param block
     * @param place
     * @param tutor
     * @param mandatory
     * @param answers
     * @param refuse
     * @return
     */
    public static Frage createRankingSimple(String text, QuestionBlock3 block, Integer place, Boolean tutor, Boolean mandatory, List<String> answers, String refuse) {
        if (!Initializer.isQuestorPro()) {
            throw new IllegalStateException("Only available in QuestorPro");
        }
        // The simple variant stores texts and answers only in the canonical language, with no
        // auxiliary languages.
        Frage frage = createFromRecord(new QuestionSpec(null, null, text, QuestionType3.RANKING, block, place, tutor, mandatory, null, null, null, null, null, false));
        if (answers != null) {
            frage.setAnswersFor(Language.CANONICAL_LANGUAGE, answers, Collections.<Language>emptyList());
        }
        if ((refuse != null)) {
            frage.setRefuseValue(Language.CANONICAL_LANGUAGE, refuse, Collections.<Language>emptyList());
        }
        frage.isClosed();
        return frage;
    }

    public static Frage createFreetext(String text, Integer weight, QuestionBlock3 block, Integer place, Boolean tutor, Boolean mandatory, Boolean publicRep,Long maxLength) {
        QuestionSpec quest = new QuestionSpec(weight, null, text, QuestionType3.FREETEXT, block, place, tutor, mandatory, null, maxLength,
                publicRep, null, null, false);
        return createFromRecord(quest);
    }
    
    /**
     * Function to simplify the creation of a formula question.
     * @param text the question text
     * @param block the question block
     * @param place the place of the question in the block
     * @return built formula question
     */
    public static Frage createFormula(String text, QuestionBlock3 block, Integer place, Boolean tutor, Boolean mandatory) {
    	if (!Initializer.isQuestorPro()) {
            throw new IllegalStateException("Only available in QuestorPro");
        }
    	
    	if (!Initializer.isFeatureAllowed(Feature.FORMULA_QUESTION)) {
    		throw new IllegalStateException("Feature FORMULA_QUESTION not enabled");
    	}
    	
    	// Formula, geolocation and image questions are all freetext questions, told apart by an
    	// attribute set right after creation.
    	Frage frage = createFreetextSimple(text, block, place, tutor, mandatory, false);
    	frage.clearFormula();
    	frage.isClosed();
		return frage;
	}

    /**
     * Function to simplify the creation of a geolocalization question.
     * @param text the question text
     * @param block the question block
     * @param place the place of the question in the block
     * @return built geolocalization question
     */
    public static Frage createGeoLocalization(String text, QuestionBlock3 block, Integer place, Boolean tutor, Boolean mandatory) {
        if (!Initializer.isQuestorPro()) {
            throw new IllegalStateException("Only available in QuestorPro");
        }
        if (!Initializer.isFeatureAllowed(Feature.GEO_LOCALIZATION_QUESTION)) {
            throw new IllegalStateException("Feature GEO_LOCALIZATION_QUESTION not enabled");
        }

        Frage frage = createFreetextSimple(text, block, place, tutor, mandatory, false);
        frage.setGeoMode(GeoMode.getDefault());
        frage.isClosed();
        return frage;
    }

    /**
     * Function to simplify the creation of an image question.
     * @param text the question text
     * @param block the questionblock
     * @param place the place of the question in the block
     * @return the newly created question
     */
    public static Frage createImageQuestion(String text, QuestionBlock3 block, Integer place, Boolean tutor, Boolean mandatory) {
        // Image questions are also allowed outside QuestorPro when the installation permits them.
        if (!Initializer.isQuestorPro() && !Initializer.allowsImageQuestions()) {
            throw new IllegalStateException("Only available in QuestorPro");
        }
        Frage frage = createFreetextSimple(text, block, place, tutor, mandatory, false);
        frage.markImageQuestion();
        frage.isClosed();
        return frage;
    }
    
    /**
     *
     * @param text
     * @param block
     * @param place
     * @param tutor
     * @param mandatory
     * @param publicRep
     * @return
     */
    public static Frage createFreetextSimple(String text, QuestionBlock3 block, Integer place, Boolean tutor, Boolean mandatory, Boolean publicRep) {
        // Simple freetext questions get DEFAULT_MAX_LENGTH as maxValue.
        QuestionSpec quest = new QuestionSpec(null, null, text, QuestionType3.FREETEXT, block, place, tutor, mandatory, null, DEFAULT_MAX_LENGTH,
                publicRep, null, null, false);
        return createFromRecord(quest);
    }

    /**
     *
     * @param text
     * @param weight
     * @param block
     * @param place
     * @param tutor
     * @param mandatory
     * @param minRange
     * @param maxRange
     * @return
     */
    public static Frage createNumber(String text, Integer weight, QuestionBlock3 block, Integer place, Boolean tutor, Boolean mandatory, Long minRange, Long maxRange) {
        // A null weight is stored as 0 for number, date and scaled questions.
        QuestionSpec quest = new QuestionSpec(weight == null ? 0 : weight, null, text, QuestionType3.NUMBER, block, place, tutor,
                mandatory, minRange, maxRange, null,null,null,false);
        return createFromRecord(quest);
    }

    /**
     * Create a Wildcard Question Type.
     * @param text
     * @param block
     * @param place
     * @return
     */
    public static Frage createWildcard(String text, QuestionBlock3 block, Integer place) {
        if (!Initializer.isQuestorPro()) {
            throw new IllegalStateException("Only available in QuestorPro");
        }
        QuestionSpec quest = new QuestionSpec(null, null, text, QuestionType3.WILDCARD, block, place, false, false,  null, null, null,null,null,false);
        return createFromRecord(quest);
    }

    /**
     * Create a Date Question with format TT.MM.JJJJ
     * @param text
     * @param weight
     * @param block
     * @param place
     * @param tutor
     * @param mandatory
     * @return
     */
    public static Frage createDate(String text, Integer weight, QuestionBlock3 block, Integer place, Boolean tutor, Boolean mandatory) {
        if (!Initializer.isQuestorPro()) {
            throw new IllegalStateException("Only available in QuestorPro");
        }
        QuestionSpec quest = new QuestionSpec(weight == null ? 0 : weight, null, text, QuestionType3.DATE, block, place, tutor,
                mandatory,null, null, null,null,null,false);
        Frage newDate = createFromRecord(quest);
        // Every new date question starts with the canonical date format "TT.MM.JJJJ", which later
        // decides whether answers are counted by day or by month.
        newDate.setDateFormat(Language.CANONICAL_LANGUAGE, "TT.MM.JJJJ");
        newDate.isClosed();
        return newDate;
    }

    public static Frage createSubHeading(String text, QuestionBlock3 block, Integer place, Boolean tutor) {
        QuestionSpec quest = new QuestionSpec(null, null, text, QuestionType3.SUB_HEADING, block, place, tutor, Boolean.FALSE, null, null, null,null,null,false);
        return createFromRecord(quest);
    }

    public static Frage createExplanation(String text, QuestionBlock3 block, Integer place, Boolean tutor) {
        QuestionSpec quest = new QuestionSpec(null, null, text, QuestionType3.EXPLANATION, block, place, tutor, Boolean.FALSE, null, null, null,null,null,false);
        return createFromRecord(quest);
    }

    public static Frage createImageWithFiles(String frageText, QuestionBlock3 block, Integer place, Map<Language, File> images, Long minVal, Long maxVal, Boolean tutor) {
        QuestionSpec quest = new QuestionSpec(null, null, frageText, QuestionType3.IMAGE, block, place, tutor, Boolean.FALSE, minVal, maxVal, null,null,null,false);
        Frage newImage = createFromRecord(quest);
        for (Map.Entry<Language,File> entry : images.entrySet()) {
            newImage.setImageFile(entry.getKey(),entry.getValue());
        }
        newImage.isClosed();
        return newImage;

    }

    
    public static Frage createScaled(String text, AnswerRange range, QuestionBlock3 block, Integer place, boolean tutor, boolean mandatory, boolean useSlider, Integer weight) {
        QuestionSpec params = new QuestionSpec(weight == null ? 0 : weight, range, text, QuestionType3.SCALED, block, place, tutor, mandatory, null, null, null,null,null,false);
        Frage neu = createFromRecord(params);
        // A scaled question's answers are generated from the range right after insert, one per
        // step. The slider flag is set afterwards because it requires the type SCALED.
        neu.rebuildAnswers();
        neu.setUseSlider2(useSlider);
        neu.isClosed();
        return neu;
    }

    @Override
    public String getTableName() {
        return "frage";
    }

    public Integer getId() {
        return data.id;
    }

    @Override
    public void onNotFound() {
        data.id = null;
    }

    @Override
    public void fillFromRow(ResultSetWrapper rs) {
        data.type = QuestionType3.fromCode(rs.getInt("typ"));
        // Only answerable types keep a weight. Others get null, so getWeight() returns null for
        // them.
        if (isAnswerable(data.type)) {
            data.weight = rs.getInt("gewicht");
        } else {
            data.weight = null;
        }
        data.text = rs.getString("textrep");
        data.questionBlock = QuestionBlock3.load(rs.getInt("questionblockid"));

        data.place = rs.getInt("reihenfolge");
        data.tutor = rs.getInt("tutor") == 1;
        data.mandatory = rs.getInt("zwang") == 1;

        Integer rangeId = rs.getNullableInt("antwortrangeid");
        if (rangeId != null) {
            data.range = AnswerRange.getById(rangeId);
        } else {
            data.range = null;
        }

        // Number, image and freetext questions read nullable bounds. MC reads minval as a non-null
        // long holding the multiselect status. All other types clear both bounds.
        if (data.type.equals(QuestionType3.NUMBER) || data.type.equals(QuestionType3.IMAGE) || data.type.equals(QuestionType3.FREETEXT)) {
            data.minValue = rs.getNullableLong("minval");
            data.maxValue = rs.getNullableLong("maxval");
        } else if (data.type.equals(QuestionType3.MCHOICE)) {
            // bei MC steht in minval der Multiselect-Status
            data.minValue = rs.getLong("minval");
            data.maxValue = null;
        }else{
            data.minValue= null;
            data.maxValue = null;
        }
        if (data.type.equals(QuestionType3.FREETEXT)) {
            data.publicRep = rs.getInt("publicrep") == 1;
        } else {
            data.publicRep = null;
        }
        data.noteLabel = rs.getString("notelabel");
        data.note = rs.getString("note");
    }

    /**
     * Ids below 1 are rejected without a lookup. Otherwise the id exists if the cached instance
     * has a record id, which onNotFound sets to null.
     */
    public static boolean existsId(int id) {
        if (id < 1) {
            return false;
        }
        Frage result = loadFromDB2(id);
        return result.getRecordId() != null;
    }

    private static boolean isAnswerable(QuestionType3 type) {
        if ((type == QuestionType3.SCALED) || (type == QuestionType3.MCHOICE) ||
                (type == QuestionType3.NUMBER)) {
            return true;
        }
        else if (type == QuestionType3.FREETEXT) {
            // Freetext only counts as answerable, and so only keeps its weight, when K-Prim or
            // image questions are allowed.
            return Initializer.allowsKPrim() || Initializer.allowsImageQuestions();
        }
        return false;
    }
    
    
    

    @Override
    public int compareTo(@NotNull Frage o) {
        // Questions are ordered by canonical label ignoring case. Ties are broken by record id.
        int diff = getLabel(Language.CANONICAL_LANGUAGE).compareToIgnoreCase(o.getLabel(Language.CANONICAL_LANGUAGE));
        if (diff != 0){
            return diff;
        }
        return getRecordId() - o.getRecordId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Frage)) return false;

        Frage frage = (Frage) o;

        // Equality and hashCode both depend only on data, so two instances with equal QuestionSpec
        // are equal.
        if (!Objects.equals(data,frage.data)) return false;
        return true;
    }

    /**
     * A request for the catalog's own language is mapped to the canonical language, because the
     * canonical text is written in that language.
     */
    private Language resolveLanguage(Language lang) {
        if (lang.equals(Language.CANONICAL_LANGUAGE)) return Language.CANONICAL_LANGUAGE;
        FragenkatalogQuestionCatalog fk = getForm();
        if (fk != null) {
            Language fragelang = fk.getLanguage();
            // Ist die angefragte Sprache die des Fragenkatalogs, gilt der kanonische Text.
            if ((fragelang != null) && fragelang.equals(lang)) {
                return Language.CANONICAL_LANGUAGE;
            }
        }
        return lang;
    }

    public StringTriple getText(Language lang) {
        return texts.getText(lang);
    }

    public void setText(Language lang, StringTriple text) {
        texts.setText(lang,text);
    }

    /**
     * Replaces all translated texts of this question by the given ones.
     * @param texts
     */
    public void setTexts(Map<Language, StringTriple> texts) {
        // First every existing translation is cleared, then the given ones are set, so languages
        // missing from the map lose their text.
        for (Language lang : this.texts.getLanguages()) {
            this.texts.setText(lang, null);
        }
        for (Map.Entry<Language,StringTriple> entry : texts.entrySet()) {
            this.texts.setText(entry.getKey(), entry.getValue());
        }
    }

    public Set<Language> getLanguages() {
        Set<Language> result = new HashSet<>(texts.getLanguages());
        result.addAll(answers.getLanguages());
        // The canonical language is always included, even without any translated text or answers.
        result.add(Language.CANONICAL_LANGUAGE);
        return result;
    }

    /**
     * The order of checks matters: a polarity profile is scaled but must be labelled before plain
     * scaled, and freetext subtypes are checked image, then person code, then barcode.
     */
    public String getTypeLabel() {
        if (isMcChoice()) {
            return Messages.getString("questiontype.mcquestion");
        } else if (isRanking()) {
            return Messages.getString("questiontype.rankingquestion");
        } else if (hasPolarityProfile()) {
            return Messages.getString("questiontype.polarityprofile");
        } else if (isScaled()) {
            return Messages.getString("questiontype.scaled");
        } else if (isFreetext()) {
            if (isImageQuestion()) {
                return Messages.getString("questiontype.imagequestion");
            }
            if (isPersonCode()) {
                return Messages.getString("questiontype.personcode");
            }
            if (isBarcode()) {
                return Messages.getString("questiontype.barcode");
            }
            return Messages.getString("questiontype.freetext");
        } else if (isNumber()) {
            return Messages.getString("questiontype.number");
        } else if (isWildcard()) {
            return Messages.getString("questiontype.wildcard");
        } else if (isDate()) {
            return Messages.getString("questiontype.date");
        } else if (isSubHeading()) {
            return Messages.getString("questiontype.subheading");
        } else if (isExplanation()) {
            return Messages.getString("questiontype.explanation");
        } else if (isImage()) {
            return Messages.getString("questiontype.image");
        } else {
            throw new IllegalStateException("unknown question type");
        }
    }

    @Override
    public int hashCode() {
        return data != null ? data.hashCode() : 0;
    }
    
    
    public Integer getWeight() {
        load();
        return data.weight;

    }

    public Double getWeightValue() {
        // This divides thousandths into the real value. A null weight fails on unboxing.
        return (this.getWeight().intValue() / 1000.0);
    }

    public Map<String, String> getAnswerMap() {
        return answers.getNotes();
    }

    public String getAttribute(String label) {
        return answers.getNote(label);
    }

    /**
     * Labels are cached per question. setModified2 and close clear the cache, so a stale label can
     * only persist between changes that bypass both.
     */
    public String getLocalized(String label) {
        String localizedValue = textCache.get(label);
        if (localizedValue == null) {
            localizedValue = getAttribute(label);
            if (localizedValue == null) {
                localizedValue = AnswerNumbering.numberFor(this, label);
            }
            textCache.put(label, localizedValue);
        }
        return localizedValue;
    }

    @Override
    public void setModified2() {
        super.setModified2();
        clearCaches();
    }

    private void clearCaches() {
        this.textCache.clear();
        AnswerNumbering.clearCache(getId());
    }

    @Override
    public void close() {
        super.close();
        clearCaches();
    }
    
    

    /**
     * Return an index for the given value. For MC-Questions the index corresponds to the number of the given answer;
     * for Number questions the index is identical to the value.
     *
     * @param value of the question
     * @return an integer corresponding to the given asnwer
     */
    public Integer getCodeplanIndex(String value) {
        // For number questions the value is its own index. A non-numeric value throws
        // NumberFormatException.
        if (this.isNumber()) {
            return Integer.parseInt(value);
        }
        return answers.getIndex(value);
    }
    
    public boolean hasRangeAnswers() {
        return answers.hasWeights();
    }    

    /**
     * Unique record id within database
     *
     * @return The record id
     */
    public Integer getRecordId() {
        load();
        return data.id;
    }

    public String getLabel(Language language) {
        return getLabelOrDefault(language, true);
    }

    /**
     * The question text in the canonical language.
     */
    public String getLabel() {
        return getLabel(Language.CANONICAL_LANGUAGE);
    }

    public String getLabelOrDefault(Language language, boolean useDefaultForEmpty) {
        load();
        language = resolveLanguage(language);
        // A missing translation falls back to the canonical text marked as a fallback, but only
        // when useDefaultForEmpty is set. Otherwise it is "".
        if (!Language.CANONICAL_LANGUAGE.equals(language)) {
            StringTriple stringTriple = getText(language);
            if (stringTriple != null && !Stuff.isEmpty(stringTriple.getFirst())) {
                return stringTriple.getFirst();
            } else if (useDefaultForEmpty && !Stuff.isEmpty(data.text)) {
                return Stuff.markFallback(data.text);
            }
            return "";
        }
        return data.text;
    }

    /**
     * Labels are gathered without fallback, so untranslated languages map to "".
     */
    public Map<Language, String> getLabels() {
        Map<Language, String> res = new HashMap<Language, String>();
        for (Language lang : getLanguages()) {
            res.put(lang, getLabelOrDefault(lang, false));
        }
        return res;
    }
    
    
    /**
     * Return the position of the question within the questionblock
     *
     * @return the orderId
     */
    public int getOrder() {
        load();
        return data.place;
    }

    public QuestionType3 getType() {
        load();
        return data.type;
    }

    public AnswerRangeType getScaleKind() {
        load();
        if (this.data.type == QuestionType3.SCALED) {
            if (hasPolarityProfile()) {
                return AnswerRangeType.POLARITY;
            } else {
                return AnswerRangeType.SCALED;
            }
        } else {
            return null;
        }
    }

    public AnswerRange getScale() {
        load();
        return data.range;
    }

    /**
     * generate a kind of "artifical" AnswerRange for Battery from the answers of a MC question in the given language.
     * @param language
     * @return
     */
    public AnswerRange2 buildBatteryRange(Language language) {
        load();
        if (!isMcChoice()) {
            throw new IllegalStateException("getRangeRepForBattery() only supported for MC questions");
        }
        List<String> values = getValues(language);
        int answerCount = values.size();
        Map<ScaleAnswer, String> texts = new HashMap<>();
        if (hasRefuse()) {
            texts.put(ScaleAnswer.REFUSE, getRefuseValue(language));
        }
        // getValues() liefert die Antworten indexbasiert. beginnend bei 0;
        for (int i = 0; i < answerCount; i++) {
            texts.put(ScaleAnswer.fromScaleIndex(i), values.get(i));
        }
        AnswerRangeType rtyp = AnswerRangeType.MCHOICE;
        return new AnswerRange2(0, rtyp, language, null, null, null, answerCount, 0, 0, null, texts);
    }

    public Long getMinValue() {
        load();
        return data.minValue;
    }

    public boolean hasMultiSelect() {
        // For MC, minValue holds 1 for multiselect. A null minValue fails on unboxing.
        return isMcChoice() && (getMinValue() == 1);
    }

    public void setMultiSelectMode(MultiSelectMode mode) {
        requireType(QuestionType3.MCHOICE);
        setAttr(QuestionMetaKey.MULTISELECT_MODE, mode.getCode());
    }

    public MultiSelectMode getMultiSelectMode() {
        load();
        requireType(QuestionType3.MCHOICE);
        // Single-select MC always reports SINGLE whatever the stored mode. Multiselect with no
        // stored mode reports MULTI.
        if (!hasMultiSelect()) {
            return MultiSelectMode.SINGLE;
        }
        String modeName = getAttrValue(QuestionMetaKey.MULTISELECT_MODE);
        if (Stuff.isEmpty(modeName)) {
            return MultiSelectMode.MULTI;
        }
        return MultiSelectMode.fromCode(modeName);
    }

    public int getMaxAnswers() {
        load();
        requireType(QuestionType3.MCHOICE);
        // An absent or unparsable maximum means 0, which this method returns for "no limit set".
        Integer max = Stuff.parseIntOrNull(getAttrValue(QuestionMetaKey.MC_MAX_ANSWERS));
        if (max == null) {
            return 0;
        } else {
            return max;
        }
    }

    public void setMaxAnswers(int val) {
        requireType(QuestionType3.MCHOICE);
        // Values of 1 or less remove the attribute, so getMaxAnswers then returns 0.
        if (val > 1) {
            setAttr(QuestionMetaKey.MC_MAX_ANSWERS,String.valueOf(val));
        } else {
            clearAttr(QuestionMetaKey.MC_MAX_ANSWERS);
        }
    }

    public Long getMaxValue() {
        load();
        return data.maxValue;
    }

    public Long getGroupMinValue(@Nullable Integer groupIndex) {
        if (groupIndex == null) {
            return getMinValue();
        } else {
            // Every group of a formatted number starts at 0.
            return 0L;
        }
    }

    public Long getGroupMaxValue(@Nullable Integer groupIndex) {
        if (groupIndex == null) {
            return getMaxValue();
        }

        List<String> groups = Strings.splitGroups(getFormatString(Language.CANONICAL_LANGUAGE));
        // groupIndex is 1-based. Index 0 or a negative index passes this check but fails in get().
        if (groups.size() < groupIndex) {
            throw new  IllegalArgumentException("wrong group number given");
        }
        // The maximum of a group is derived from its length, that is, the number of placeholder
        // characters.
        int scale = groups.get(groupIndex - 1).length();
        return Stuff.maxForDigits(scale);
    }

    public boolean isPublicRep() {
        load();
        if (isWildcard()) return false;
        // A null publicRep counts as public, so freetext read without the column set is public.
        return (data.publicRep == null || data.publicRep);
    }

    public boolean isChoiceLike() {
        return isMcChoice() || isScaled() || isNumber() || isDate();
    }

    public boolean isMcChoice() {
        return (getType() == QuestionType3.MCHOICE);
    }

    public boolean isFreetext() {
        return (getType() == QuestionType3.FREETEXT);
    }

    public  boolean isNumber() {
        return (getType() == QuestionType3.NUMBER);
    }

    public boolean isDate() {
        return (getType() == QuestionType3.DATE);
    }

    public boolean isWildcard() {
        return (getType() == QuestionType3.WILDCARD);
    }

    public boolean isScaled() {
        return (getType() == QuestionType3.SCALED);
    }

    public  boolean isRanking() {
        return (getType() == QuestionType3.RANKING);
    }

    public void setPolarityUse(boolean polarity) {
        requireType(QuestionType3.SCALED);
        setAttrFlag(QuestionMetaKey.POLARITY_PROFILE, polarity);
    }

    public boolean hasPolarityProfile() {
        return this.isScaled() && hasFlag(QuestionMetaKey.POLARITY_PROFILE);
    }

    /**
     * Minimalanzahl an zu bewertenden Antworten.
     *
     * @param minRankingAnswerCount
     */
    public void setMinRankingCount(int minRankingAnswerCount) {
        setAttr(QuestionMetaKey.MIN_RANKING_ANSWER_COUNT,String.valueOf(minRankingAnswerCount));
    }

    /**
     * Maximalanzahl an zu bewertenden Antworten.
     *
     * @param maxRankingAnswerCount
     */
    public void setMaxRankingCount(int maxRankingAnswerCount) {
        setAttr(QuestionMetaKey.MAX_RANKING_ANSWER_COUNT,String.valueOf(maxRankingAnswerCount));
    }

    /**
     * A missing or unparsable maximum defaults to the answer count, so every answer must be
     * ranked.
     */
    public int getMaxRankingCount() {
        String maxCount = getAttrValue(QuestionMetaKey.MAX_RANKING_ANSWER_COUNT);
        if (maxCount == null) {
            return getAnswerCount();
        } else {
            try {
                return Integer.parseInt(maxCount);
            } catch (NumberFormatException e) {
                return getAnswerCount();
            }
        }
    }

    /**
     * A missing or unparsable minimum defaults to the maximum, so by default exactly that many
     * answers must be ranked.
     */
    public int getMinRankingCount() {
        String maxCount = getAttrValue(QuestionMetaKey.MIN_RANKING_ANSWER_COUNT);
        if (maxCount == null) {
            return getMaxRankingCount();
        } else {
            try {
                return Integer.parseInt(maxCount);
            } catch (NumberFormatException e) {
                return getMaxRankingCount();
            }
        }
    }

    public Frage getSecondaryQuestion() {
        // The second item of a dual scale is the question at the next position in the same block,
        // and it must carry the SECOND marker. Anything else throws.
        if (isScaled() && (getDualMarker() == ItemOrder.FIRST)) {
            try (AbstractQuery query = database.createQuery("SELECT id FROM frage WHERE questionblockid=? AND reihenfolge=?")) {
                query.setIntParam(1, getQuestionBlock().getBlockId());
                query.setIntParam(2, getOrder() + 1);
                ResultSetWrapper rs = query.executeQuery();
                if (rs.next()) {
                    Frage result = loadFromDB2(rs.getInt(1));
                    if (result != null) {
                        if (result.getDualMarker() != ItemOrder.SECOND) {
                            throw new IllegalStateException("secondary dual scale question without secondary marker.");
                        }
                        return result;
                    }
                }
                throw new IllegalStateException("secondary dual scale question not found.");
            }
        } else {
            throw new IllegalStateException("getSecondaryQuestion() only supported for first question of dual scales.");
        }
    }

    public Frage getPrimaryQuestion2() {
        // The first item of a dual scale is the question at the previous position in the same
        // block, and it must carry the FIRST marker.
        if (isScaled() && (getDualMarker() == ItemOrder.SECOND)) {
            try (AbstractQuery query = database.createQuery("SELECT id FROM frage WHERE questionblockid=? AND reihenfolge=?")) {
                query.setIntParam(1, getQuestionBlock().getBlockId());
                query.setIntParam(2, getOrder() - 1);
                ResultSetWrapper rs = query.executeQuery();
                if (rs.next()) {
                    Frage result = loadFromDB2(rs.getInt(1));
                    if (result != null) {
                        if (result.getDualMarker() != ItemOrder.FIRST) {
                            throw new IllegalStateException("primary dual scale question without primary marker.");
                        }
                        return result;
                    }
                }
                throw new IllegalStateException("primary dual scale question not found.");
            }
        } else {
            throw new IllegalStateException("getPrimaryQuestion() only supported for second question of dual scales.");
        }
    }

    public boolean isDualScale(){
        return isScaled() && getDualMarker() != null;
    }

    public boolean isSubHeading() {
        return (getType() == QuestionType3.SUB_HEADING);
    }

    public boolean isExplanation() {
        return (getType() == QuestionType3.EXPLANATION);
    }

    public boolean isImage() {
        return (getType() == QuestionType3.IMAGE);
    }

    public boolean isTutor() {
        load();
        return data.tutor;
    }

    public boolean isMandatory() {
        load();
        return data.mandatory != null && data.mandatory;
    }

    public void setTutor(boolean newTutor) {
        load();
        this.data.tutor = newTutor;
        setModified2();
    }
    
    public void setMandatory(boolean pMandatory) {
        load();
        this.data.mandatory = pMandatory;
        setModified2();
    }

    @Override
    public AbstractQuery getSaveStatement() {
        AbstractQuery statement = database.createQuery("UPDATE frage SET textrep=?, gewicht=?, antwortrangeid=?" +
                ", minval=?, maxval=?, publicrep=?, tutor=?, zwang=?, reihenfolge=?, notelabel=?, note=?, questionblockid=? WHERE id=?");
        statement.setString(1, getLabel(Language.CANONICAL_LANGUAGE));
        statement.setNullableInt(2, getWeight());
        if (getScale() != null) {
            statement.setIntParam(3, getScale().getId());
        } else {
            statement.setNull(3, Types.INTEGER);
        }

        // Parameters 5 and 4 are set out of order, which is harmless because they are bound by
        // index.
        statement.setNullableLong(5, getMaxValue());
        statement.setNullableLong(4, getMinValue());
        if (isFreetext()) {
            // Freetext stores publicrep as 1 for public and 2 for not public.
            statement.setIntParam(6, isPublicRep() ? 1 : 2);
        } else {
            statement.setNull(6, Types.SMALLINT);
        }
        // Tutor and mandatory are stored as 1 or 0, matching the == 1 checks in fillFromRow.
        statement.setIntParam(7, isTutor() ? 1 : 0);
        statement.setIntParam(8, isMandatory() ? 1 : 0);
        statement.setIntParam(9, getOrder());

        statement.setStringWithFlag(10, getNoteLabel(Language.CANONICAL_LANGUAGE), true);
        statement.setStringWithFlag(11, getNoteText(Language.CANONICAL_LANGUAGE), true);
        statement.setIntParam(12, getQuestionBlock().getId());
        statement.setIntParam(13, getId());
        return statement;
    }

    /**
     * in case of Freetext-Question the maximum value of points is stored in the weight. Lowering this weight
     * clamps the stored answers to the new maximum.
     * @param weight
     */
    public void setWeight(@Nullable Integer weight) {
        load();
        // An unchanged weight returns early, so no clamping runs and the question is not marked
        // modified.
        if (Objects.equals(weight,data.weight)) return;
        // Only a lowering of the freetext weight clamps stored answers; raising it, or moving from
        // or to null, just replaces the value. For example, going from 5000 to 3000 passes 3000 to
        // ScoreCache.clampAnswers before the new weight is stored.
        if (isFreetext() && weight != null && data.weight != null && (weight < data.weight)) {
            ScoreCache.clampAnswers(this, weight);
        }
        data.weight = weight;
        setModified2();
    }

    public void setScale(AnswerRange pRange) {
        load();
        if (pRange != null) {
            // Only scaled and polarity ranges require a scaled question. Setting any range
            // rebuilds the answers, which in turn requires a type that has answers.
            if ((pRange.getRangeType() == AnswerRangeType.SCALED) || (pRange.getRangeType() == AnswerRangeType.POLARITY)) {
                requireType(QuestionType3.SCALED);
            }
            data.range = pRange;
            rebuildAnswers();
        } else {
            // Scaled questions cannot drop their range.
            forbidType(QuestionType3.SCALED);
            data.range = null;
        }
        setModified2();
    }

    public void setTextRep(String value) {
        load();
        // A null text is stored as "".
        if (value == null) {
            value = "";
        }
        data.text = value;
        setModified2();
    }

    public void setOrder(int value) {
        load();
        if (this.data.place != value) {
            this.data.place = value;
            setModified2();
        }
    }

    public static Long toLong(boolean value) {
        return value ? 1L : 0L;
    }

    public static boolean isTrue(Long value) {
        // Only exactly 1 counts as true. Null and every other value are false.
        return ((value != null) && (value == 1));
    }

    public void setMinValue(Long minval) {
        load();
        // A null bound is refused for number questions and otherwise leaves the stored value
        // unchanged, but the question is still marked modified.
        if (minval != null) {
            requireNumericOrText();
            data.minValue = minval;
        } else {
            forbidType(QuestionType3.NUMBER);
        }
        setModified2();
    }

    public void setMaxValue(Long maxval) {
        load();
        if (maxval != null) {
            requireNumericOrText();
            data.maxValue = maxval;
        } else {
            forbidType(QuestionType3.NUMBER);
        }
        setModified2();
    }

    public void setPublicRep(Boolean pRep) {
        load();
        if (pRep != null) {
            requireType(QuestionType3.FREETEXT);
            data.publicRep = pRep;
        } else {
            forbidType(QuestionType3.FREETEXT);
        }
        setModified2();
    }

    private void requireType(QuestionType3... requiredTypes) {
        QuestionType3 type = getType();
        if (type == null || requiredTypes == null || !Arrays.asList(requiredTypes).contains(type)) {
            throw new IllegalStateException("This method may only be called for questions of any type of " + Arrays.toString(requiredTypes) + ", but type is " + type);
        }
    }

    private void requireNumericOrText() {
        QuestionType3 type = getType();
        // MC is accepted here because its minValue holds the multiselect flag.
        if ((type == null) || !(type.equals(QuestionType3.NUMBER) || type.equals(QuestionType3.FREETEXT) || type.equals(QuestionType3.MCHOICE) || type.equals(QuestionType3.IMAGE)) ) {
            throw new IllegalStateException("This method may not be called for questions of type " + type);
        }
    }

    private void forbidType(QuestionType3 type) {
        QuestionType3 actualType = getType();
        if ((actualType == null) || actualType.equals(type)) {
            throw new IllegalStateException("This method may not be called for questions of type " + type);
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(getType()).append("; ");
        result.append(MarkupFormatter.stripAllMarkup(MarkupFormatter.flattenLines(getLabel(Language.CANONICAL_LANGUAGE))));
        if (getWeight() != null) {
            result.append("; ");
            result.append(Messages.getString("frage.weight"));
            result.append(getWeight());
        }
        if (isNumber() && (getFormatString(Language.CANONICAL_LANGUAGE) != null)) {
            result.append("; ");
            result.append("Format: ");
            result.append(getFormatString(Language.CANONICAL_LANGUAGE));
        }
        if (isDate()) {
            result.append("; ");
            result.append("DateFormat: ");
            result.append(getDateFormat(Language.CANONICAL_LANGUAGE));
        }
        result.append("; ");
        result.append("ID: ");
        result.append(getRecordId());
        result.append("; ");
        result.append("ExtId: ");
        result.append(getExternalId());
        return result.toString();
    }

    public boolean isVisible() {
        return isVisibleFor(Application.getDatabase());
    }

    public boolean isVisibleFor(Evaluation eval) {
        // A question counts as visible only while its persistence state allows deletion, and only
        // if its catalog reports no visibility error for the evaluation.
        if (!persistence.canDelete()) return false;
        FragenkatalogQuestionCatalog catalog = getForm();
        return (catalog == null || catalog.getVisibilityError(eval)==null);
    }

    public void flush() {
        persistence.flush();
    }

    @Override
    public boolean canDelete() {
        return persistence.canDelete();
    }

    @Override
    public void delete() {
        persistence.delete();
    }

    public AfterDelete createPersistenceState(Connection connection) throws SQLException {
        return persistence.createState(connection);
    }

    public boolean hasAnswers() {
        QuestionType3 type = getType();
        if (type == null) return false;
        return type.isChoiceBased();
    }

    private void requireAnswers() {
        QuestionType3 type = getType();
        if (type == null) {
            throw new IllegalStateException("May only be applied to questions with answers. Questiontype is null.");
        }
        // Freetext questions only have answers in Klaus. Otherwise a choice-based type is
        // required.
        if (isFreetext()) {
            if (!Initializer.isKlaus()) {
                throw new IllegalStateException("May only be applied to questions with answers. isFreeText and Klaus.");
            }
            return;
        }
        if (!type.isChoiceBased()) {
            throw new IllegalStateException("May only be applied to questions with answers. Questiontype " + type + "  may not have answers.");
        }
    }


    /**
     * Erzeugt die Antworten neu, wenn die Skala geändert wurde
     */
    private void rebuildAnswers() {
        requireAnswers();
        // Number questions derive their values from min and max, so there is nothing to rebuild.
        if (this.getType() == QuestionType3.NUMBER) return;
        answers.clearAll();
        // Each step i gets the canonical text "i" and weight i, so with 5 steps the answers are
        // "1" through "5" weighted 1 through 5.
        int size = this.getScale().getSteps();
        for (int i = 1; i <= size; i++) {
            // Antworttexte sind die Stufennummern in der kanonischen Sprache
            Map<Language,String> answerTexts = new HashMap<>(2);
            answerTexts.put(Language.CANONICAL_LANGUAGE,""+i);
            setAnswerValue(answerTexts,i,DEFAULT_TYPE);
        }
    }

    /**
     * Adds an optional answer for the question.
     * @param canonicalText
     * @param weight
     * @param type
     */
    public void setAnswerValue(Map<Language, String> canonicalText, Integer weight, ScaleAnswer type) {
        requireAnswers();
        answers.addAnswer(canonicalText,weight,type);
    }

    /**
     * Answerrange in kanonischer Sprache
     *
     * @param canonicalAnswers
     * @param translations
     * @param weights
     */
    public void setAnswers(List<String> canonicalAnswers, Map<Language, List<String>> translations, List<Integer> weights) {
        requireAnswers();
        answers.setAnswers(canonicalAnswers,translations,weights);
    }

    public void setAnswersFor(Language language, List<String> answers, Collection<Language> auxLangs) {
        requireAnswers();
        this.answers.setAnswersFor(ScaleAnswer.NORMAL,language, answers, auxLangs);
    }

    public void setFridaValues(Course course, List<String> fridaValues) {
        requireAnswers();
        Initializer.requireDistributionTypeAny(SurveyType2.FRIDA);
        answers.setPermutation(course,fridaValues);
    }

    @Nullable
    public List<String> getFridaValues(Course course) {
        requireAnswers();
        Initializer.requireDistributionTypeAny(SurveyType2.FRIDA);
        return answers.getPermutation(course);
    }

    /**
     * Converts each of the given values with {@link #toDisplayValue(String, Language)}.
     *
     * @param values
     * @return
     */
    public List<String> toDisplayValues(List<String> values, Language language) {
        List<String> result  = new ArrayList<>();
        for (String s : values) {
            result.add(toDisplayValue(s, language));
        }
        return result;
    }

    public List<String> toCanonicalDisplay(List<String> values) {
        return toDisplayValues(values, Language.CANONICAL_LANGUAGE);
    }

    /**
     * Converts each of the given values with {@link #fromStoredValue(String, Language)}.
     * @param values
     * @param language
     * @return
     */
    public List<String> toInternalValues(List<String> values, Language language) {
        List<String> result  = new ArrayList<>();
        for (String s : values) {
            result.add(fromStoredValue(s, language));
        }
        return result;
    }

    public List<String> toInternalCanonical(List<String> values) {
        return toInternalValues(values, Language.CANONICAL_LANGUAGE);
    }

    /**
     * Converts an answer text to its code (-98/-99, answer number or the number value itself)
     * @param value
     * @param language
     * @return
     */
    public String toDisplayValue(String value, Language language) {
        load();
        language = resolveLanguage(language);
        // Refusal codes are checked first: the second refusal of a number question maps to -98,
        // the refusal to -99. This works for any type, including MC.
        if (hasNegativeCode() && Messages.equalsInLanguage(language, value, getRefuseValues(language).get(1))) {
            return "-98";
        } else if (hasRefuse() && Messages.equalsInLanguage(language, value, getRefuseValue(language))) {
            return "-99";
        } else if (isNumber()) {
            // canonical values may start with leading zero (#0: #00). We don't want that in display
            return value.replaceFirst("^0*(\\d+)$", "$1");
        } else if (isMcChoice() || isRanking()) {
            return Integer.toString(answers.getNumber(value, language));
        } else {
            return value;
        }
    }

    public String toCanonicalDisplayValue(String value) {
        return toDisplayValue(value, Language.CANONICAL_LANGUAGE);
    }

    /**
     * Converts the localized display value to integer value; not supported for dates.
     * @param value localized
     * @param language
     * @return value as integer
     */
    public int toIntValue(String value, Language language) {
        load();
        language = resolveLanguage(language);
        if (hasNegativeCode() && Messages.equalsInLanguage(language, value, getRefuseValues(language).get(1))) {
            return -98;
        } else if (hasRefuse() && Messages.equalsInLanguage(language, value, getRefuseValue(language))) {
            return -99;
        } else if (isDate()) {
            throw new QuestionException("conversion of dates to int values is not supported.");
        } else if (!isNumber() && (isMcChoice() || isRanking())) {
            return answers.getNumber(value, language);
        } else {
            Integer result = Stuff.parseIntOrNull(value);
            if (result != null) {
                return result;
            } else {
                throw new QuestionException("conversion of value \"" + value + "\" to integer number failed.");
            }
        }
    }

    public int toIntCanonical(String value) {
        return toIntValue(value, Language.CANONICAL_LANGUAGE);
    }

    /**
     * Converts a code (-98/-99 or answer number) to the answer text in the given language
     * @param value
     * @param language
     * @return
     */
    public String fromStoredValue(String value, Language language) {
        language = resolveLanguage(language);
        // This is the inverse of toDisplayValue: -98 and -99 map back to the refusal texts, and MC
        // and ranking numbers map to answer texts.
        if (hasNegativeCode() && value.equals("-98")) {
            return getRefuseValues(language).get(1);
        } else if (hasRefuse() && value.equals("-99")) {
            return getRefuseValue(language);
        } else if (!isMcChoice() && !isRanking()) {
            return value;
        } else {
            Integer ind = Stuff.parseIntOrNull(value);
            if (ind == null) {
                throw new QuestionException("conversion of value \"" + value + "\" to integer number failed.");
            } else {
                return answers.getAnswerByNumber(ind, language);
            }
        }
    }

    public String fromStoredCanonical(String value) {
        return fromStoredValue(value, Language.CANONICAL_LANGUAGE);
    }

    public String formatAnswerIndex(int ind, Language language) {
        language = resolveLanguage(language);
        if (hasNegativeCode() && (ind == -98) ) {
            return getRefuseValues(language).get(1);
        } else if (hasRefuse() && (ind == -99)) {
            return getRefuseValue(language);
        } else if (isMcChoice() || isRanking()) {
            return answers.getAnswerByNumber(ind, language);
        } else {
            return Integer.toString(ind);
        }
    }

    public String formatAnswerIndexCanonical(int ind) {
        return formatAnswerIndex(ind, Language.CANONICAL_LANGUAGE);
    }

    public List<String> getValues(Language lang) {
        return getValuesLocalized(lang, false);
    }

    public List<String> getValuesLocalized(Language language, boolean isAuxiliary) {
        requireAnswers();
        if (this.isNumber()) {
            // In Klaus number values always start at 1, ignoring minValue. With max 4 that gives
            // "1" through "4".
            long start = (Initializer.isKlaus() ? 1 : getMinValue());
            long end = getMaxValue();
            List<String> range = new ArrayList<>((int) ((end - start) + 1));
            for (long i = start; i <= end; i++) {
                range.add(Long.toString(i));
            }
            return range;
        } else if (this.isScaled()) {
            int steps = this.getScale().getSteps();
            List<String> range = new ArrayList<>(steps);
            for (int i = 1; i <= steps; i++) {
                range.add(Integer.toString(i));
            }
            return range;
        } else {
            language = resolveLanguage(language);
            List<String> ans = answers.getAnswers(ScaleAnswer.NORMAL, language);
            // With isAuxiliary set, empty translations are replaced by the marked canonical answer
            // at the same position.
            if (isAuxiliary && (language != Language.CANONICAL_LANGUAGE)) {
                return translateList(ans, ScaleAnswer.NORMAL);
            } else {
                return ans;
            }
        }
    }

    public Map<Language, List<String>> getAllValues() {
        Map<Language,List<String>> result = new HashMap<>();
        for (Language l : getLanguages()) {
            result.put(l,getValuesLocalized(l,false));
        }
        return result;
    }

    public List<Integer> getIntValues() {
        requireAnswers();
        if (this.isNumber()) {
            List<Integer> range = new ArrayList<>();
            // The integer range includes both bounds, and the bounds are truncated to int.
            for (int i = getMinValue().intValue(); i <= getMaxValue(); i++) {
                range.add(i);
            }
            return range;
        } else {
            return answers.getWeights();
        }
    }

    public QuestionBlock3 getQuestionBlock() {
        load();
        return data.questionBlock;
    }

    public long getMinRange() {
        requireType(QuestionType3.NUMBER);
        String format = getFormatString(Language.CANONICAL_LANGUAGE);
        // Without a format string the minimum is the answer count.
        if (format == null) return getAnswerCount();
        List<String> groups = Strings.splitGroups(format);
        int groupNr = groups.size();
        // The smallest group maximum across all groups. Groups are numbered from 1.
        long minVal = getGroupMaxValue(1);
        for (int i = 2; i <= groupNr; i++) {
            minVal = Math.min(minVal, getGroupMaxValue(i));
        }
        return minVal;
    }

    public int getAnswerCount() {
        requireAnswers();
        if (getType() == QuestionType3.NUMBER) {
            return getMaxValue().intValue() - getMinValue().intValue() + 1;
        } else if (getType() == QuestionType3.DATE) {
            LocalDate start = DateUtils2.toLocalDate(getMinDateOrToday());
            LocalDate end = DateUtils2.toLocalDate(getMaxDateOrToday());
            // A date format containing "TT" counts days, otherwise months, both inclusive of the
            // end, so the same start and end give 1.
            if (getDateFormat(Language.CANONICAL_LANGUAGE).contains("TT")) {
                return DateUtils2.daysBetween(start,end) + 1;
            } else {
                return DateUtils2.monthsBetween(start,end) + 1;
            }
        } else {
            return getValues(Language.CANONICAL_LANGUAGE).size();
        }
    }

    // Anzahl der sonstigen Antworten
    public int getOtherCount() {
        requireAnswers();
        return (getOtherValues(Language.CANONICAL_LANGUAGE)).size();
    }

    public FragenkatalogQuestionCatalog getForm() {
        return getQuestionBlock().getCatalog();
    }

    /**
    * Gibt an, ob die Antworten der Frage editierbar sind
    * @return
    */
    public boolean isEditableAnswer() {
        QuestionType3 questionType = this.getType();
        if (questionType == QuestionType3.MCHOICE) {
            // Multiselect MC answers are never editable. Single-select ones only when their
            // weights are monotonic.
            if (this.hasMultiSelect()) {
                return false;
            }
            return StatisticsKt.isMonotonic(getIntValues());
        }
        if (questionType == QuestionType3.NUMBER) {
            // Number questions are editable only when not categorized.
            return getCategoryIndex() == null;
        }
        return questionType == QuestionType3.SCALED || questionType == QuestionType3.DATE || questionType == QuestionType3.RANKING;
    }

    public File getImageFile(Language language) {
        requireType(QuestionType3.IMAGE,QuestionType3.FREETEXT);
        if (getType() == QuestionType3.FREETEXT) {
            // Freitextfragen ohne Bildzeitstempel haben kein Bild
            if (getImageTimestamp(language) == null) {
                return null;
            }
        }
        // Without per-language images the canonical image serves every language.
        if (isImagePerLanguage()) {
            return images.getFile(resolveLanguage(language));
        } else {
            return images.getFile(Language.CANONICAL_LANGUAGE);
        }
    }

    public Timestamp getImageTimestamp(Language language) {
        requireType(QuestionType3.IMAGE,QuestionType3.FREETEXT);
        if (isImagePerLanguage()) {
            return images.getLastModified(resolveLanguage(language));
        } else {
            return images.getLastModified(Language.CANONICAL_LANGUAGE);
        }
    }

    public Map<Language,File> getImageFiles() {
        // Without a canonical image there are no image files at all and null is returned.
        if (getImageFile(Language.CANONICAL_LANGUAGE) == null) return null;
        load();
        Map<Language,File> res = new HashMap<>();
        res.put(Language.CANONICAL_LANGUAGE,images.getFile(Language.CANONICAL_LANGUAGE));
        if (isImagePerLanguage()) {
            for (Language l : images.getLanguages()) {
                res.put(l, images.getFile(l));
            }
        }
        return res;
    }

    public String getImagePath(Language language) {
        requireType(QuestionType3.IMAGE);
        if (isImagePerLanguage()) {
            return images.getEncodedContent(resolveLanguage(language));
        } else {
            return images.getEncodedContent(Language.CANONICAL_LANGUAGE);
        }
    }

    /**
     * Return all images of this question. Image per language is supported.
     *
     * @return
     */
    public Map<Language,String> getImagePaths() {
        if (getImagePath(Language.CANONICAL_LANGUAGE) == null) return null;
        load();
        Map<Language,String> res = new HashMap<>();
        res.put(Language.CANONICAL_LANGUAGE,getImagePath(Language.CANONICAL_LANGUAGE));
        if (isImagePerLanguage()) {
            for (Language l : images.getLanguages()) {
                res.put(l,images.getEncodedContent(l));
            }
        }
        return res;
    }

    public void setImageFile(Language language, File blob) {
        requireType(QuestionType3.IMAGE,QuestionType3.FREETEXT);
        images.setFile(language,blob);
    }

    /**
     * @param value
     * @param label
     */
    public void setAnswerValue(String value, Integer label) {
        answers.setWeight(value, label);
    }

    public void setQuestionBlock(@NotNull QuestionBlock3 block) {
        load();
        // Both the old and the new block are touched, so each of them registers the move.
        if (data.questionBlock != null) {
            data.questionBlock.touch();
        }
        this.data.questionBlock = block;
        data.questionBlock.touch();
        setModified2();
    }


    /**
     * Adds a textfield with a label to the given answer.
     *
     * @param value
     * @param noteLabel
     */
    public void setAnswerPair(String value, String noteLabel) {
        answers.setNote(value, noteLabel);
    }

    /**
     * The label of the textfield added to the given answer, see {@link #setAnswerPair(String, String)}.
     */
    public String getAnswerPair(String value) {
        return answers.getNote(value);
    }

    public Long getMaxRange() {
        return getMaxValue();
    }

    public void replaceAnswer(Language language, String oldValue, String newValue) {
        if (!this.isMcChoice() && !this.isRanking()) {
            throw new IllegalStateException("Only supported for MC- and Ranking-questions.");
        }
        // Bei leeren Antworten nichts anpassen
        if (Stuff.isBlank(oldValue, true) || Stuff.isBlank(newValue, true)) {
            return;
        }

        if (Messages.equalsInLanguage(language, oldValue, newValue)) return;

        Language fromContent = resolveLanguage(language);

        this.load();
        this.isClosed();

        try (final AbstractQuery query1 = database.createQuery("UPDATE istmoeglich SET antwort=? WHERE frageid=? AND antwort=? AND lang=?")) {
            query1.setString(1, newValue);
            query1.setIntParam(2, getId());
            query1.setString(3, oldValue);
            query1.setString(4, fromContent.getTwoLetterCode());
            query1.executeUpdate();
        }

        // The row is updated directly in SQL, so the in-memory answers are stale. Closing them
        // forces a reload on the next access.
        close();
    }

    /**
     * Setzt den Multiselect-Status, der in minval gespeichert wird.
     *
     * @param multiSelect
     */
    public void setTextsLegacy(boolean multiSelect) {
        setMinValue(toLong(multiSelect));
    }

    public ChoiceLayout getValueKind(Language language) {
        if (this.getType() == QuestionType3.SCALED) {
            return getScale().getCodingType(resolveLanguage(language));
        } else {
            return answers.getAnswerModel(resolveLanguage(language));
        }
    }

    private String getAttrLocalized(QuestionMetaKey att, Language language) {
        return attributes.getValue(att.getAttId(),resolveLanguage(language));
    }

    public String getAttrValue(QuestionMetaKey att) {
        return this.attributes.getCanonicalValue(att.getAttId());
    }

    public void setAttrLocalized(QuestionMetaKey att, Language language, String text) {
        this.attributes.setLocalizedValue(att.getAttId(),resolveLanguage(language),text);
    }

    public void setAttr(QuestionMetaKey att, String value) {
        this.attributes.setCanonicalValue(att.getAttId(),value);
    }

    public void setAttrMap(QuestionMetaKey att, Map<Language,String> values) {
        this.attributes.setValues(att.getAttId(),values);
    }

    public void setAttrFlag(QuestionMetaKey att, boolean flag) {
        // Flags are stored as "t" and removed entirely when false.
        this.attributes.setCanonicalValue(att.getAttId(),flag? "t" : null);
    }

    public boolean hasFlag(QuestionMetaKey att) {
        return "t".equals(this.attributes.getCanonicalValue(att.getAttId()));
    }

    public void clearAttr(QuestionMetaKey att) {
        this.attributes.removeValue(att.getAttId());
    }

    public ItemOrder getDualMarker() {
        String ordId = getAttrValue(QuestionMetaKey.DUAL_ANSWERRANGE_MARKER);
        if (ordId == null) {
            return null;
        }
        return ItemOrder.fromCode(ordId);
    }

    public void setDualMarker(ItemOrder marker) {
        setAttr(QuestionMetaKey.DUAL_ANSWERRANGE_MARKER, (marker == null)? null : marker.getCode());
    }

    public static int maxMarks() {
        return Initializer.isQuestorPro() ? 2 : 1;
    }

    public double getWeightMult() {
        // nur für mc
        requireType(QuestionType3.MCHOICE);
        String value = getAttrValue(QuestionMetaKey.MC_WEIGHT_MULT);
        if (value == null) {
            return 1;
        } else {
            int gewicht = Integer.parseInt(value);
            // Werte unter 1 zählen als 1
            if (gewicht < 1) {
                return 1;
            } else {
                return gewicht;
            }

        }
    }

    public int getWeightOptimum() {
        // nur für mc
        requireType(QuestionType3.MCHOICE);
        String weightOpt = getAttrValue(QuestionMetaKey.MC_WEIGHT_OPTIMUM);
        if (weightOpt == null) {
            return 1;
        }
        int ret;
        try {
            ret = Integer.parseInt(weightOpt);
        } catch (NumberFormatException e) {
            ret = 1;
        }
        return ret;
    }

    /**
     * Setzt den Gewichtungsmultiplikator einer MC-Frage; 1 entfernt das Attribut.
     *
     * @param value
     */
    public void setWeightMult(int value) {
        requireType(QuestionType3.MCHOICE);
        String valueAsString;
        // 1 is the default multiplier, so it is stored as an absent attribute.
        if (value == 1) {
            valueAsString = null;
        } else {
            valueAsString = "" + value;
        }
        setAttr(QuestionMetaKey.MC_WEIGHT_MULT, valueAsString);
    }
    
    public void setWeightOptimum(int value) {
        requireType(QuestionType3.MCHOICE);
        setAttr(QuestionMetaKey.MC_WEIGHT_OPTIMUM, String.valueOf(value));
    }

    // steuert das benutzerdefinierten Verhalten eines Sliders bei einer skalierten Frage
    public boolean usesSlider() {
    	// if the feature SLIDER is deactivated fallback to no slider
    	if(!Initializer.isFeatureAllowed(Feature.SLIDER)) {
    		return false;
    	}
        String pref = getAttrValue(QuestionMetaKey.USE_SLIDER);
        return (!Stuff.isBlank(pref, true) && pref.equals("t"));
    }
    
    /** Gibt die Werte als Prozentstrings zurück **/
    public List<String> getSliderValues() {
        // The values are 100 to steps × 100 in steps of 5, divided by 100, so 2 steps give 1.00,
        // 1.05, …, 2.00. These are the same values fillAnswers generates.
        double divisor = 100.0;
        List<String> list = new ArrayList<>();
        int max = this.getScale().getSteps() * 100;
        for (int i = 100; i <= max; i += 5) {
            list.add(Stuff.formatPercent(i / divisor));
        }
        return list;
    }
    
    /** Gibt die Werte als Integerbereich von 100 bis 100*steps in Fünferschritten zurueck */
    public Vector<Integer> getSliderIntValues() {
        Vector<Integer> list = new Vector<>();
        int max = this.getScale().getSteps() * 100;
        for (int i = 100; i <= max; i += 5) {
            list.add(i);
        }
        return list;
    }
    
    // Markiert die Frage als Personalnummer
    public boolean isPersonCode() {
    	// if the feature PERSON_CODE is deactivated no question is a person code
    	if (!Initializer.isFeatureAllowed(Feature.PERSON_CODE)) {
    		return false;
    	}
    	
    	String toCheck = getAttrValue(QuestionMetaKey.IS_PERSONCODE);
    	if (Stuff.isBlank(toCheck, true)) {
    		return false;
    	}
    	
        return toCheck.equals("t");
        
    }

    // Methode um das Verhalten eines Sliders bei der DB zu speichern
    public void setUseSlider2(boolean value) {
        if (!this.isScaled()) {
            throw new IllegalStateException("setUseSlider() called for non-scaled question!");
        }
        setAttrFlag(QuestionMetaKey.USE_SLIDER, value);
    }
    
    // Markiert die Frage als Personalnummer
    public void markPersonCode() {
        setAttr(QuestionMetaKey.IS_PERSONCODE, "t");
    }

    /**
     * Gibt an, ob nach einer möglichen Mehrfachauswahl (Singleselect) gefragt wurde
     *
     * @return
     */
    public boolean isAskedSinglesel() {
        final String s = getAttrValue(QuestionMetaKey.ASKED_SINGLESEL_MULTI_TRUE);
        return Boolean.valueOf(s);
    }

    public void setAskedSinglesel(boolean value) {
        setAttr(QuestionMetaKey.ASKED_SINGLESEL_MULTI_TRUE, value ? String.valueOf(true) : null);
    }

    /**
     * Liefert die sonstigen Antworten einer MC-Frage UND NUR für diese.
     *
     * @return
     */
    public List<String> getOtherValues(Language language) {
        return getOtherValuesLocalized(language, false);
    }

    /**
     * Return List of other values in the given language.
     *
     * @param language
     * @param allowAuxLocation
     * @return
     */
    public List<String> getOtherValuesLocalized(Language language, boolean allowAuxLocation) {
        // für nicht MC gibt es keine "Andere"
        if (!this.isMcChoice() || !hasOther()) {
            return Collections.emptyList();
        }
        requireAnswers();
        language = resolveLanguage(language);
        List<String> ans = answers.getAnswers(ScaleAnswer.ENTER_OTHER, language);
        if (allowAuxLocation && (language != Language.CANONICAL_LANGUAGE)) {
            return translateList(ans, ScaleAnswer.ENTER_OTHER);
        } else {
            return ans;
        }
    }

    private List<String> translateList(List<String> source, ScaleAnswer answerType) {
        List<String> canonical = answers.getAnswers(answerType, Language.CANONICAL_LANGUAGE);
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < source.size(); i++) {
            String val = source.get(i);
            // An empty translation falls back to the canonical entry at the same index. The source
            // must not be longer than the canonical list.
            if (Stuff.isEmpty(val)) {
                result.add(Stuff.markFallback(canonical.get(i)));
            } else {
                result.add(val);
            }
        }
        return result;
    }

    public Map<Language, List<String>> getOtherValueMap() {
        if (!hasOther()) {
            return null;
        }
        Map<Language,List<String>> res = new HashMap<>();
        for (Language l : getLanguages()) {
            res.put(l,getOtherValuesLocalized(l,false));
        }
        return res;
    }

    public boolean hasOther() {
        return (answers.hasOtherAnswers());
    }

    // Zahlenfragen mit mehr als einem Verweigerungswert; der zweite hat den Code -98
    public boolean hasNegativeCode() {
        if (this.isNumber()) {
            // A number question has a negative code when it has at least two refusal values. The
            // second one is -98.
            return getRefuseValues(Language.CANONICAL_LANGUAGE).size() > 1;
        }
        return false;
    }

    public boolean hasRefuse() {
        // Scaled questions take their refusal from the range. All others take it from their
        // answers.
        if (this.isScaled()) {
            return getScale().hasRefuseText();
        }
        return answers.hasRefusals();
    }

    public String getRefuseValue(Language language) {
        return getRefuseLocalized(language, false);
    }

    public String getRefuseLocalized(Language language, boolean allowAuxLocation) {
        QuestionType3 sp = getType();
        if ((sp == null) || (!sp.isChoiceBased()) || (!hasRefuse())) {
            return null;
        }
        if (this.isScaled()) {
            return getScale().getRefuseText(resolveLanguage(language));
        } else {
            language = resolveLanguage(language);
            List<String> all = answers.getAnswers(ScaleAnswer.REFUSE, language);
            if (allowAuxLocation && (language != Language.CANONICAL_LANGUAGE)) {
                // Only the first refusal is returned. Number questions with two refusals use
                // getRefuseValues for the second.
                return translateList(all, ScaleAnswer.REFUSE).get(0);
            } else {
                return all.get(0);
            }
        }

    }

    /**
     * Liefert die Verweigerung in allen bekannten Sprachen
     *
     * @return sofern eine Verweigerung existiert, ansonsten null
     */
    public Map<Language, String> getRefuseMap() {
        if (!hasRefuse()) {
            return null;
        }
        Map<Language,String> res = new HashMap<>();
        for (Language l : getLanguages()) {
            String refuseVal;
            if (this.isScaled()) {
                refuseVal = getScale().getRefuseText(l);
            } else {
                refuseVal = getRefuseValue(l);
            }
            res.put(l,refuseVal);
        }
        return res;
    }

    public Map<Language, List<String>> getNumberRefuseMap() {
        if (!isNumber()) throw new IllegalStateException("method may only be called for number questions!");
        if (!hasRefuse()) {
            return null;
        }
        Map<Language,List<String>> res = new HashMap<>();
        for (Language l : getLanguages()) {
            res.put(l,getRefuseValues(l));
        }
        return res;
    }

    /**
     * Setzt die sonstigen Antworten
     *
     * @param answers
     * @param otherAnswers
     */
    public void setOtherAnswers(List<String> answers, Map<Language, List<String>> otherAnswers) {
        requireAnswers();
        // More "other" answers than maxMarks() allows (2 in QuestorPro, else 1) are rejected
        // before the old group is cleared.
        if (answers.size() > maxMarks()) {
            throw new IllegalArgumentException("max. number of other answers is " + maxMarks());
        }
        this.answers.clearGroup(ScaleAnswer.ENTER_OTHER);
        this.answers.setOtherAnswers(answers, otherAnswers);
    }

    public void setOtherValuesFor(Language language, List<String> values, Collection<Language> auxLangs) {
        requireAnswers();
        if (values.size() > maxMarks()) {
            throw new IllegalArgumentException("max. number of other answers is " + maxMarks());
        }
        language = resolveLanguage(language);
        this.answers.setAnswersFor(ScaleAnswer.ENTER_OTHER,language,values,auxLangs);
    }

    public void setRefuseValue(Language language, String value,Collection<Language> auxLocations) {
        language = resolveLanguage(language);
        this.answers.setRefusal(language, value, auxLocations);
    }

    public void setRefuseMap(Map<Language,String> refuse) {
        answers.clearGroup(ScaleAnswer.REFUSE);
        // A blank canonical refusal clears the refusal without adding a new one.
        if (!Stuff.isBlank(refuse.get(Language.CANONICAL_LANGUAGE),true)) {
            answers.addAnswer(refuse,0,ScaleAnswer.REFUSE);
        }
    }

    public void setValueMap(Map<Language, List<String>> refuse) {
        answers.setRefusals(refuse);
    }

    public List<String> getRefuseValues(Language language) {
        return getRefuseValuesLocalized(language,false);
    }

    public List<String> getRefuseValuesLocalized(Language language, final boolean allowAuxLocation) {
        language = resolveLanguage(language);
        List<String> all = answers.getAnswers(ScaleAnswer.REFUSE, language);
        if (allowAuxLocation && (language != Language.CANONICAL_LANGUAGE)) {
            return translateList(all, ScaleAnswer.REFUSE);
        } else {
            return all;
        }
    }


    public void setExternalId(String id) {
        setAttr(QuestionMetaKey.EXTERNAL_ID, id);
    }

    public String getExternalId() {
        return getAttrValue(QuestionMetaKey.EXTERNAL_ID);
    }

    public void setCodeplanValue(String codeplanValue) {
        setAttr(QuestionMetaKey.CODEPLAN_VALUE, codeplanValue);
    }

    public String getCodeplanValue() {
        return getAttrValue(QuestionMetaKey.CODEPLAN_VALUE);
    }

    public String getCodeplanOrDefault() {
        String result = getCodeplanValue();
        if (result == null) {
            return getDefaultCodeplan();
        }
        return result;
    }

    public String getDefaultCodeplan() {
        return "fr_" + getRecordId();
    }

    public void setCodeplanColumns(Map<String, String> columns) {
        // Columns are stored as one string joined with "/", in the order of the "other" answers. A
        // missing column is stored as "-", so {A→x} with "other" answers A and B becomes "x/-".
        String attValue = "";
        boolean any = false;
        for (String s : getOtherValues(Language.CANONICAL_LANGUAGE)) {
            if (any) {
                attValue += "/";
            }
            String value = columns.get(s);
            if (value == null) {
                value = "-";
            }
            attValue+=value;
            any = true;
        }
        // Without "other" answers nothing is stored and any old value is kept.
        if (any) {
            setAttr(QuestionMetaKey.CODEPLAN_COL_OTHER_ANSWER, attValue);
        }
    }

    public Map<String, String> getCodeplanColumns() {
        String colNamesFromDb = getAttrValue(QuestionMetaKey.CODEPLAN_COL_OTHER_ANSWER);
        String[] parts = null;
        if (colNamesFromDb != null) {
            parts = colNamesFromDb.split("/");
        }
        int i = 0;
        Map<String, String> result = new HashMap<String, String>();
        for (String s : getOtherValues(Language.CANONICAL_LANGUAGE)) {
            String realValue = null;
            // Columns are assigned by position. "-" and missing positions read as null.
            if ((parts != null) && (parts.length > i)) {
                realValue = parts[i];
                i++;
                if (realValue.equals("-")) {
                    realValue = null;
                }
            }
            result.put(s, realValue);
        }
        return result;
    }

    public Map<String, String> getCodeplanColumnsFilled() {
        Map<String, String> result = getCodeplanColumns();
        for (Map.Entry<String, String> entry : result.entrySet()) {
            if (entry.getValue() == null) {
                // Null columns are replaced by the fallback "<label>_text". Writing to existing
                // keys during iteration does not change the map's structure.
                result.put(entry.getKey(), getCodeplanText(entry.getKey()));
            }
        }
        return result;
    }

    public String getCodeplanColumn(String otherValue) {
        return getCodeplanColumns().get(otherValue);
    }

    public String getCodeplanColumnFilled(String otherValue) {
        return getCodeplanColumnsFilled().get(otherValue);
    }

    /**
     * Creates the fallback column name for an "other" answer.
     *
     * @param answerNumber
     * @return
     */
    public String getCodeplanText(String answerNumber) {
        return getLocalized(answerNumber) + "_text";
    }


    public boolean hasManyValues(Language language) {
        ChoiceLayout vm = getValueKind(language);
        return vm == ChoiceLayout.VERY_MANY || vm == ChoiceLayout.CODED_MANY || vm == ChoiceLayout.MANY;
    }

    /**
     * Setzt für eine MC-Frage das Web-Layout.
     *
     * @param strategy null, um einen Defaultwert zu wählen.
     */
    public void setWebLayout(AnswerDisplayMode strategy) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Setting web layout strategy " + (strategy == null ? "null" : strategy.getDbId()));
        }
        setAttr(QuestionMetaKey.MC_WEB_LAYOUT, (strategy == null) ? null : strategy.getDbId());
    }

    /**
     * Liefert, sofern konfiguriert, das Web-Layout. Bei Fragen, die kein MC sind null.
     *
     * @return
     */
    public AnswerDisplayMode getWebLayout() {
        if (!this.isMcChoice()) {
            return null;
        }
        String value = getAttrValue(QuestionMetaKey.MC_WEB_LAYOUT);
        if (value == null) {
            return null;
        }
        return AnswerDisplayMode.fromDbId(value);
    }
    
    public static AnswerDisplayMode resolveWebLayout(boolean online, Survey survey, FragenkatalogQuestionCatalog form) {
       AnswerDisplayMode resolvedLayout = null;
       if (survey != null) {
          resolvedLayout = survey.getWebLayout();
       } else if (form != null) {
          resolvedLayout = form.getDefaultWebLayout();
       }
       // Online layouts must be columnar. A null or non-columnar layout falls back to ONE_COL
       // online and SIDE_BY_SIDE on paper. The survey's setting wins over the form's.
       if ((resolvedLayout == null) || (online && !resolvedLayout.isColumnar())) {
          if (online) {
             resolvedLayout = AnswerDisplayMode.ONE_COL;
          } else {
             resolvedLayout = AnswerDisplayMode.SIDE_BY_SIDE;
          }
       }	
       return resolvedLayout;
    }

    /**
     * Setzt für eine MC-Frage das Papier-Layout.
     *
     * @param strategy null, um einen Defaultwert zu wählen.
     */
    public void setPaperLayout(McQuestionLayout strategy) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Setting paper layout strategy " + (strategy == null ? "null" : strategy.getDbId()));
        }
        setAttr(QuestionMetaKey.MC_PAPER_LAYOUT, (strategy == null) ? null : strategy.getDbId());
    }

    /**
     * Liefert, sofern konfiguriert, das Papier-Layout. Bei Fragen, die kein MC sind null.
     *
     * @return
     */
    public  McQuestionLayout getPaperLayout() {
        if (!this.isMcChoice()) {
            return null;
        }
        String dbId = getAttrValue(QuestionMetaKey.MC_PAPER_LAYOUT);
        if (dbId == null) {
            return null;
        }
        return McQuestionLayout.fromDbId(dbId,isKPrim());
    }

    public void setPaperTranspose(AnswerOrder2 order) {
        setAttr(QuestionMetaKey.MC_PAPER_TRANSPOSE, order == null ? null : order.getDbId());
    }

    /**
     * null=use form
     * @return
     */
    public  AnswerOrder2 getPaperTranspose() {
        if (!this.isMcChoice()) {
            return null;
        }
        String dbId = getAttrValue(QuestionMetaKey.MC_PAPER_TRANSPOSE);
        if (dbId == null) {
            return null;
        }
        return AnswerOrder2.fromDbId(dbId);
    }

    public  AnswerOrder2 getPaperTransposeOrDefault() {
        AnswerOrder2 transpose = getPaperTranspose();
        if (transpose != null) {
            return transpose;
        }
        return getForm().getDefaultPaperTranspose();
    }

    public String getMarkingSizeValue(@Nullable String language) {
        String value = getMarkingSizeRaw();
        // An empty value or INHERIT defers to the block, and only without a block to the form.
        if (!Stuff.isEmpty(value) && !value.equals(TextSizeOption.INHERIT.getCode())) {
            return value;
        }
        QuestionBlock3 block = getQuestionBlock();
        if (block != null) {
            return block.markingSizeFor(language);
        }
        return getForm().getDefaultMarkingSize(language);
    }

    public String getMarkingSizeRaw() {
        // Outside QuestorPro, and for types other than MC and scaled, a fixed size is used and the
        // stored attribute is ignored.
        if (!Initializer.isQuestorPro()) {
            return "0.25";
        }
        if (!this.isMcChoice() && !this.isScaled()) {
            return "0.25";
        }
        String dbId = getAttrValue(QuestionMetaKey.MARKING_SIZE);
        return TextSizeOption.fromCode(dbId).getCode();
    }

    public float getMarkingSizeFloat() {
        return TextSizeOption.fromCode(getMarkingSizeValue((String)null)).getScale();
    }
    
    public float getMarkingSizeFor(@Nullable String language) {
        return TextSizeOption.fromCode(this.getMarkingSizeValue(language)).getScale();
    }
    



    public void setMarkingSize(String dbStrategy) {
        if (!this.isMcChoice() && !this.isScaled()) {
            return;
        }
        setAttr(QuestionMetaKey.MARKING_SIZE, TextSizeOption.fromCode(dbStrategy).getCode());
    }

    public void setNumberLayout(NumberQuestionLayout layout) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Setting layout strategy " + (layout == null ? "null" : layout.getKey()));
        }
        // Sprachunabhängig
        setAttr(QuestionMetaKey.NUMBER_QUESTION_LAYOUT, (layout == null) ? null : layout.getKey());
    }

    public void setRawdataStrategy(NumberColumnFormat strategy) {
        if (!this.isNumber() && !this.isWildcard()) {
            return;
        }
        setAttr(QuestionMetaKey.NUMQ_RAWDATA_STRATEGY, (strategy == null) ? null : strategy.getKey());
    }

    public void setMultiRawdataStrategy(AnswerColumnMode strategy) {
        if (!isMcChoice() || !hasMultiSelect()) {
            return;
        }
        setAttr(QuestionMetaKey.MULTI_SEL_RAWDATA_STRATEGY, (strategy == null) ? null : strategy.getKey());
    }


    public NumberQuestionLayout getNumberLayout() {
        if (!this.isNumber()) {
            return null;
        }
        String key = getAttrValue(QuestionMetaKey.NUMBER_QUESTION_LAYOUT);
        if (key == null) {
            return null;
        }
        return NumberQuestionLayout.fromKey(key);
    }

    public NumberColumnFormat getRawdataStrategy() {
        if (!this.isNumber() && !this.isWildcard()) {
            return null;
        }

        String key = getAttrValue(QuestionMetaKey.NUMQ_RAWDATA_STRATEGY);
        return (key == null) ? null : NumberColumnFormat.fromKey(key);
    }

    public AnswerColumnMode getMultiRawdataStrategy() {
        if (!this.isMcChoice() || !hasMultiSelect()) {
            return null;
        }
        String key = getAttrValue(QuestionMetaKey.MULTI_SEL_RAWDATA_STRATEGY);
        if (key == null) {
            return AnswerColumnMode.getDefaultValue();
        } else {
            return AnswerColumnMode.fromKey(key);
        }
    }
    
    public NumberQuestionLayout getEffectiveLayout() {
        // Ranking and date questions always use the RECO layout. Others use their own layout, then
        // the form default, then RECO when a format string is set.
        if (this.isRanking() || this.isDate()) {
            return NumberQuestionLayout.RECO;
        }
        NumberQuestionLayout effectiveLayout = getNumberLayout();
        if (effectiveLayout == null) {
            effectiveLayout = this.getForm().getDefaultNumberLayout();
            if (effectiveLayout == null) {
                effectiveLayout = NumberQuestionLayout.fromRecoFlag(getFormatString(Language.CANONICAL_LANGUAGE) != null);
            }
        }
        return effectiveLayout;
    }

    public TextPlacement getWildcardLayout() {
        return TextPlacement.fromKey(this.getAttrValue(QuestionMetaKey.WILDCARD_LAYOUT_STRATEGY));
    }

    public void setWildcardLayout(TextPlacement layout) {
        this.setAttr(QuestionMetaKey.WILDCARD_LAYOUT_STRATEGY, layout.getKey());
    }

    /**
     * The marking of a wildcard element, stored as the attribute {@link QuestionMetaKey#WILDCARD_FLAG}.
     */
    public boolean isFlag() {
        return hasFlag(QuestionMetaKey.WILDCARD_FLAG);
    }

    public void setFlag(boolean flag) {
        setAttrFlag(QuestionMetaKey.WILDCARD_FLAG, flag);
    }

    public void setFreetextPlacement(LayoutMode2 layout) {
        setAttr(QuestionMetaKey.FREETEXT_MARKING_PLACEMENT, (layout == null) ? null : layout.getDbId());
    }

    public LayoutMode2 getFreetextPlacement() {
        if (!isFreetext()) {
            return null;
        }
        String placement = getAttrValue(QuestionMetaKey.FREETEXT_MARKING_PLACEMENT);
        return (placement == null) ? null : LayoutMode2.fromDbId(placement);
    }

    public boolean isKPrim() {
        if (!this.isMcChoice() || !Initializer.allowsKPrim()) {
            return false;
        }
        String value = getAttrValue(QuestionMetaKey.KPRIM);
        return (value != null) && value.equals("t");
    }

    public void setKPrim(boolean value) {
        setAttr(QuestionMetaKey.KPRIM, value ? "t" : null);
    }

    public boolean isCodedAnswers() {
        if (!this.isMcChoice()) {
            return false;
        }
        // Coded answers are turned off globally, and in Klaus when the online portal is enabled.
        if (Initializer.disablesCodedAnswers() || (Initializer.isKlaus() && Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL))) {
            return false;
        }
        String value = getAttrValue(QuestionMetaKey.MC_ANSWERS_CODED);
        return (value != null) && value.equals("t");
    }

    public List<Integer> getPointsRestriction() {
        return QuestionnaireSaxHandler.parseIntList(getAttrValue(QuestionMetaKey.FREETEXT_POINTS_RESTRICTION));
    }

    public void setPointsRestriction(List<Integer> restriction) {
        setAttr(QuestionMetaKey.FREETEXT_POINTS_RESTRICTION, Stuff.join(restriction,";", Formatter.integerFormatter));
    }
    
    /**
     * @param language
     * @return true, if the answers are coded, K-Prim, do not fit, or the value kind is CODED or CODED_MANY
     */
    public boolean hasCodedValues(Language language) {
    	if (isCodedAnswers() || isKPrim()){
            return true;
    	}
        // Answers that do not fit the plain layout are shown coded.
        ChoiceLayout fitted = ChoiceLayout.chooseLayout(getValues(language));
        if (fitted == ChoiceLayout.CODED || fitted == ChoiceLayout.CODED_MANY) {
            return true;
        }
        ChoiceLayout value = this.getValueKind(language);
        return value == ChoiceLayout.CODED || value == ChoiceLayout.CODED_MANY;
    }

    public void setCodedAnswers(boolean value) {
        requireType(QuestionType3.MCHOICE);
        setAttr(QuestionMetaKey.MC_ANSWERS_CODED, value ? "t" : null);
    }

    public String getExtra() {
        return getAttrValue(QuestionMetaKey.MC_HAS_EXTRA);
    }

    public void setHasExtra(boolean hasExtra) {
        setAttrFlag(QuestionMetaKey.MC_HAS_EXTRA, hasExtra);
    }

    public boolean startsWithOne() {
        if (!this.isNumber()) {
            return false;
        }
        String value = this.getAttrValue(QuestionMetaKey.NUMQ_STARTS_WITH_1);
        return (value != null) && value.equals("t");
    }

    public void setStartsWithOne(boolean value) {
        requireType(QuestionType3.NUMBER);
        this.setAttr(QuestionMetaKey.NUMQ_STARTS_WITH_1, value ? "t" : null);
    }

    /**
     * Set the horizontal text alignment on paper.
     *
     * @param strategy null, um einen Defaultwert auf Dokumentebene zu wählen.
     */
    public void setPaperAlignment(TextAlignment strategy) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Setting paper alignment strategy " + (strategy == null ? "null" : strategy.getDbId()));
        }
        setAttr(QuestionMetaKey.PAPER_ALIGNMENT, (strategy == null) ? null : strategy.getDbId());
    }

    /**
     * The alignment set for this very question, or null.
     * @return
     */
    public TextAlignment getPaperAlignment() {
        String dbId = getAttrValue(QuestionMetaKey.PAPER_ALIGNMENT);
        return (dbId == null) ? null : TextAlignment.fromDbId(dbId);
    }

    public TextAlignment getPaperAlignmentOrDefault(PaperSettings2 sett) {
        TextAlignment result = getPaperAlignment();
        if (result == null) {
            result = getDefaultAlignment(sett);
        }
        return result;
    }

    public TextAlignment getDefaultAlignment(PaperSettings2 sett) {
        if (isFreetext() && (getPlacement() == ChoiceStyle.BESIDE)) {
            return TextAlignment.RIGHT;
        }
        return getForm().getDefaultAlignment(sett);
    }

    public Map<String,Map<Language,String>> getLocalizedAttributes() {
        return attributes.getNamedEntries();
    }

    public String getSampleSolution() {
        requireType(QuestionType3.FREETEXT);
        return this.getAttrValue(QuestionMetaKey.FREETEXT_SAMPLE_SOLUTION);
    }

    public void setSampleSolution(String value) {
        requireType(QuestionType3.FREETEXT);
        this.setAttr(QuestionMetaKey.FREETEXT_SAMPLE_SOLUTION, value);
    }

    /**
     * Retreive the answers to display in the given language: the answer codes for coded answers,
     * otherwise the answer texts.
     * @param language
     * @return
     */
    public List<String> getDisplayValues(Language language) {
        if (isCodedAnswers()) {
            return getNumberValues(language);
        } else {
            return getPlainValues(language);
        }
    }

    /**
     * Retreive the answer texts in the given language; for K-Prim questions the +/- marker is replaced by its label.
     * @param language
     * @return
     */
    public List<String> getPlainValues(Language language) {
        Language resolved = resolveLanguage(language);
        List<String> res;
        if (isKPrim()) {
            res = new ArrayList<>();
            for (String a : getValues(resolved)) {
                // K-Prim answers start with "+" or "-". The marker is replaced by the configured
                // label, so "-Text" becomes "Text (<minus label>)".
                if (a.startsWith("-")) {
                    res.add(a.replaceFirst("^-(.*)", "$1 (" + KlausApplicationParams.MINUS_LABEL.resolve(Application.getDatabase()) + ")"));
                    continue;
                }
                res.add(a.replaceFirst("^\\+(.*)", "$1 (" + KlausApplicationParams.PLUS_LABEL.resolve(Application.getDatabase()) + ")"));
            }
        } else {
            res = getValues(resolved);
        }
        return res;
    }

    /**
     * Retrieve the answer codes: +/- pairs for K-Prim questions, otherwise numbered entries.
     *
     * @param simulationLanguage
     * @return
     */
    public List<String> getNumberValues(Language simulationLanguage) {
        List<String> ccv = getValues(resolveLanguage(simulationLanguage));
        int length = ccv.size();
        List<String> res;
        if (isKPrim()) {
            res = new ArrayList<>(length);
            // K-Prim answers come in +/- pairs, so n answers give n/2 entries, each as "+x" and
            // "-x".
            for (String val : Stuff.sequence(length / 2)) {
                res.add("+" + val);
                res.add("-" + val);
            }
        } else {
            res = Stuff.numberedList(length, !this.isScaled());
        }
        return res;
    }

    /**
     * localized note label of the question.
     * @param lang the language to retrieve the note label in,
     * @return
     */
    public String getNoteLabel(Language lang) {
        load();
        lang = resolveLanguage(lang);
        if (Language.CANONICAL_LANGUAGE.equals(lang)) {
            return data.noteLabel;
        } else {
            StringTriple triple = getText(lang);
            // Without a translation the canonical note label is returned, marked as a fallback.
            // With a translation, the translation's second part is used even if it is empty.
            if (triple == null) {
                return (data.noteLabel == null) ? null : Stuff.markFallback(data.noteLabel);
            }
            return triple.getSecond();
        }
    }

    /**
     * Return map of localized note labels.
     * @return
     */
    public Map<Language, String> getNoteLabels() {
        if (getNoteLabel(Language.CANONICAL_LANGUAGE) == null) {
            return null;
        }
        Map<Language,String> res = new HashMap<>();
        for (Language l : getLanguages()) {
            res.put(l,getNoteLabel(l));
        }
        return res;

    }

    public String getNoteText(Language lang) {
        load();
        lang = resolveLanguage(lang);
        if (Language.CANONICAL_LANGUAGE.equals(lang)) {
            return data.note;
        } else {
            StringTriple triple = getText(lang);
            if (triple == null) {
                return Stuff.markFallback(data.note);
            }
            return triple.getThird();
        }
    }

    public Map<Language, String> getNoteTexts() {
        if (getNoteText(Language.CANONICAL_LANGUAGE) == null) {
            return null;
        }
        Map<Language,String> res = new HashMap<>();
        for (Language l : getLanguages()) {
            res.put(l,getNoteText(l));
        }
        return res;
    }

    /**
     * Replaces the notes in the given languages and keeps the texts and note labels, see
     * {@link #getNoteText(Language)}.
     */
    public void setNoteTexts(Map<Language, String> notes) {
        for (Map.Entry<Language, String> entry : notes.entrySet()) {
            if (Language.CANONICAL_LANGUAGE.equals(entry.getKey())) {
                load();
                data.note = entry.getValue();
                setModified2();
            } else {
                StringTriple old = getText(entry.getKey());
                setText(entry.getKey(), new StringTriple(old == null ? null : old.getFirst(),
                        old == null ? null : old.getSecond(), entry.getValue()));
            }
        }
    }

    public boolean isShowNotePopup() {
        return hasFlag(QuestionMetaKey.SHOW_NOTE_POPUP);
    }

    public void setNotes(String notelabel, String note,boolean showNotePopup) {
        load();
        data.noteLabel = notelabel;
        data.note = note;
        setAttrFlag(QuestionMetaKey.SHOW_NOTE_POPUP, showNotePopup);
        setModified2();
    }

    public RecoDigitClass getTrainingClass() {
        requireType(QuestionType3.NUMBER);
        return RecoDigitClass.findByDbValue(getAttrValue(QuestionMetaKey.TRAINING_QUESTION));
    }

    public void setTrainingClass(RecoDigitClass trainingClass) {
        requireType(QuestionType3.NUMBER);
        setAttr(QuestionMetaKey.TRAINING_QUESTION, (trainingClass == null) ? null : trainingClass.getDbValue());
    }

    public String getFormatString(Language language) {
        requireType(QuestionType3.NUMBER, QuestionType3.WILDCARD);
        // outside QuestorPro there are no format strings
        if (!Initializer.isQuestorPro()) return null;
        return this.getAttrLocalized(QuestionMetaKey.FORMAT_STRING, language);
    }

    public void setFormatString(Language language, String formatString) {
        requireType(QuestionType3.NUMBER, QuestionType3.WILDCARD);
        this.setAttrLocalized(QuestionMetaKey.FORMAT_STRING, language, formatString);
        // A non-empty number format also resets the bounds: min 0, max derived from the count of
        // placeholder characters.
        if (this.isNumber() && !Stuff.isEmpty(formatString)) {
            int groupLength = Strings.countHashes(formatString);
            setMinValue(0L);
            setMaxValue(Stuff.maxForDigits(groupLength));
        }
    }

    /**
     * Datumsformat für Benutzungsoberfläche
     * @param language
     * @return
     */
    public String getDateFormat(Language language) {
        requireType(QuestionType3.DATE);
        // wenn null wird leer zurückgeben
        String res = this.getAttrLocalized(QuestionMetaKey.FORMAT_DATE, language);
        // A missing date format reads as "", so "contains(TT)" is false and answers are counted by
        // month.
        return Stuff.isEmpty(res) ? "" : res;
    }

    public void setDateFormat(Language language, String dateFormat) {
        requireType(QuestionType3.DATE);
        this.setAttrLocalized(QuestionMetaKey.FORMAT_DATE, language, dateFormat);
    }

    public Date getMaxDate() {
        requireType(QuestionType3.DATE);
        return Stuff.parseDate(getAttrValue(QuestionMetaKey.MAX_DATE));
    }

    public Date getMaxDateOrToday() {
        Date temp = getMaxDate();
        if (temp == null) {
            return DateUtils2.toDate(DateUtils2.getMaxDate());
        }
        return temp;
    }

    public void setMaxDate(Date maxDate) {
        requireType(QuestionType3.DATE);
        setAttr(QuestionMetaKey.MAX_DATE, Stuff.formatDateValue(maxDate));
    }

    public Date getMinDate() {
        requireType(QuestionType3.DATE);
        return Stuff.parseDate(getAttrValue(QuestionMetaKey.MIN_DATE));
    }

    public Date getMinDateOrToday() {
        Date result = getMinDate();
        if (result == null) {
            return DateUtils2.toDate(DateUtils2.getMinDate());
        }
        return result;
    }

    public void setMinDate(Date minDate) {
        requireType(QuestionType3.DATE);
        setAttr(QuestionMetaKey.MIN_DATE, Stuff.formatDateValue(minDate));
    }

    public boolean isNumberInRange(String candidate) {
        requireType(QuestionType3.NUMBER);
        try {
            // Input that is not an integer is out of range, never an error. The bounds are
            // inclusive.
            int value = Integer.parseInt(candidate.trim());
            return (value >= getMinValue()) && (value <= getMaxValue());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isDateInRange(String candidate) {
        requireType(QuestionType3.DATE);
        if (candidate == null) {
            return false;
        }
        candidate = candidate.trim();
        Date parsedDate = Stuff.parseDate(candidate);
        if (parsedDate == null){
            return false;
        }
        // A date must round-trip exactly through the stored format, which rejects inputs that
        // parse leniently but are written differently.
        if (!candidate.equals(Stuff.formatDateValue(parsedDate))) {
            return false;
        }
        return (getMinDateOrToday().compareTo(parsedDate) <= 0) && (getMaxDateOrToday().compareTo(parsedDate) >= 0);
        
    }
    
    public static int parseValue(String input, String formatString){
    	// Without a format the input is read as a plain integer. In both branches, unparsable
    	// input yields 0.
    	if (formatString == null) {
    		try{
    			return Integer.parseInt(input.trim());
    		} catch(NumberFormatException e) {
    			return 0;
    		}
    	} else {
    		Integer ret = Strings.parseValue(input, formatString);
    		if(ret == null){
    			return 0;
    		}
    		return ret;
    	}
    }
    
    public void setPaperNumber(String number) {
        setAttr (QuestionMetaKey.QUESTION_NUMBER_PAPER, number);
    }
    
    public String getPaperNumber() {
        return getAttrValue(QuestionMetaKey.QUESTION_NUMBER_PAPER);
    }

    /**
     * The number of the question is its number on paper questionnaires, see {@link #getPaperNumber()}.
     */
    public int getNumber() {
        Integer number = Stuff.parseIntOrNull(getPaperNumber());
        return (number == null) ? 0 : number;
    }

    public void setNumber(int number) {
        setPaperNumber(String.valueOf(number));
    }

    /**
     * The text size code of the question, empty when the block's setting applies, see
     * {@link #setMarkingSize(String)}.
     */
    public String getTitle() {
        String code = getAttrValue(QuestionMetaKey.MARKING_SIZE);
        return (code == null) ? "" : code;
    }

    public void setTitle(String code) {
        setMarkingSize(code);
    }

    public void setNotesText(String text) {
        setAttr (QuestionMetaKey.QUESTION_NOTES, text);
    }
    
    public String getNotesText() {
        return getAttrValue(QuestionMetaKey.QUESTION_NOTES);
    }
    
    public void setExplanationFrame (boolean frame) {
        setAttrFlag(QuestionMetaKey.EXPLANATION_FRAME, frame);
    }
    
    public boolean isExplanationFrame () {
        return hasFlag(QuestionMetaKey.EXPLANATION_FRAME);
    }

    public void setOnlineSpace (CatalogType space) {
        setAttr(QuestionMetaKey.ONLINE_QUESTION_SPACE, space.getIdentifier());
    }

    /** Same as {@link #setOnlineSpace(CatalogType)}: a block's heading and intro take the space of their block. */
    public void setDisplayOptions(CatalogType space) {
        setOnlineSpace(space);
    }

    /**
     * A page break in the block-by-block view is an attribute of the question's block, see
     * {@link QuestionBlock3#setOnlineBreak(boolean)}.
     */
    public void setOnlineBreak(boolean breakPage) {
        getBlock().setOnlineBreak(breakPage);
    }

    public CatalogType getOnlineSpace () {
        final String attrValue = getAttrValue(QuestionMetaKey.ONLINE_QUESTION_SPACE);
        if (Stuff.isEmpty(attrValue)) return CatalogType.DEFAULT;
        return CatalogType.valueOf(attrValue);
    }

    public boolean isHtmlUnescaped() {
        return "t".equals(getAttrValue(QuestionMetaKey.HTML_TEXTS_UNESCAPED));
    }

    public void setHtmlUnescaped(boolean htmlUnescaped) {
        if (htmlUnescaped) {
            setAttr(QuestionMetaKey.HTML_TEXTS_UNESCAPED, "t");
        } else {
            clearAttr(QuestionMetaKey.HTML_TEXTS_UNESCAPED);
        }
    }
        
    public void setNotePaper(Language lang,String text) {
        setAttrLocalized(QuestionMetaKey.QUESTION_NOTE_PAPER, lang, text);
    }
    
    public String getNotePaper(Language lang) {
       return getAttrLocalized(QuestionMetaKey.QUESTION_NOTE_PAPER, lang);
    }

    /**
     * Setzt die vorausgefüllte Antwort (in kanonischer Sprache).
     * @param value
     */
    public void setPrefillAnswer(String value) {
        setAttrLocalized(QuestionMetaKey.PREFILL_ANSWER, Language.CANONICAL_LANGUAGE, value);
    }

    public String getPrefillAnswer() {
       return getAttrLocalized(QuestionMetaKey.PREFILL_ANSWER, Language.CANONICAL_LANGUAGE);
    }

    public Integer getAnswerWeight(int index) {
        if (this.getQuestionBlock() == null) {
            return null;
        }
        return this.getQuestionBlock().weightFor(index);
    }
    
    public String getNoDdvariableText(Language language) {
        return getAttrLocalized(QuestionMetaKey.NO_DDVARIABLE_TEXT, language);
    }
     
    public void setNoDdvariableText(Language language, String text) {
        setAttrLocalized(QuestionMetaKey.NO_DDVARIABLE_TEXT, language, Stuff.isEmpty(text) ? null : text);
    }

    /**
     * The alternate text (canonical) that stands in for the question text when its variable cannot
     * be replaced, see {@link #getNoDdvariableText(Language)}.
     */
    /**
     * The unit of a number question: the literal text of its canonical format string beside the
     * digit placeholders ('#') and their separators, for example "kg" for "###,## kg"; null when
     * the question has no format string or the format holds placeholders only.
     */
    public String getUnit() {
        String format = getFormatString(Language.CANONICAL_LANGUAGE);
        if (format == null) {
            return null;
        }
        String unit = format.replaceAll("[#.,:;/-]", "").trim();
        return unit.isEmpty() ? null : unit;
    }

    public String getAlternativeText() {
        return getNoDdvariableText(Language.CANONICAL_LANGUAGE);
    }


    /**
     * Gibt an, ob die Frage in einem Fragenblock mit Dozenten-Bereich liegt (auch über übergeordnete Blöcke).
     *
     * @return
     */
    public boolean isOwnedByLecturer() {
        QuestionBlock3 blockWalk = getQuestionBlock();
        while (blockWalk != null) {
            // The walk goes up through parent blocks and stops at the first one with lecturer
            // scope.
            if (blockWalk.getScope() == RepeatScope.DOZENT) {
                return true;
            }
            blockWalk = blockWalk.getParent();
        }
        return false;
    }

    /**
     * A question in a lecturer block is repeated on the page of each lecturer, so its answers
     * differ per page, see {@link #isOwnedByLecturer()}.
     */
    public boolean isRepeatedPerPage() {
        return isOwnedByLecturer();
    }

    public boolean isLecturerVisible() {
        QuestionBlock3 blockWalk = getQuestionBlock();
        while (blockWalk != null) {
            if (blockWalk.getScope() == RepeatScope.DOZENT) {
                // Visibility comes from the first lecturer-scoped block found. Without one the
                // result is false.
                return blockWalk.isTutor();
            }
            blockWalk = blockWalk.getParent();
        }
        return false;
    }

    public void setImagePerLanguage(boolean imagePerLanguage) {
        setAttr(QuestionMetaKey.IMAGE_PER_LANGUAGE, String.valueOf(imagePerLanguage));
    }

    public boolean isImagePerLanguage() {
        // Any stored value other than "true", ignoring case, means no per-language images.
        return Boolean.valueOf(getAttrValue(QuestionMetaKey.IMAGE_PER_LANGUAGE));
    }

    public ChoiceStyle getPlacement() {
        ChoiceStyle own = getOwnFreetextPlacement();
        if (own != null) {
            return own;
        }
        return getForm().getDefaultChoiceStyle();
    }

    public ChoiceStyle getOwnFreetextPlacement() {
        return ChoiceStyle.fromDbId(getAttrValue(QuestionMetaKey.FREETEXT_PAPERQUEST_PLACEMENT));
    }

    public void setPaperquestPlacement(ChoiceStyle style) {
        setAttr(QuestionMetaKey.FREETEXT_PAPERQUEST_PLACEMENT, (style == null) ? null : style.getDbId());
    }

    public BackgroundType getKlausBackground() {
        if (!Initializer.isKlaus()) {
            return null;
        }
        return BackgroundType.fromDbId(getAttrValue(QuestionMetaKey.KLAUS_FREETEXT_BACKGROUND));
    }

    public void setKlausBackground(BackgroundType strategy) {
        setAttr(QuestionMetaKey.KLAUS_FREETEXT_BACKGROUND, (strategy == null) ? null : strategy.getDbId());
    }

    public BackgroundScale getKlausBackgroundRepeat() {
        if (!Initializer.isKlaus()) {
            return null;
        }
        return BackgroundScale.fromDbId(getAttrValue(QuestionMetaKey.KLAUS_FREETEXT_BG_REPEAT));
    }

    public void setKlausBackgroundRepeat(BackgroundScale repeat) {
        setAttr(QuestionMetaKey.KLAUS_FREETEXT_BG_REPEAT, (repeat == null) ? null : repeat.getDbId());
    }

    public int getImageMaxSize() {
        Integer value = Stuff.parseIntOrNull(getAttrValue(QuestionMetaKey.IMAGE_QUESTION_MAX_SIZE));
        if (value == null) {
            return 2000;
        }
        return value;
    }

    public void setImageMaxSize(int val) {
        setAttr(QuestionMetaKey.IMAGE_QUESTION_MAX_SIZE, String.valueOf(val));

    }
    
    public boolean isBarcode() {
        return getBarcodeType() != null;
    }
    
    /**
     * maximum barcode size for the given percentage.
     * @param percent
     * @return
     */
    public static double barcodeMaxWidth(int percent) {
        // The result falls as the percentage rises: 0 % gives 17.8 and 50 % gives 8.8.
        return 18 * (100.0 - percent) / 100.0 - 0.2;
    }
    
    /**
     * The widest field that fits the answer area of the paper format, the share of the line that
     * its question column leaves, see {@link PaperSettings2#getColumnDividerPosition()}.
     */
    public static double getMaxFieldSize(PaperSettings2 paper) {
        return barcodeMaxWidth(paper.getColumnDividerPosition());
    }

    public double getBarcodeWidth(int index) {    
        double maxVal = barcodeMaxWidth(getAnswerWeight(index).intValue());
        if (getAttrValue(QuestionMetaKey.BARCODE_WIDTH) == null) {
            // Without a stored width, 7 is used. The result is always clamped between 2 and the
            // maximum for the answer weight.
            return Math.max(Math.min(7, maxVal), 2);
        }
        return Math.max(Math.min(Double.parseDouble(getAttrValue(QuestionMetaKey.BARCODE_WIDTH)), maxVal),2);        
    }
    
    public void setBarcodeWidth(double maxWidth) {
        setAttr(QuestionMetaKey.BARCODE_WIDTH, String.valueOf(maxWidth));
    }
    
    public double getBarcodeHeight(int index) {
        double maxVal = barcodeMaxWidth(getAnswerWeight(index).intValue());
        if (getAttrValue(QuestionMetaKey.BARCODE_HEIGHT) == null) {
            // Without a stored height, 3.7 is used, clamped between 1 and the same maximum as the
            // width.
            return Math.max(Math.min(3.7, maxVal), 1);
        }
        return Math.max(Math.min(Double.parseDouble(getAttrValue(QuestionMetaKey.BARCODE_HEIGHT)), maxVal), 1);
        
    }
    
    public void setBarcodeHeight(double maxHeight) {
        setAttr(QuestionMetaKey.BARCODE_HEIGHT, String.valueOf(maxHeight));
    }
    
    public BarcodeType getBarcodeType() {
        if (this.getAttrValue(QuestionMetaKey.BARCODE_TYPE) == null) {
            return null;
        }
        return BarcodeType.findByDbId(getAttrValue(QuestionMetaKey.BARCODE_TYPE));
    }
    
    public void setBarcodeType(BarcodeType type) {
        setAttr(QuestionMetaKey.BARCODE_TYPE, (type == null) ? null : type.getDbId());
    }

    public String getBarcodeValidation() {
        if (this.getAttrValue(QuestionMetaKey.BARCODE_VALIDATION) == null) {
            return "";
        }
        return getAttrValue(QuestionMetaKey.BARCODE_VALIDATION);
    }

    public void setBarcodeValidation(String expr) {
        setAttr(QuestionMetaKey.BARCODE_VALIDATION, expr);
    }

    public String getBarcodeFieldText() {
        return Stuff.unescapeText(getAttrValue(QuestionMetaKey.BARCODE_FIELD_TEXT));
    }

    public void setBarcodeFieldText(String expr) {
        setAttr(QuestionMetaKey.BARCODE_FIELD_TEXT, expr);
    }
    
   /**
    * Liefert den Hintergrund eines handschriftlich auszufüllenden Textfelds oder null.
     * @return
    */
    public ThumbnailSource getTextfieldWriting() {
        if (Initializer.isQuestorPro()) {
            // Freitextfrage und optionale Zusatzfelder für MC-Frage
            if (!isFreetext() && (!isMcChoice() || !hasOther())) {
                return null;
            }
            if (hasFlag(QuestionMetaKey.TEXTFIELD_WRITING_IMG)) {
                return new ThumbnailSource(BackgroundType.HAND, BackgroundScale.ONE_LINE, null);
            } else {
                return null;
            }
        } else if (Initializer.isKlaus()) {
            if (!this.isFreetext()) { return null; }
            BackgroundType backtyp = getKlausBackground();
            // In Klaus, NONE means no background, but a null background type still yields a
            // ThumbnailSource.
            if (backtyp == BackgroundType.NONE)  { return null; }
            BackgroundScale repeat = getKlausBackgroundRepeat();
            return new ThumbnailSource(backtyp, repeat, this.getImageFile(Language.CANONICAL_LANGUAGE));
        } else {
            return null;
        }
    }
    
    /** Sets the freetext Field to be written instead of being typed **/
    public void setTextfieldWriting(boolean set) {
        if (!this.isFreetext() && (!isMcChoice() || !hasOther())) {
            return;
        }
        setAttrFlag(QuestionMetaKey.TEXTFIELD_WRITING_IMG, set);
    }
    
    /**
     * Gibt an in welchem Punkteintervall eine Frage bewertet wird
     * @return 
     */
    public ExamCourse getPointsInterval() {
        String intervalName = null;
        try {
            intervalName = getAttrValue(QuestionMetaKey.POINTS_INTERVAL);
            if (intervalName != null) {
                return ExamCourse.valueOf(intervalName);
            }
        } catch (NoSuchElementException e) {
            logger.log(Level.FINE, "there is no PointsInterval with such a name: " + intervalName, e);
        }
        // A missing or unknown interval name reads as ONE.
        return ExamCourse.ONE;
    }

    public QuestionType getQuestionType() {
        if (isMcChoice()) {
            if (isKPrim()) {
                return QuestionType.K_PRIM;
            } else if (hasMultiSelect()) {
                return QuestionType.MULTI_SEL_QUESTION;
            } else {
                return QuestionType.SINGLE_SEL_QUESTION;
            }
        } else if (isFreetext()) {
            if (isBarcode()) {
                return QuestionType.BARCODE_QUESTION;
            }
            return QuestionType.FREETEXT_QUESTION;
        } else if (isDate()) {
            if (!Initializer.isQuestorPro()) {
                throw new IllegalStateException("Date questions only available in QuestorPro");
            }
            return QuestionType.NUM_RECO_QUESTION;
        } else if (isNumber()) {
            // In Klaus every number question is a matriculation field, whatever its layout.
            if (Initializer.isKlaus()) {
                return QuestionType.MATRIKEL;
            } else if (Initializer.isQuestorPro() && getEffectiveLayout().isReco()) {
                return QuestionType.NUM_RECO_QUESTION;
            } else {
                return QuestionType.NUM_MATRIX_QUESTION;
            }
        } else if (isWildcard()) {
            if (!Initializer.isQuestorPro()) {
                throw new IllegalStateException("Wildcard questions only available in QuestorPro");
            }
            return QuestionType.WILDCARD_QUESTION;
        } else if (isScaled()) {
            return QuestionType.SINGLE_SEL_QUESTION;
        } else if (isRanking()) {
            return QuestionType.RANKING_QUESTION;
        }
        return null;
    }

    public OType getOType() {
        if (!isMcChoice()) throw new IllegalStateException("Only for mc");
        if (isKPrim()) {
            return OType.KPRIM;
        } else if (hasMultiSelect()) {
            return getForm().getMultiSelectOType();
        } else {
            return getForm().getSingleSelectOType();
        }
    }

    /**
     * Provides the encompassing licensed block.
     * Empty (null) outside Klaus
     * @return
     */
    @Nullable
    public QuestionBlock3 getLicensedBlock() {
        if (!Initializer.isKlaus()) {
            return null;
        }
        QuestionBlock3 block = this.getQuestionBlock();
        while (block != null) {
            if (block.isLicensed()){
                return block;
            }
            block = block.getParent();
        }
        return null;
    }

    /**
     *
     * @param frage
     * @param label
     * @return
     */
    public static String formatByKind(Frage frage, String label) {
        return formatTextKind(frage.isKPrim(), label);
    }

    public static String formatTextKind(boolean isKPrim, String label) {
        return formatKindText(isKPrim, label, false);
    }

    /**
     * @param isKPrim
     * @param label
     * @param asPair
     * @return
     */
    public static String formatKindText(boolean isKPrim, String label, boolean asPair) {
        if (!isKPrim) {
            return asPair ? MathQuestionEditor.format(label, false) : label;
        }
        // The first character is the K-Prim marker: "+" gets the plus label and anything else the
        // minus label.
        String marker = label.replaceFirst("^(.).*", "$1");
        String content = label.replaceFirst("^.(.*)", "$1");
        if (asPair) {
            content = MathQuestionEditor.format(content, false);
        }
        if (marker.equals("+")) {
             return content + " (" + KlausApplicationParams.PLUS_LABEL.resolve(Application.getDatabase()) + ")";
        }
        return content + " (" + KlausApplicationParams.MINUS_LABEL.resolve(Application.getDatabase()) + ")";
    }
    
    public static List<Frage> findByExternalId(String externalId) {
        return findByExternalIdIn(externalId,null);
    }
    
    public static List<Frage> findByExternalIdIn(String externalId, FragenkatalogQuestionCatalog catalog) {
        return queryByAttr(QuestionMetaKey.EXTERNAL_ID, externalId, catalog);
    }
    
    private static List<Frage> queryByAttr(QuestionMetaKey attr, String value, FragenkatalogQuestionCatalog catalog) {
        return queryByAttrLike(attr, value, catalog, false);
    }

    private static List<Frage> queryByAttrLike(QuestionMetaKey attr, String value, FragenkatalogQuestionCatalog catalog,
                                               boolean isLike) {
        try (AbstractQuery query = database.createQuery("SELECT id FROM frageatt WHERE attid=? AND att"
                + (isLike ? " LIKE " : "=") +"?")) {
            query.setString(1,attr.getAttId());
            query.setString(2, value);
            ResultSetWrapper rs = query.executeQuery();
            List<Frage> result = new ArrayList<>();
            while (rs.next()) {
                Frage f = loadFromDB2(rs.getInt(1));
                // With a catalog, only questions whose form equals it are returned.
                if (catalog == null || f.getForm().equals(catalog)) {
                    result.add(f);
                }
            }
            return result;
        }
    }

    public static int loadGroup(Collection<Integer> relevantIds, ProgressReporter2 master, int fromProgress, int toProgress
            , int maxThreadCount, int rangeTableFetchSize) throws AbortException {
        // Progress is split across the loading phases at 20, 40, 60 and 70 % of the given span.
        // For 0 to 100 that means questions up to 20, attributes to 40, texts to 60, answers to
        // 70, and ranges to 100.
        final double f1 = (toProgress - fromProgress) / 100.0;
        final int p1 = (int) (fromProgress + f1 * 20.0);
        final Set<Integer> ids = loadIds(cache, "frage", "questionblockid", relevantIds, master, fromProgress, p1, maxThreadCount, rangeTableFetchSize, "Lade Frage {0} von {1}");
        final int p2 = (int) (fromProgress + f1 * 40.0);
        TranslationStore.create("frageatt", true, ids, new QuestionBlockLookup(), master, p1, p2,maxThreadCount,rangeTableFetchSize,"Ergänze Frage {0} von {1}");
        final int p3 = (int) (fromProgress + f1 * 60.0);
        QuestionTextI18n.loadBatch(ids, new QuestionFilterLookup(), master, p2, p3, maxThreadCount, rangeTableFetchSize);
        final int p4 = (int) (fromProgress + f1 * 70.0);
        QuestionAnswers.loadAnswers(ids, new QuestionAnswerLookup(), master, p3, p4, maxThreadCount, rangeTableFetchSize);
        // Ranges are collected only after all questions are in the cache, so that each range is
        // loaded once even when several questions share it.
        Set<Integer> rangeIds = new HashSet<>();
        for (Integer id : ids) {
            AnswerRange rg = loadFromDB2(id).data.range;
            if (rg != null) {
                rangeIds.add(rg.getId());
            }
        }
        AnswerRange.loadRanges(rangeIds, master,  p4, toProgress, maxThreadCount, rangeTableFetchSize);
        return ids.size();
    }


    public EnumSet<QuestionnaireChannel> getMediaTypes() {
        return QuestionnaireChannel.fromMask(getAttrValue(QuestionMetaKey.MEDIATYPE));
    }

    public void setMediaTypes(EnumSet<QuestionnaireChannel> channels) {
        setAttr(QuestionMetaKey.MEDIATYPE, QuestionnaireChannel.toMask(channels));
    }

    /**
     * Same as {@link #setMediaTypes(EnumSet)}: a block's heading and intro are shown on the media
     * of their block.
     */
    public void setDefaultLayout(EnumSet<QuestionnaireChannel> channels) {
        setMediaTypes(channels);
    }

    /**
     * Antwortreihenfolge der Frage
     *
     * @return
     */
    public AnswerOrder getAnswerSorting() {
        String value = getAttrValue(QuestionMetaKey.MC_ANSWER_SORTING_STRATEGY);
        return AnswerOrder.fromKey(value);
    }

    /** Same as {@link #getAnswerSorting()}. */
    public AnswerOrder getAnswerOrder() {
        return getAnswerSorting();
    }

    public void setAnswerSorting(AnswerOrder ordering) {
        setAttr(QuestionMetaKey.MC_ANSWER_SORTING_STRATEGY, ordering.getKey());
    }

    /**
     * Whether the answers are shown in random order, see {@link AnswerOrder#RANDOMIZED}.
     */
    public boolean isRandomized() {
        return getAnswerSorting() == AnswerOrder.RANDOMIZED;
    }

    /**
     * Switching randomization off brings a randomized question back to the displayed order; any
     * other sorting stays.
     */
    public void setRandomized(boolean randomized) {
        if (randomized) {
            setAnswerSorting(AnswerOrder.RANDOMIZED);
        } else if (isRandomized()) {
            setAnswerSorting(AnswerOrder.AS_DISPLAYED);
        }
    }

    public void resetAnswerOrder() {
        // Without weights there is nothing to reset and the question is not marked modified.
        if (!answers.hasWeights()) return;
        answers.resetWeights();
        setModified2();
    }

    public boolean isResultEmail() {
        if (!this.isFreetext()) return false;
        return hasFlag(QuestionMetaKey.RESULT_EMAIL_ADDRESS);
    }

    public void setResultEmail(boolean resultEmail) {
        requireType(QuestionType3.FREETEXT);
        this.setAttrFlag(QuestionMetaKey.RESULT_EMAIL_ADDRESS, resultEmail);
    }

    /**
     * Speichert die kategorisierte Frage und den Index als "id;index"
     * @param question
     * @param shift
     */
    public void setCategorized(Frage question, int shift) {
        // Stored as "id;shift", for example "42;3". getCategoryIndex reads the part after the ";"
        // and getCategorizedQuestion the part before it.
        setAttr(QuestionMetaKey.CATEGORIZED_QUESTION, String.format("%d;%d", question.getRecordId(), shift));
    }
    
    public Integer getCategoryIndex(){
        String ret = getAttrValue(QuestionMetaKey.CATEGORIZED_QUESTION);
        if (Stuff.isEmpty(ret)) {
            return null;
        }
        try {
            final String shiftStr = ret.replaceFirst("^\\d+;", "");
            return Integer.parseInt(shiftStr);
        } catch(NumberFormatException e) {
            return null;
        }
    }
    
    public Frage getCategorizedQuestion() {
        String ret = getAttrValue(QuestionMetaKey.CATEGORIZED_QUESTION);
        if (Stuff.isEmpty(ret)) {
            return null;
        }
        try {
            String serial = ret.replaceFirst(";\\d+$", "");
            int retId = Integer.parseInt(serial);
            return loadFromDB2(retId);
            
        } catch(NumberFormatException e) {
            return null;
        }
    }
    
    /** Markiert die Frage auf die eine andere Kategoriefrage zugreifen kann **/
    public void setHasCategoryQuestions(boolean set){
        setAttrFlag(QuestionMetaKey.HAS_CATEGORY_QUESTIONS, set);
    }
    
    /** Liefert alle Kategoriefragen die darauf zugreifen können **/
    public List<Frage> getCategoryQuestions() {
        // The LIKE pattern "id;%" finds every question that stores this question as its
        // categorized one.
        return queryByAttrLike(QuestionMetaKey.CATEGORIZED_QUESTION, getRecordId() + ";%",null, true);
    }

    public boolean isIbanDe() {
        return this.hasFlag(QuestionMetaKey.IS_IBAN_DE);
    }
    public void setIbanDe(boolean isIbanDe) {
        setAttrFlag(QuestionMetaKey.IS_IBAN_DE, isIbanDe);
    }

    public void setFormula(String formula, Language language) {
    	setAttrLocalized(QuestionMetaKey.FORMULA, language, formula);
    }

    public String getFormula(Language language) {
		return getAttrLocalized(QuestionMetaKey.FORMULA, language);
	}

	public String getFormulaPaper(Language language) {
		return getAttrLocalized(QuestionMetaKey.FORMULA_PAPERTEXT, language);
	}

	public void setFormulaPaper(String formulaPaper, Language language) {
		setAttrLocalized(QuestionMetaKey.FORMULA_PAPERTEXT, language, formulaPaper);
	}
    
	public boolean hasFormula() {
		if (!Initializer.isFeatureAllowed(Feature.FORMULA_QUESTION)) {
			return false;
		}
		return getFormula(Language.CANONICAL_LANGUAGE) != null;
	}
	
	public void clearFormula() {
		if (!Initializer.isFeatureAllowed(Feature.FORMULA_QUESTION)) {
			return;
		}
		// The formula is set to "" rather than null, so that hasFormula reports true.
		setFormula("",Language.CANONICAL_LANGUAGE);
	}

	public boolean isHideFormulaResult() {
		return hasFlag(QuestionMetaKey.FORMULA_QUESTION_HIDE_RESULT);
	}
	
	public void setHideFormulaResult(boolean formulaResultHidden) {
		setAttrFlag(QuestionMetaKey.FORMULA_QUESTION_HIDE_RESULT, formulaResultHidden);
	}
	
	public boolean hasGeoLocalization() {
		if (!Initializer.isFeatureAllowed(Feature.GEO_LOCALIZATION_QUESTION)) {
			return false;
		}
		return getGeoMode() != null;
	}

    public GeoMode getGeoMode() {
        return GeoMode.fromValue(getAttrValue(QuestionMetaKey.GEO_LOCALIZATION_MODE));
    }
	
	public void setGeoMode(GeoMode geoMode) {
		setAttr(QuestionMetaKey.GEO_LOCALIZATION_MODE, geoMode.getValue());
	}
	
	public boolean isImageQuestion() {
		return "t".equals(getAttrValue(QuestionMetaKey.IS_IMAGE_QUESTION));
	}
	
    public void markImageQuestion() {
		setAttr(QuestionMetaKey.IS_IMAGE_QUESTION, "t");
	}

    /**
     * whether the question block of this question uses a special layout or multiple paper columns
     * @return
     */
    public boolean hasSpecialBlock() {
        return (this.getQuestionBlock().hasSpecialLayout() || getQuestionBlock().hasMultipleColumnsPaper());
    }

    /**
     * Retreive first line of question in the given language, falling back to the marked canonical text.
     *
     * @param language
     * @return
     */
    public String getFirstLine(Language language) {
        return getFirstLineLocalized(language, true);
    }

    public String getFirstLineLocalized(Language language, boolean allowAuxLocation) {
        // The first line is everything before the first newline. The remaining lines drop
        // everything up to and including the first newline. A single-line text is returned whole
        // by both.
        String questionText = getLabelOrDefault(language, false).replaceFirst("(?s)\n.*", "");
        if (!allowAuxLocation) return questionText;
        if (!Language.CANONICAL_LANGUAGE.equals(resolveLanguage(language))) {
            // An empty translated line falls back to the canonical one, marked as a fallback.
            return Stuff.isEmpty(questionText) ? Stuff.markFallback(getFirstLine(Language.CANONICAL_LANGUAGE)) : questionText;
        } else {
            return questionText;
        }
    }

    public String getRemainingLines(Language language) {
        return getRemainingLinesLocalized(language, true);
    }

    public String getRemainingLinesLocalized(Language language, boolean allowAuxLocation) {
        String questionText = getLabelOrDefault(language, false).replaceFirst(".*\n", "");
        if (!allowAuxLocation) return questionText;
        if (!Language.CANONICAL_LANGUAGE.equals(resolveLanguage(language))) {
            return Stuff.isEmpty(questionText) ? Stuff.markFallback(getRemainingLines(Language.CANONICAL_LANGUAGE)) : questionText;
        } else {
            return questionText;
        }
    }

    public boolean hasSpecialBlockLicensed() {
        QuestionBlock3 khub = getLicensedBlock();
        if (khub == null) {
            return false;
        }
        return khub.isMetaQuestions();
    }

    public List<String> getRenderedValues(Language language) {
        List<String> result;
        if (this.isScaled()) {
            result = new ArrayList<>(getScale().getOptionValues(language));
        } else {
            result = new ArrayList<>(getValues(language));
            // Only MC answers without range weights and not randomized are sorted here. "Other"
            // answers are appended unsorted.
            if (this.isMcChoice() && !hasRangeAnswers() && (getAnswerSorting() != AnswerOrder.RANDOMIZED)) {
                getAnswerSorting().sort(result, language,null);
            }
            if (hasOther()) {
                result.addAll(getOtherValues(language));
            }
        }
        return result;
    }

    /**
     * Position of the question within its block; the same value as {@link #getOrder()}.
     */
    public void setPlace(int place) {
        setOrder(place);
    }

    /**
     * Whether the question stands inside a licensed block (only in Klaus).
     */
    public boolean isInLicensedBlock() {
        return getLicensedBlock() != null;
    }

    public boolean isMultipleChoice() {
        return isMcChoice();
    }

    public boolean isChoice() {
        return isMcChoice();
    }

    /**
     * Whether the answers are chosen from labelled options, either MC answers or a scale.
     */
    public boolean isChoiceQuestion() {
        return isMcChoice() || isScaled();
    }

    public boolean isNumberQuestion() {
        return isNumber();
    }

    public boolean isNumeric() {
        return isNumber();
    }

    public boolean isDateQuestion() {
        return isDate();
    }

    public boolean isMultiSelect() {
        return hasMultiSelect();
    }

    public List<String> getAnswers(Language language) {
        return getValues(language);
    }

    /**
     * The canonical answers serve as the option ids of the raw data.
     */
    public List<String> getOptionIds(Language language) {
        return getValues(language);
    }

    public int getOptionCount() {
        return getAnswerCount();
    }

    public Integer getOptionIndex(String option) {
        return getCodeplanIndex(option);
    }

    public String getOptionLabel(String option) {
        return getLocalized(option);
    }

    /**
     * The weight (answer code) stored for the given answer: for exams the correct/incorrect
     * state, for scaled evaluations the value of the answer.
     */
    public Integer getAnswerIndex(String answer) {
        return answers.getWeight(answer);
    }

    public String getAnswerText(int index, Language language) {
        return formatAnswerIndex(index, language);
    }

    /**
     * The hint (note) attached to the given answer.
     */
    public String getHint(String answer) {
        return answers.getNote(answer);
    }

    public boolean hasOtherOption() {
        return hasOther();
    }

    public boolean hasOtherAnswers() {
        return hasOther();
    }

    public boolean hasOtherAnswer() {
        return hasOther();
    }

    public List<String> getOtherAnswers(Language language) {
        return getOtherValues(language);
    }

    public int getOtherAnswerCount() {
        return getOtherCount();
    }

    /**
     * The first "other" answer, or null if the question has none.
     */
    public String getOtherOptionId(Language language) {
        List<String> others = getOtherValues(language);
        return others.isEmpty() ? null : others.get(0);
    }

    public String getOtherAnswerLabel(Language language) {
        return getOtherOptionId(language);
    }

    public List<String> getOtherAnswerLabels(Language language) {
        return getOtherValues(language);
    }

    /**
     * Whether a second "other" answer exists (QuestorPro allows two).
     */
    public boolean hasSecondOtherLabel() {
        return getOtherCount() > 1;
    }

    public boolean allowsNoAnswer() {
        return hasRefuse();
    }

    public boolean hasNoAnswerOption() {
        return hasRefuse();
    }

    public boolean hasRefuseAnswer() {
        return hasRefuse();
    }

    public boolean hasRefusalOption() {
        return hasRefuse();
    }

    public String getNoAnswerText(Language language) {
        return getRefuseValue(language);
    }

    public String getRefuseAnswer(Language language) {
        return getRefuseValue(language);
    }

    public String getRefusalText(Language language) {
        return getRefuseValue(language);
    }

    public String getNoneAnswer(Language language) {
        return getRefuseValue(language);
    }

    public void setRefuseAnswers(Map<Language, String> refuse) {
        setRefuseMap(refuse);
    }

    public AnswerRange getAnswerRange() {
        return getScale();
    }

    /**
     * The number format of a number or wildcard question, with one placeholder per digit.
     */
    public String getInputMask(Language language) {
        return getFormatString(language);
    }

    public String getDatePattern(Language language) {
        return getDateFormat(language);
    }

    public void setMeta(QuestionMetaKey att, String value) {
        setAttr(att, value);
    }

    public void removeMeta(QuestionMetaKey att) {
        clearAttr(att);
    }

    public void replaceValue(Language language, String oldValue, String newValue) {
        replaceAnswer(language, oldValue, newValue);
    }

    public Integer getQuestionId() {
        return getRecordId();
    }

    public Integer getFrageId() {
        return getRecordId();
    }

    public static Frage loadFromDB(Integer id) {
        return loadFromDB2(id);
    }

    public static Frage byId(Integer id) {
        return loadFromDB2(id);
    }

    public static Frage forId(Integer id) {
        return loadFromDB2(id);
    }

    public static boolean exists(int id) {
        return existsId(id);
    }

    public FragenkatalogQuestionCatalog getCatalog() {
        return getForm();
    }

    public Frage getPrimaryQuestion() {
        return getPrimaryQuestion2();
    }

    public String getQuestionText(Language language) {
        return getLabel(language);
    }

    /**
     * Replaces the question text in the language and keeps its note label and note. The canonical
     * text is the record's own, see {@link #getLabelOrDefault(Language, boolean)}.
     */
    public void setQuestionText(Language language, String text) {
        if (Language.CANONICAL_LANGUAGE.equals(language)) {
            setTextRep(text);
            return;
        }
        StringTriple old = getText(language);
        setText(language, new StringTriple(text, old == null ? null : old.getSecond(), old == null ? null : old.getThird()));
    }

    public String getNotes(Language language) {
        return getNoteText(language);
    }

    public boolean isFreeText() {
        return isFreetext();
    }

    /**
     * Open questions are answered in free text.
     */
    public boolean isOpen() {
        return isFreetext();
    }

    public boolean isTextAnswer() {
        return isFreetext();
    }

    public boolean isScale() {
        return isScaled();
    }

    public boolean isPolarityProfile() {
        return hasPolarityProfile();
    }

    public boolean isSection() {
        return isSubHeading();
    }

    /**
     * Whether the question has "other" answers, which come with a text field.
     */
    public boolean hasTextOptions() {
        return hasOther();
    }

    public boolean hasFreeOptions() {
        return hasOther();
    }

    public List<String> getTextOptionIds(Language language) {
        return getOtherValues(language);
    }

    /**
     * The own text of an MC question is its refusal answer, see {@link #getRefuseValue(Language)}.
     */
    public String getOwnText(Language language) {
        return getRefuseValue(language);
    }

    public List<String> getOptions(Language language) {
        return getValues(language);
    }

    public List<String> getAnswerTexts(Language language) {
        return getValues(language);
    }

    public String getOption(int index, Language language) {
        return formatAnswerIndex(index, language);
    }

    /**
     * The weights of the normal answers in their order.
     */
    public List<Integer> getAnswerValues() {
        return answers.getWeights();
    }

    public List<Integer> getAnswersWith() {
        return answers.getWeights();
    }

    public Integer getScore(String answer) {
        return getAnswerIndex(answer);
    }

    public void setHint(String answer, String hint) {
        setAnswerPair(answer, hint);
    }

    public String getPattern(Language language) {
        return getFormatString(language);
    }

    public Long getMinimum() {
        return getMinValue();
    }

    public Long getMaximum() {
        return getMaxValue();
    }

    public Date getMinimumDate() {
        return getMinDate();
    }

    public Date getMaximumDate() {
        return getMaxDate();
    }

    public Date getEarliestDate() {
        return getMinDate();
    }

    public Date getLatestDate() {
        return getMaxDate();
    }

    public Date getDateFrom() {
        return getMinDate();
    }

    public Date getDateTo() {
        return getMaxDate();
    }

    public void setImage(Language language, File file) {
        setImageFile(language, file);
    }

    public void setLocalizedMeta(QuestionMetaKey att, Map<Language, String> values) {
        setAttrMap(att, values);
    }

    public void addAnswer(Map<Language, String> texts, Integer weight, ScaleAnswer type) {
        setAnswerValue(texts, weight, type);
    }

    /**
     * How a number question is split into raw data columns, see {@link #getRawdataStrategy()}.
     */
    public NumberColumnFormat getLayout() {
        return getRawdataStrategy();
    }

    public void setLayout(NumberColumnFormat strategy) {
        setRawdataStrategy(strategy);
    }

    public void setKprim(boolean value) {
        setKPrim(value);
    }

    public void setOtherValues(List<String> answers, Map<Language, List<String>> otherAnswers) {
        setOtherAnswers(answers, otherAnswers);
    }

    public void setNote(String noteLabel, String note, boolean showNotePopup) {
        setNotes(noteLabel, note, showNotePopup);
    }

    public void setRenderer(AnswerOrder2 order) {
        setPaperTranspose(order);
    }

    public void setOptions(AnswerDisplayMode strategy) {
        setWebLayout(strategy);
    }

    public void setStyle(AnswerColumnMode strategy) {
        setMultiRawdataStrategy(strategy);
    }

    public void setTextPlacement(TextPlacement layout) {
        setWildcardLayout(layout);
    }

    public void setRating(MultiSelectMode mode) {
        setMultiSelectMode(mode);
    }

    public void setPolarity(boolean polarity) {
        setPolarityUse(polarity);
    }

    public void setFreetextWeight(Integer weight) {
        setWeight(weight);
    }

    /**
     * Whether the question is repeated for each lecturer, see {@link #isOwnedByLecturer()}.
     */
    public boolean isPerLecturer() {
        return isOwnedByLecturer();
    }

    /**
     * Whether the question of a lecturer block is asked about the tutors, see
     * {@link #isLecturerVisible()}.
     */
    public boolean isForDeputies() {
        return isLecturerVisible();
    }

    /**
     * A sub heading in an exam structure, see {@link #createSubHeading(String, QuestionBlock3, Integer, Boolean)}.
     */
    public static Frage createTitleElement(String text, QuestionBlock3 block, int place, boolean tutor) {
        return createSubHeading(text, block, place, tutor);
    }

    /**
     * An explanation text, see {@link #createExplanation(String, QuestionBlock3, Integer, Boolean)}.
     */
    public static Frage createTextElement(String text, QuestionBlock3 block, int place, boolean tutor) {
        return createExplanation(text, block, place, tutor);
    }

    /**
     * Same as {@link #createTextElement(String, QuestionBlock3, int, boolean)}.
     */
    public static Frage createText(String text, QuestionBlock3 block, int place, boolean tutor) {
        return createTextElement(text, block, place, tutor);
    }

    /**
     * The place of the question in its block, same as {@link #getOrder()}.
     */
    public int getPosition() {
        return getOrder();
    }

    /**
     * Same as {@link #getQuestionBlock()}.
     */
    public QuestionBlock3 getBlock() {
        return getQuestionBlock();
    }

    /**
     * Same as {@link #getSecondaryQuestion()}.
     */
    public Frage getDualQuestion() {
        return getSecondaryQuestion();
    }

    /**
     * Same as {@link #isDualScale()}.
     */
    public boolean isDual() {
        return isDualScale();
    }

    /**
     * Same as {@link #hasMultiSelect()}.
     */
    public boolean isMultiple() {
        return hasMultiSelect();
    }

    /**
     * Same as {@link #hasMultiSelect()}.
     */
    public boolean isMultipleAllowed() {
        return hasMultiSelect();
    }

    /**
     * Same as {@link #hasMultiSelect()}.
     */
    public boolean allowsMultipleAnswers() {
        return hasMultiSelect();
    }

    /**
     * Same as {@link #isMandatory()}.
     */
    public boolean isRequired() {
        return isMandatory();
    }

    /**
     * Same as {@link #isRanking()}.
     */
    public boolean isRankingQuestion() {
        return isRanking();
    }

    /**
     * The "other" answers of the question are its exceptions, see {@link #hasOther()}.
     */
    public boolean hasExceptions() {
        return hasOther();
    }

    /**
     * Same as {@link #hasOther()}.
     */
    public boolean hasOtherValues() {
        return hasOther();
    }

    /**
     * Same as {@link #getOtherCount()}.
     */
    public int getExceptionCount() {
        return getOtherCount();
    }

    /**
     * Same as {@link #getOtherValues(Language)}.
     */
    public List<String> getExceptionAnswers(Language language) {
        return getOtherValues(language);
    }

    /**
     * Same as {@link #hasRefuse()}.
     */
    public boolean hasRefuseValue() {
        return hasRefuse();
    }

    /**
     * A second refusal value ("don't know", code -98), see {@link #hasNegativeCode()}.
     */
    public boolean hasDontKnowOption() {
        return hasNegativeCode();
    }

    /**
     * Same as {@link #hasNegativeCode()}: the codes -99 and -98.
     */
    public boolean hasTwoMissingCodes() {
        return hasNegativeCode();
    }

    /**
     * Same as {@link #hasNegativeCode()}: besides -99 the special value -98.
     */
    public boolean allowsSpecialValues() {
        return hasNegativeCode();
    }

    /**
     * The refusal values, the second one being "don't know", see {@link #getRefuseValues(Language)}.
     */
    public List<String> getDontKnowTexts(Language language) {
        return getRefuseValues(language);
    }

    /**
     * Same as {@link #hasGeoLocalization()}.
     */
    public boolean isGeoLocalization() {
        return hasGeoLocalization();
    }

    /**
     * Same as {@link #hasGeoLocalization()}.
     */
    public boolean isGeoLocation() {
        return hasGeoLocalization();
    }

    /**
     * Same as {@link #getMinValue()}.
     */
    public Long getMin() {
        return getMinValue();
    }

    /**
     * Same as {@link #getMaxValue()}.
     */
    public Long getMax() {
        return getMaxValue();
    }

    @Override
    public Integer getKey() {
        return getId();
    }

    public String getTypeName() {
        return getTypeLabel();
    }

    /**
     * The date that the day offsets of a date question are counted from: its minimum date, see
     * {@link #getMinDateOrToday()}.
     */
    public Date getReferenceDate() {
        return getMinDateOrToday();
    }

    public boolean isValidDate(String value) {
        return isDateInRange(value);
    }

    public boolean hasOwnText() {
        return hasRefuse();
    }

    public void setOwnTextFor(Language language, String text, List<Language> auxLangs) {
        setRefuseValue(language, text, auxLangs);
    }

    public void setOwnTexts(Map<Language, String> texts) {
        setRefuseMap(texts);
    }

    /**
     * The alternatives of an MC question are its "other" answers, see {@link #getOtherValues(Language)}.
     */
    public List<String> getAlternatives(Language language) {
        return getOtherValues(language);
    }

    public void setAlternativesFor(Language language, List<String> values, List<Language> auxLangs) {
        setOtherValuesFor(language, values, auxLangs);
    }

    public void setAlternativeLists(List<String> canonical, Map<Language, List<String>> translations) {
        setOtherAnswers(canonical, translations);
    }

    public void setAnswerLists(List<String> canonical, Map<Language, List<String>> translations, List<Integer> weights) {
        setAnswers(canonical, translations, weights);
    }

    /**
     * The distractors of a catalog question are its "other" answers, see {@link #getOtherValues(Language)}.
     */
    public List<String> getDistractorTexts(Language language) {
        return getOtherValues(language);
    }

    /**
     * The extra answer of a catalog question is its refusal, see {@link #getRefuseValue(Language)}.
     */
    public String getExtraAnswerText(Language language) {
        return getRefuseValue(language);
    }

    /**
     * The explanation printed after the question on paper, see {@link #getNotePaper(Language)}.
     */
    public String getExplanation(Language language) {
        return getNotePaper(language);
    }

    public void setExplanation(Language language, String text) {
        setNotePaper(language, text);
    }

    /**
     * The notes (external ids) of the answers, see {@link #getAnswerPair(String)}.
     */
    public Map<String, String> getNotes() {
        return getAnswerMap();
    }

    public void setNotes(Map<String, String> notes) {
        for (Map.Entry<String, String> entry : notes.entrySet()) {
            setAnswerPair(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The code (external id) of an answer, see {@link #getAnswerPair(String)}.
     */
    public String getAnswerCode(String answer) {
        return getAnswerPair(answer);
    }

    public void setAnswerCode(String answer, String code) {
        setAnswerPair(answer, code);
    }

    public String getAnswerKey(String answer) {
        return getAnswerPair(answer);
    }

    public void setAnswerKey(String answer, String key) {
        setAnswerPair(answer, key);
    }

    public Integer getAnswerWeight(String answer) {
        return answers.getWeight(answer);
    }

    public AnswerColumnMode getStyle() {
        return getMultiRawdataStrategy();
    }

    public MultiSelectMode getRating() {
        return getMultiSelectMode();
    }

    public AnswerOrder2 getRenderer() {
        return getPaperTranspose();
    }

    public McQuestionLayout getDisplayOptions() {
        return getPaperLayout();
    }

    public void setDisplayOptions(McQuestionLayout layout) {
        setPaperLayout(layout);
    }

    /**
     * The columns the answers are laid out in on paper, see {@link McQuestionLayout#getColumns()};
     * one without a paper layout.
     */
    public int getColumns() {
        McQuestionLayout layout = getPaperLayout();
        return (layout == null) ? 1 : layout.getColumns();
    }

    /**
     * Picks the paper layout with the given number of columns that keeps the answers' position
     * (below the question or not) and the K-Prim family; without such a layout nothing changes.
     */
    public void setColumns(int columns) {
        McQuestionLayout current = getPaperLayout();
        boolean below = (current != null) && current.isBelow();
        for (McQuestionLayout layout : McQuestionLayout.values()) {
            if (layout.getColumns() == columns && layout.isBelow() == below && layout.isKprim() == isKPrim()) {
                setPaperLayout(layout);
                return;
            }
        }
    }

    public AnswerDisplayMode getOptions() {
        return getWebLayout();
    }

    /**
     * The answer coding of a multiple-choice question (its answers printed as A, B, C ...), as the
     * question editor's "Antwortkodierung" sets it; same as {@link #isCodedAnswers()}.
     */
    public boolean isPrintable() {
        return isCodedAnswers();
    }

    /**
     * Same as {@link #setCodedAnswers(boolean)}.
     */
    public void setPrintable(boolean printable) {
        setCodedAnswers(printable);
    }

    /**
     * K-Prim questions are scored per statement as true or false, see {@link #isKPrim()}.
     */
    public boolean isTrueFalseScoring() {
        return isKPrim();
    }

    /**
     * Points are stored in thousandths, see {@link #formatScaled(int)}.
     */
    public static String formatPoints(int points) {
        return formatScaled(points);
    }

    /**
     * The instruction of the participant id question is its text.
     */
    public void setInstruction(String text) {
        setTextRep(text);
    }

    /**
     * The participant id question has at most this many digits.
     */
    public void setDigitCount(long digits) {
        setMaxValue(digits);
    }

    public long getMinLength() {
        return getMinValue();
    }

    public long getMaxLength() {
        return getMaxValue();
    }

    /**
     * Marks the question modified and tells the views that data changed.
     */
    public void fireChanged() {
        setModified2();
        DataChangeDispatcher.dispatch(DataChangeEvent.create());
    }

    /**
     * An MC question stores multiselect as the minimum value 1, see {@link #hasMultiSelect()}.
     */
    public void setMultiSelect(boolean multiSelect) {
        setMinValue(toLong(multiSelect));
    }

    public void setMinValueFlag(boolean flag) {
        setMinValue(toLong(flag));
    }

    public boolean isSingleChoice() {
        return isMcChoice() && !hasMultiSelect();
    }

    /**
     * Whether the MC question offers a free text ("other") answer, see {@link #hasOther()}.
     */
    public boolean hasFreeTextOption() {
        return hasOther();
    }

    public boolean hasExtraOptions() {
        return hasOther();
    }

    public List<String> getExtraOptions(Language language) {
        return getOtherValues(language);
    }

    /**
     * Sets the single "other" answer of the question in the language, see
     * {@link #setOtherValuesFor(Language, List, Collection)}.
     */
    public void setOtherValue(Language language, String value, List<Language> auxLangs) {
        setOtherValuesFor(language, Collections.singletonList(value), auxLangs);
    }

    /**
     * Whether the question has the second missing code (-98) besides the refusal, see
     * {@link #hasNegativeCode()}.
     */
    public boolean hasSpecialAnswer() {
        return hasNegativeCode();
    }

    public boolean hasUnknownOption() {
        return hasNegativeCode();
    }

    /**
     * The refusal answers; the one at index 1 has the code -98, see {@link #getRefuseValues(Language)}.
     */
    public List<String> getSpecialAnswers(Language language) {
        return getRefuseValues(language);
    }

    public List<String> getSpecialOptionIds(Language language) {
        return getRefuseValues(language);
    }

    public boolean hasNoneAnswer() {
        return hasRefuse();
    }

    public void setScore(String answer, Integer score) {
        setAnswerValue(answer, score);
    }

    public boolean isTextField() {
        return isFreetext();
    }

    public String getNumberFormat(Language language) {
        return getFormatString(language);
    }

    /**
     * The first day that a date question accepts, see {@link #getMinDate()}.
     */
    public Date getDateStartField() {
        return getMinDate();
    }

    public Date getDateEndField() {
        return getMaxDate();
    }

    /**
     * The text of the answer with the given index, see {@link #getAnswerText(int, Language)}.
     */
    public String getOptionText(Integer index, Language language) {
        return getAnswerText(index, language);
    }

    /**
     * The OGNL expression that a barcode must satisfy, see {@link #getBarcodeValidation()}.
     */
    public String getBarcodePattern() {
        return getBarcodeValidation();
    }

    public static Frage loadFrage(int id) {
        return loadFromDB2(id);
    }

    public TextPlacement getTextPlacement() {
        return getWildcardLayout();
    }

    /**
     * The factor that the answers of an MC question are weighted with, see {@link #getWeightMult()}.
     */
    public double getScaleFactor() {
        return getWeightMult();
    }

    /**
     * The special answers of a number question, stored as refusals, see
     * {@link #getRefuseValues(Language)} and {@link #setValueMap(Map)}.
     */
    public List<String> getValueList(Language language) {
        return getRefuseValues(language);
    }

    public boolean isStartsWithOne() {
        return startsWithOne();
    }

    /**
     * Weight of the "other" answers added by an import; like the refusal (see
     * {@link #setRefuseMap(Map)}) they carry no weight.
     */
    public static final Integer OTHER_ANSWER_WEIGHT = 0;

    /**
     * Same as {@link #createWithAnswers(QuestionSpec, Vector)}.
     */
    public static Frage create(QuestionSpec params, Vector<String> answers) {
        return createWithAnswers(params, answers);
    }

    /**
     * Same as {@link #createMultipleChoice(String, Integer, QuestionBlock3, Integer, Boolean, Boolean, boolean, List, List, String, List)}.
     */
    public static Frage createChoiceQuestion(String canonicalText, Integer weight, QuestionBlock3 block, Integer place, Boolean tutor, Boolean mandatory, boolean multiSelect, List<String> canonicalAnswers, List<Integer> weights, String canonicalRefuse, List<String> canonicalOtherAnswers) {
        return createMultipleChoice(canonicalText, weight, block, place, tutor, mandatory, multiSelect, canonicalAnswers, weights, canonicalRefuse, canonicalOtherAnswers);
    }

    /**
     * Same as {@link #createFreetext(String, Integer, QuestionBlock3, Integer, Boolean, Boolean, Boolean, Long)}.
     */
    public static Frage createOpenQuestion(String text, Integer weight, QuestionBlock3 block, Integer place, Boolean tutor, Boolean mandatory, Boolean publicRep, Long maxLength) {
        return createFreetext(text, weight, block, place, tutor, mandatory, publicRep, maxLength);
    }

    /**
     * The most "other" answers a question may have, see {@link #maxMarks()}.
     */
    public static int getMaxOtherAnswers() {
        return maxMarks();
    }

    /**
     * The code plan value of an answer, stored as its answer pair by the importers, see
     * {@link #getAnswerPair(String)}.
     */
    public String getCodePlan(String answer) {
        return getAnswerPair(answer);
    }

    /**
     * Same as {@link #getType()}.
     */
    public QuestionType3 getAnswerType() {
        return getType();
    }

    /**
     * Same as {@link #getLocalizedAttributes()}.
     */
    public Map<String, Map<Language, String>> getAttributes() {
        return getLocalizedAttributes();
    }

    /**
     * The input mask of a text question, see {@link #getInputMask(Language)}.
     */
    public String getFormat(Language language) {
        return getInputMask(language);
    }

    /**
     * Same as {@link #hasManyValues(Language)}.
     */
    public boolean isManyAnswers(Language language) {
        return hasManyValues(language);
    }

    /**
     * Same as {@link #allowsNoAnswer()}.
     */
    public boolean isNoAnswerEnabled() {
        return allowsNoAnswer();
    }

    /**
     * Same as {@link #getKlausBackground()}.
     */
    public BackgroundType getBackgroundType() {
        return getKlausBackground();
    }

    /**
     * Same as {@link #getMultiRawdataStrategy()}.
     */
    public AnswerColumnMode getAnswerColumnMode() {
        return getMultiRawdataStrategy();
    }

    /**
     * The raw data columns of the "other" answers, see {@link #getCodeplanColumns()}.
     */
    public Map<String, String> getOptionIdMap() {
        return getCodeplanColumns();
    }

    /**
     * The id of the question in exports, see {@link #getCodeplanOrDefault()}.
     */
    public String getExportId() {
        return getCodeplanOrDefault();
    }

    /**
     * The catalog that the question belongs to, see {@link #getCatalog()}.
     */
    public FragenkatalogQuestionCatalog getDisplayName2() {
        return getCatalog();
    }

    /**
     * Same as {@link #setCategorized(Frage, int)}.
     */
    public void setCategory(Frage question, Integer shift) {
        setCategorized(question, shift);
    }

    /**
     * Same as {@link #setHasCategoryQuestions(boolean)}.
     */
    public void setCategoryQuestion(boolean set) {
        setHasCategoryQuestions(set);
    }

    /**
     * The text fields of an MC question are its "other" answers, see {@link #hasTextOptions()}.
     */
    public boolean hasTextFields() {
        return hasTextOptions();
    }

    /**
     * The answer fields of an MC question are its answers, then its "other" answers (text fields):
     * the 1-based number of the "other" answer that the 1-based field index stands for, 0 for a
     * plain answer.
     */
    public int getDimension(int index) {
        if (!isMultipleChoice() || !hasTextFields()) {
            return 0;
        }
        int other = index - getAnswerCount();
        return (other > 0 && other <= getOtherCount()) ? other : 0;
    }

    /**
     * The name of a dimension (see {@link #getDimension(int)}): null for a plain answer, which
     * carries none, else the label of the "other" answer.
     */
    public String getDimensionName(int dimension) {
        return (dimension == 0) ? null : getTextFieldLabel(dimension);
    }

    /**
     * The label (canonical) of the "other" answer with the given 1-based number.
     */
    public String getTextFieldLabel(int dimension) {
        return getOtherValues(Language.CANONICAL_LANGUAGE).get(dimension - 1);
    }

    /**
     * Same as {@link #getOtherCount()}.
     */
    public int getTextOptionCount() {
        return getOtherCount();
    }

    /**
     * Same as {@link #isPublicRep()}.
     */
    public boolean allowsPublicComments() {
        return isPublicRep();
    }

    /**
     * Slider answers are averaged in steps of 0.05, see {@link #usesSlider()}.
     */
    public boolean isAveraged() {
        return usesSlider();
    }

    /**
     * Same as {@link #hasRangeAnswers()}: the answers carry weights.
     */
    public boolean hasValuedAnswers() {
        return hasRangeAnswers();
    }

    /**
     * Same as {@link #getAnswerValues()}.
     */
    public List<Integer> getDefinedValues() {
        return getAnswerValues();
    }

    /**
     * Same as {@link #getAnswerWeight(String)}.
     */
    public Integer getAnswerValue(String answer) {
        return getAnswerWeight(answer);
    }

    /**
     * A number question answers with a value in a range, see {@link #isNumber()}.
     */
    public boolean isRange() {
        return isNumber();
    }

    /**
     * Same as {@link #getScale()}.
     */
    public AnswerRange getScaleInfo() {
        return getScale();
    }

    /**
     * Marks the question that category (sub) questions refer to, see
     * {@link #setHasCategoryQuestions(boolean)}.
     */
    public void setHasSubQuestions(boolean set) {
        setHasCategoryQuestions(set);
    }

    /**
     * The alignment that the paper settings give the question by default, offered as the default
     * choice, see {@link #getDefaultAlignment(PaperSettings2)}.
     */
    public TextAlignment getAllowedAlignments(PaperSettings2 sett) {
        return getDefaultAlignment(sett);
    }

    /**
     * Whether none of the queries finds a row for the question, the check before a delete, see
     * {@link #noReferencingRows(Connection, String...)}.
     */
    public boolean hasRawDataRows(Connection con, String[] sqls) {
        return noReferencingRows(con, sqls);
    }

    /**
     * Loads the parts of the question (answers, images, attributes, texts) through the connection,
     * so that they stay available after the row is deleted.
     */
    public void loadRelations(Connection con) throws SQLException {
        delete(con);
    }

    /**
     * Drops the loaded state and the caches of the question, so that the next access reads it
     * again, see {@link #close()}.
     */
    public void discardFromCache() {
        close();
    }

    public void removeFromCache() {
        close();
    }

    /**
     * A ranking question in the canonical language, see
     * {@link #createRankingSimple(String, QuestionBlock3, Integer, Boolean, Boolean, List, String)}.
     */
    public static Frage createRanking(String text, QuestionBlock3 block, Integer place, Boolean tutor, Boolean mandatory, List<String> answers, String refuse) {
        return createRankingSimple(text, block, place, tutor, mandatory, answers, refuse);
    }

    /**
     * Whether the question can act as a filter: the choice, scaled, number and date questions that
     * the filter editor offers, see {@link #isChoiceLike()}.
     */
    public boolean isFilterQuestion() {
        return isChoiceLike();
    }

    public boolean isValidFilterQuestion() {
        return isChoiceLike();
    }

    /**
     * The stored value as text: missing value codes and answer numbers become their answer texts,
     * see {@link #fromStoredValue(String, Language)}.
     */
    public String formatValue(String value, Language language) {
        return fromStoredValue(value, language);
    }

    /**
     * The text fields with an input mask are the wildcard questions, see {@link #isWildcard()} and
     * {@link #getInputMask(Language)}.
     */
    public boolean isMasked() {
        return isWildcard();
    }

    public boolean isFormattedText() {
        return isWildcard();
    }

    /**
     * Whether the text field takes a German IBAN, see {@link #isIbanDe()}.
     */
    public boolean isIban() {
        return isIbanDe();
    }

    public boolean isIbanRequired() {
        return isIbanDe();
    }

    /**
     * Short text answers are those of the wildcard (text field) questions, see {@link #isWildcard()}.
     */
    public boolean isShortText() {
        return isWildcard();
    }

    /**
     * The comments on a choice question are the texts of its "other" answers, see {@link #hasOther()}.
     */
    public boolean hasComments() {
        return hasOther();
    }

    /**
     * The labels of the "other" answers that the comments belong to, see
     * {@link #getOtherValues(Language)}.
     */
    public List<String> getCommentTypes(Language language) {
        return getOtherValues(language);
    }

    /**
     * Whether the question is asked per lecturer, so that its answers belong to a person, see
     * {@link #isOwnedByLecturer()}.
     */
    public boolean isPersonRelated() {
        return isOwnedByLecturer();
    }

    public boolean isDistributed() {
        return isOwnedByLecturer();
    }

    /**
     * Whether the answers belong to the person of the evaluated model, that is the question is
     * asked per lecturer, see {@link #isOwnedByLecturer()}.
     */
    public boolean isModelDependent() {
        return isOwnedByLecturer();
    }

    /**
     * The help texts of the question are its note labels, see {@link #getNoteLabels()}.
     */
    public Map<Language, String> getHelpText() {
        return getNoteLabels();
    }

    /**
     * The notes of the question per language, see {@link #getNoteTexts()}.
     */
    public Map<Language, String> getNote() {
        return getNoteTexts();
    }

    /**
     * The maximal length (free text) or upper bound, see {@link #getMaxValue()}.
     */
    public Long getLength() {
        return getMaxValue();
    }

    /**
     * The question that this one categorizes, see {@link #getCategorizedQuestion()}.
     */
    public Frage getReferenceQuestion() {
        return getCategorizedQuestion();
    }

    /**
     * The answer shift stored with the categorized question, see {@link #getCategoryIndex()}.
     */
    public Integer getReferenceMode() {
        return getCategoryIndex();
    }

    /**
     * A scaled question laid out horizontally as a polarity profile, see {@link #hasPolarityProfile()}.
     */
    public boolean isHorizontal() {
        return hasPolarityProfile();
    }

    public boolean isOptional() {
        return !isMandatory();
    }

    public boolean isRatingQuestion() {
        return isScaled();
    }

    /**
     * The points of an MC question are its weight multiplier, see {@link #getWeightMult()}.
     */
    public double getPoints() {
        return getWeightMult();
    }

    public void setPoints(int points) {
        setWeightMult(points);
    }

    /**
     * Scoring several answers means multiple selection, see {@link #setMultiSelect(boolean)}.
     */
    public void setScoreEnabled(boolean scoreEnabled) {
        setMultiSelect(scoreEnabled);
    }

    /**
     * K-Prim answers come in pairs of statements scored together, see {@link #isKPrim()}.
     */
    public boolean hasAnswerPairs() {
        return isKPrim();
    }

    /**
     * The block that holds the question, see {@link #getQuestionBlock()}.
     */
    public QuestionBlock3 getParent() {
        return getQuestionBlock();
    }

    /**
     * The point values a free text question may be given, as text, see
     * {@link #getPointsRestriction()}.
     */
    public List<String> getPointRestrictions() {
        List<String> result = new ArrayList<>();
        for (Integer points : getPointsRestriction()) {
            result.add(String.valueOf(points));
        }
        return result;
    }

    /**
     * The canonical answer with the given database number, the inverse of
     * {@link #getOptionIndex(String)}.
     */
    public String getAnswerName(int index) {
        return formatAnswerIndexCanonical(index);
    }

    /**
     * A ranking selects among listed answers like a choice question, see
     * {@link #formatAnswerIndex(int, Language)}.
     */
    public boolean isSelection() {
        return isRanking();
    }

    /**
     * Coded answers (A, B, C ...) need a legend that names each option, see
     * {@link #hasCodedValues(Language)}.
     */
    public boolean needsLegend(Language language) {
        return hasCodedValues(language);
    }

    /**
     * The answer range of a rating (scaled) question, see {@link #getScale()}.
     */
    public AnswerRange getRatingScale() {
        return getScale();
    }

    /**
     * A ranking is evaluated as a matrix: one row per answer, one column per rank, see
     * {@link #isRankingQuestion()}.
     */
    public boolean isMatrixQuestion() {
        return isRankingQuestion();
    }

    /** Same as {@link #isMatrixQuestion()}. */
    public boolean isMatrix() {
        return isMatrixQuestion();
    }

    /**
     * The columns of a ranking's matrix: one per rank that can be given, see
     * {@link #getMaxRankingCount()}.
     */
    public int getColumnCount() {
        return getMaxRankingCount();
    }

    /**
     * The highest value an answer of a ranking can take: the last rank, see
     * {@link #getMaxRankingCount()}.
     */
    public int getMaxAnswerValue() {
        return getMaxRankingCount();
    }

    /**
     * Whether ordinal statistics (median, quartiles, mean) describe the answers: questions with
     * one value per answer out of an ordered set (single choice, number, date, rating, ranking).
     * Free texts, elements without answers and multiple selections have none.
     */
    public boolean hasStatistics() {
        if (isChoiceQuestion()) {
            return !isMultiSelect();
        }
        return isNumberQuestion() || isDateQuestion() || isRatingQuestion() || isMatrixQuestion();
    }

    /**
     * Coded answers (A, B, C ...) are labelled by their numbers instead of their texts, see
     * {@link #hasCodedValues(Language)}.
     */
    public boolean usesNumberedLabels(Language language) {
        return hasCodedValues(language);
    }

    /**
     * The text that a label stands for in the question's attributes, see {@link #getLocalized(String)}.
     */
    public static String resolveLabel(Frage question, String label) {
        return question.getLocalized(label);
    }

    /**
     * A ranking is answered in digit fields: the rank of each answer is written into its number
     * box, see {@link #isRanking()}.
     */
    public boolean isDigitFields() {
        return isRanking();
    }

    /**
     * The names of the elements that the digit fields stand for: the answers in the language, see
     * {@link #getValues(Language)}.
     */
    public List<String> getDisplayNames(Language language) {
        return getValues(language);
    }

    /**
     * The weights of the answers in their order, written as the answers' values, see
     * {@link #getAnswerValues()}.
     */
    public List<Integer> getSelectCounts() {
        return getAnswerValues();
    }

    /**
     * K-Prim answers are stored as +/- pairs per statement, see {@link #getNumberValues(Language)}.
     */
    public boolean isCountEncoded() {
        return isKPrim();
    }

    /**
     * An image question of a vignette keeps its start time as the minimum value, as
     * {@link #createImageWithFiles(String, QuestionBlock3, Integer, Map, Long, Long, Boolean)} does.
     */
    public void setStartTime(Long startTime) {
        setMinValue(startTime);
    }

    /**
     * An image question of a vignette keeps its end time as the maximum value, see
     * {@link #setStartTime(Long)}.
     */
    public void setEndTime(Long endTime) {
        setMaxValue(endTime);
    }

    /**
     * Drops the loaded answers of a deleted question; their rows are gone with it.
     */
    public void detachAnswers() {
        answers.reset();
    }

    /**
     * The answer text that a stored code (-98/-99 or answer number) stands for, see
     * {@link #fromStoredValue(String, Language)}.
     */
    public String getAnswerTextForCode(String code, Language language) {
        return fromStoredValue(code, language);
    }

    /**
     * The canonical answer texts of stored values, see {@link #toInternalCanonical(List)}.
     */
    public List<String> toCurrentAnswers(List<String> values) {
        return toInternalCanonical(values);
    }

    /**
     * Whether the answers are stored as they are given: choice and ranking answers are stored as
     * their numbers and refusals as their codes, see {@link #toDisplayValue(String, Language)}.
     */
    public boolean hasRawAnswers() {
        return !isMcChoice() && !isRanking() && !hasRefuse();
    }

    /**
     * The stored values of the given canonical answer texts, see {@link #toCanonicalDisplay(List)}.
     */
    public List<String> mapAnswers(List<String> answerTexts) {
        return toCanonicalDisplay(answerTexts);
    }

    /**
     * The id by which the question's fields are found on a recognized page, see {@link #getId()}.
     */
    public Integer getAnswerId() {
        return getId();
    }

    /**
     * The id by which the answers of a participation are keyed for the question, see
     * {@link #getId()}.
     */
    public Integer getQuestionNo() {
        return getId();
    }

    /**
     * Whether a participant may give several answers, so that every answer has its own values,
     * see {@link #hasMultiSelect()}.
     */
    public boolean allowsDuplicates() {
        return hasMultiSelect();
    }

    /**
     * The category question whose categories label the values of this question, or null, see
     * {@link #getCategorizedQuestion()}.
     */
    public Frage getValueLabels() {
        return getCategorizedQuestion();
    }

    /**
     * Person codes produce no data column, see {@link #isPersonCode()}.
     */
    public boolean isExcludedFromExport() {
        return isPersonCode();
    }

    /**
     * A ranking links its answers to ranks, see {@link #isRanking()}.
     */
    public boolean isMatching() {
        return isRanking();
    }

    /**
     * The number of ranks to fill, see {@link #getMaxRankingCount()}.
     */
    public int getTargetCount() {
        return getMaxRankingCount();
    }

    /**
     * The number of answers to rank, see {@link #getAnswerCount()}.
     */
    public int getSourceCount() {
        return getAnswerCount();
    }

    /**
     * A copy of the given canonical answers in the question's answer order, see
     * {@link #getAnswerSorting()}.
     */
    public List<String> sortAnswers(List<String> answerTexts) {
        List<String> sorted = new ArrayList<>(answerTexts);
        getAnswerSorting().sort(sorted, Language.CANONICAL_LANGUAGE, null);
        return sorted;
    }

    /**
     * The stored code of an "other" answer, see {@link #toCanonicalDisplayValue(String)}.
     */
    public String getExceptionKey(String answer) {
        return toCanonicalDisplayValue(answer);
    }

    /**
     * A scaled question without labels shows the numbers of its scale, see
     * {@link AnswerRange#hasLabels()}.
     */
    public boolean isNumericScale() {
        return isScaled() && getScale() != null && !getScale().hasLabels();
    }

    /**
     * The short name of a question, see {@link #getDisplayName(Frage)}.
     */
    public static String shortLabel(Frage question) {
        return getDisplayName(question);
    }

    /**
     * The exam part that holds the question, or null, see {@link QuestionBlock3#isExamPart()}.
     */
    public QuestionBlock3 getExamPart() {
        QuestionBlock3 block = this.getQuestionBlock();
        while (block != null) {
            if (block.isExamPart()) {
                return block;
            }
            block = block.getParent();
        }
        return null;
    }

    /**
     * The answers that carry a code plan value, keyed by their code plan index, see
     * {@link #getCodePlan(String)}.
     */
    public Map<Integer, String> getCodeplanAnswers() {
        Map<Integer, String> result = new HashMap<>();
        for (String answer : getAnswers(Language.CANONICAL_LANGUAGE)) {
            if (getCodePlan(answer) != null) {
                result.put(getCodeplanIndex(answer), answer);
            }
        }
        return result;
    }

    public boolean hasCodeplanAnswers() {
        return !getCodeplanAnswers().isEmpty();
    }

    /**
     * Whether the stored values of the question are codes of its code plan answers, see
     * {@link #getMapping()}.
     */
    public boolean isMapped() {
        return hasCodeplanAnswers();
    }

    /**
     * The mapping of the stored codes to the code plan answers, see {@link #getCodeplanAnswers()}.
     */
    public Mapping getMapping() {
        return new Mapping(this, getCodeplanAnswers().keySet());
    }

    /**
     * The text that a stored value stands for in the mapping, or the value itself when the mapping
     * has no entry for it.
     */
    public static String mapValue(String value, Map<String, String> mapping) {
        String mapped = mapping.get(value);
        return (mapped == null) ? value : mapped;
    }

    /**
     * The codes of a question's code plan answers, see {@link #getCodeplanAnswers()}.
     */
    public static final class Mapping {

        private final Frage question;
        private final Set<Integer> codes;

        Mapping(Frage question, Set<Integer> codes) {
            this.question = question;
            this.codes = codes;
        }

        /**
         * Each code, as it is stored, with the text of its answer in the given language.
         */
        public Map<String, String> forLanguage(Language language) {
            Map<String, String> result = new HashMap<>();
            for (Integer code : codes) {
                result.put(code.toString(), question.formatAnswerIndex(code, language));
            }
            return result;
        }
    }

    /**
     * The key of the group whose rows are linked into one questionnaire item (see
     * QuestionnaireModel#pairFollowUps): the id of the group's first question, that is of the
     * first question of a dual scale, or of the question that number questions categorize; null
     * for a question in no group.
     */
    public Integer getGroupKey() {
        if (isDualScale()) {
            return (getDualMarker() == ItemOrder.FIRST) ? getRecordId() : getPrimaryQuestion2().getRecordId();
        }
        if (hasFlag(QuestionMetaKey.HAS_CATEGORY_QUESTIONS)) {
            return getRecordId();
        }
        Frage categorized = (getCategoryIndex() == null) ? null : getCategorizedQuestion();
        return (categorized == null) ? null : categorized.getRecordId();
    }

    /**
     * The group of the question, see {@link #getGroupKey()}.
     */
    public LinkedGroup getGroup() {
        return new LinkedGroup(isDualScale());
    }

    /**
     * Questions whose rows are linked: a dual scale, whose two scales are printed in one row, or a
     * question with the number questions that categorize it, printed one after the other.
     */
    public static final class LinkedGroup {

        private final boolean merged;

        LinkedGroup(boolean merged) {
            this.merged = merged;
        }

        /**
         * Whether the linked rows are printed as one row (the two scales of a dual scale).
         */
        public boolean isMerged() {
            return merged;
        }
    }

    /**
     * Whether an answer or "other" answer has no stored number, so that its number is computed,
     * see {@link #getLocalized(String)}.
     */
    public boolean hasCodeList() {
        for (String answer : getAnswersAndOthers()) {
            if (getCodePlan(answer) == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The numbers of the answers and "other" answers, stored or computed, see
     * {@link #getLocalized(String)}.
     */
    public List<String> getCodeList() {
        List<String> result = new ArrayList<>();
        for (String answer : getAnswersAndOthers()) {
            result.add(getLocalized(answer));
        }
        return result;
    }

    private List<String> getAnswersAndOthers() {
        List<String> result = new ArrayList<>(getAnswers(Language.CANONICAL_LANGUAGE));
        result.addAll(getOtherAnswers(Language.CANONICAL_LANGUAGE));
        return result;
    }

    /**
     * After an edit the points of the question may have changed: its caches and the stored
     * scores are computed anew, see {@link ScoreCache#clearCache()}.
     */
    public void recalculate() {
        clearCaches();
        ScoreCache.clearCache();
    }

    /**
     * The labels and answer numbers follow the current scale and answers, see
     * {@link #getLocalized(String)}.
     */
    public void refreshDerived() {
        clearCaches();
    }

    /**
     * The stored numbers of the answers, which a computed answer number must not take, see
     * {@link #getAttribute(String)}.
     */
    public Map<String, String> getRanges() {
        return getAnswerMap();
    }

    /**
     * The weighting of a mean: the answers' weights in place of their positions, see
     * {@link #getAnswerValues()}.
     */
    public Weighting getWeighting() {
        return new Weighting(getAnswerValues());
    }

    /**
     * Puts the weights of the answers in place of the values that stand for them.
     */
    public static final class Weighting {

        private final List<Integer> weights;

        Weighting(List<Integer> weights) {
            this.weights = weights;
        }

        /**
         * Replaces each value, in the order of the answers, by the weight of its answer; an answer
         * without a weight keeps its value.
         */
        public void apply(List<Integer> values) {
            for (int i = 0; i < values.size() && i < weights.size(); i++) {
                if (weights.get(i) != null) {
                    values.set(i, weights.get(i));
                }
            }
        }
    }
}
