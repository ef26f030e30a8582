/*
 * Models a multiple-choice question: answer rows, alternative answer columns, an optional own-text
 * answer and an explanation, each kept per language, plus maps of hints, notes and scores keyed by
 * the primary-language answer text. One constructor reads all of this from a Frage request.
 * createFrage and writeToFrage write it back through fillQuestionInternal, and on updates
 * fillLanguages replaces values position by position across languages. The setters for answers,
 * alternatives and own text first move hints and scores from the old texts to the new ones and
 * notify dependent QuestionBlock2 blocks, then store the values and call markChanged. markChanged
 * clears the resolved-hint cache and the numbering cache, so resolveHint recomputes its fallback
 * numbers after each recorded change.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * The Multiple Choice Question Domain Object</p>
 */
public class MultipleChoiceQuestion extends AbstractQuestion<MultipleChoiceQuestion> {

    private static final Logger logger = Logger.getLogger(MultipleChoiceQuestion.class.getName());

    /**
     * Answer rows per language. The primary-language list supplies the keys used by scores, hints
     * and notes, and getRowCount returns its size.
     */
    private ItemList answers;

    /**
     * Alternative answers per language, counted as columns by getColumnCount. hasAnswerTexts is
     * true once there is at least one, which controls whether alternative hints, notes and the
     * extra flag reach a request.
     */
    private ItemList alternatives;

    /**
     * The own-text answer per language. Its primary-language text is also a key in hints, and
     * updateText moves that hint when the text changes.
     */
    private Text questionText3;

    /**
     * Explanation per language. The non-request constructors start it from a null text, and
     * fillQuestionInternal copies it into the request for the primary language and for every other
     * language.
     */
    private Text explanation;

    /**
     * answer => hint
     */
    private final Map<String, String> hints;

    /**
     * resolved hints, cleared on every change
     */
    private final Map<String, String> hintCache = new HashMap<>();

    /**
     * answer => note
     */
    private Map<String, String> notes;

    /**
     * answer => score
     */
    private Map<String, Integer> scores;

    /**
     * points of this question
     */
    private int points = 1;

    /**
     * number of columns this question will be laid out in
     */
    private int columns = 1;

    /**
     * the good end of the weights: 1 for high values, 0 for low ones
     */
    private int weightOptimum = 1;

    /**
     * the number of the question
     */
    private int number;

    /**
     * Column mode of the answers, copied to and from the request unchanged and compared in
     * isSameAs.
     */
    private AnswerColumnMode style;

    /**
     * Single or multiple selection. isScoreEnabled asks it whether several answers are allowed,
     * and isMultipleSelection compares it with MULTI.
     */
    private MultiSelectMode rating;

    /**
     * Written to and read from the request on its own, separately from isRandomOrder, which looks
     * only at order.
     */
    private boolean randomized;

    /**
     * for "K-Prim" questions
     */
    private boolean kPrim;

    /**
     * Raw flag. isPrintable returns false regardless of it on a server edition where the online
     * portal feature is allowed.
     */
    private boolean printable;

    /**
     * Written to the request only together with hasAnswerTexts, so it has no effect on a question
     * without alternatives.
     */
    private boolean hasExtra;

    /**
     * text size code; if empty, the block's setting applies
     */
    private String title4 = "";

    /**
     * Stored layout that is passed through to the request. toOptions computes a layout of its own
     * and does not read this field.
     */
    private McQuestionLayout displayOptions;

    private AnswerDisplayMode options;

    private AnswerOrder2 renderer;

    private AnswerOrder order;

    /**
     * Categories owned by this question. duplicate copies each one for the new question, finish
     * deletes them, and fillQuestionInternal applies them after the question when a request is
     * written.
     */
    private List<QuestionCategory> subQuestions = new ArrayList<>();

    /**
     * Predicate bound to this instance, which isHidden asks about either this question or the
     * battery's answer model.
     */
    private CollectionPredicate<MultipleChoiceQuestion> equality = new EqualityCheck(this);

    /**
     * create a new question
     */
    public MultipleChoiceQuestion(String primaryIdentifier, Language language, List<String> answers, Map<String, Integer> scores, List<String> alternatives, String questionText, boolean locked, MultiSelectMode rating, int number, AnswerOrder order) {
        // Scores are copied into a new map, so later putScore calls do not change the caller's
        // map. Hints and notes start empty, the explanation starts empty, and maxAnswers starts at
        // 1.
        super(language, primaryIdentifier, locked);
        this.answers = new ItemList(language, answers);
        this.scores = new HashMap<>(scores);
        this.rating = rating;
        this.alternatives = new ItemList(language, alternatives);
        this.questionText3 = new Text(language, questionText, true);
        this.hints = new HashMap<>();
        this.notes = new HashMap<>();
        this.explanation = new Text(language, (String) null, false);
        this.maxAnswers = 1;
        this.order = order;
        this.number = number;
    }

    /**
     * Passes the template's ItemList and Text objects on as they are, so answers, alternatives and
     * own text stay shared with the template. The target constructor gives only hints, notes and
     * scores new maps. Points, columns, style, layout and the other settings keep their field
     * defaults, and only hasExtra is taken over afterwards.
     */
    public MultipleChoiceQuestion(String name, MultipleChoiceQuestion template) {
        this(template.getLanguage(), new Text(template.getLanguage(), name, false), template.answers, template.hints, template.scores, template.alternatives, template.notes, template.questionText3, template.required, template.rating, template.title, template.description, template.kind, template.number);
        hasExtra = template.hasExtra;
    }

    /**
     * Takes answers, alternatives and questionText as given, without copying them, and copies the
     * hints, notes and scores maps into new HashMaps.
     */
    public MultipleChoiceQuestion(Language language, Text text, ItemList answers, Map<String, String> hints, Map<String, Integer> scores, ItemList alternatives, Map<String, String> notes, Text questionText, boolean locked, MultiSelectMode rating, Text title, Text description, CatalogType padding, int number) {
        super(language, text, locked, title, description, padding);
        this.answers = answers;
        this.hints = new HashMap<>(hints);
        this.notes = new HashMap<>(notes);
        this.scores = new HashMap<>(scores);
        this.rating = rating;
        this.alternatives = alternatives;
        this.questionText3 = questionText;
        this.explanation = new Text(language, (String) null, false);
        this.maxAnswers = 1;
        this.number = number;
    }

    /**
     * create a question from a request
     */
    public MultipleChoiceQuestion(Frage request, Language primaryLanguage, Collection otherLanguage) {
        super(request, primaryLanguage, otherLanguage);

        this.answers = new ItemList(primaryLanguage, new ArrayList());
        this.alternatives = new ItemList(primaryLanguage, new ArrayList());
        this.hints = new HashMap<>();

        String ownText = null;

        // When the request has an own text, its primary-language text is fetched and its hint is
        // stored under it. Otherwise the own text is built from null.
        if (request.hasOwnText()) {
            ownText = request.getOwnText(primaryLanguage);
            hints.put(ownText, request.getHint(ownText));
        }

        questionText3 = new Text(primaryLanguage, ownText, true);
        explanation = new Text(primaryLanguage, request.getExplanation(primaryLanguage), false);

        // The raw Collection is cast per element, so each entry must be a Language or the loop
        // throws ClassCastException.
        for (Language language : (Collection<Language>) otherLanguage) {
            // The loader hands in all catalog languages; the primary one is filled below.
            if (language.equals(primaryLanguage)) continue;
            answers.setIn(language, request.getAnswers(language));
            questionText3.set(language, request.getOwnText(language));
            alternatives.setIn(language, request.getAlternatives(language));
            explanation.set(language, request.getExplanation(language));
        }

        scores = new HashMap<>();
        kPrim = request.isKPrim();

        // A K-Prim request stores each statement twice, as a '+' entry followed by a '-' entry
        // (see putKPrimLists). Only the entry at each even index is read. Its first character is
        // stripped to give the statement, and the score comes from the full '+' value. Example:
        // [+A, -A, +B, -B] gives answers A and B with the scores of +A and +B. A list of odd
        // length cannot be split into pairs and is rejected.
        List<String> answersData = request.getAnswers(primaryLanguage);
        if (kPrim) {
            int size = answersData.size();
            if (size % 2 == 1) {
                throw new IllegalArgumentException("K-Prim answers list is inconsistent.");
            }
            for (int i = 0; i < size; i = i + 2) {
                String plusanswer = answersData.get(i);
                String answer = plusanswer.substring(1);
                this.answers.add(answer);
                String hint = request.getHint(answer);
                // Only a hint that is present is stored in the K-Prim branch, while the branch
                // below stores the looked-up hint even when it is null.
                if (hint != null) {
                    this.hints.put(answer, hint);
                }
                this.scores.put(answer, request.getScore(plusanswer));
            }
        } else {
            for (String answer : answersData) {
                this.answers.add(answer);
                String hint = request.getHint(answer);
                this.hints.put(answer, hint);
                this.scores.put(answer, request.getScore(answer));
            }
        }

        // Alternatives get hints like answers do, but no scores.
        for (String alternative : request.getAlternatives(primaryLanguage)) {
            this.alternatives.add(alternative);

            String hint = request.getHint(alternative);
            this.hints.put(alternative, hint);
        }

        // The remaining settings are copied one to one from the request, and none of them calls
        // markChanged because fields are assigned directly.
        style = request.getStyle();

        notes = request.getNotes();
        rating = request.getRating();
        // The value from getPoints is narrowed with an int cast before it is stored.
        this.points = (int) request.getPoints();
        this.columns = request.getColumns();
        this.weightOptimum = request.getWeightOptimum();
        this.displayOptions = request.getDisplayOptions();
        this.renderer = request.getRenderer();
        this.options = request.getOptions();
        this.title4 = request.getTitle();
        this.printable = request.isPrintable();
        this.order = request.getAnswerSorting();
        this.randomized = request.isRandomized();
        // The extra flag is true whenever the request carries any extra value at all.
        this.hasExtra = request.getExtra() != null;
        this.number = request.getNumber();
    }

    /**
     * Prefixes the display text with the parent battery's primary text, or with its secondary text
     * when the primary one is empty, followed by a space. For example, primary text "Rate:" and
     * display text "Price" give "Rate: Price". Outside a battery the plain display text is
     * returned. Unlike hasParent, this method does not check getBlock for null.
     */
    public String getDisplayText2() {
        if (!getBlock().isAttachedToBlock()) {
            return getDisplayText();
        }
        Overlay parent = getBlock().getBattery();
        String prefix = "";
        String ptext = parent.getPrimaryText();
        if (!Stuff.isEmpty(ptext)) {
            prefix = ptext + " ";
        } else {
            String stext = parent.getSecondaryText();
            if (!Stuff.isEmpty(stext)) {
                prefix = stext + " ";
            }
        }
        return prefix + getDisplayText();
    }

    /** Complete once it has a question text and at least one answer. */
    @Override
    public boolean isComplete() {
        return !Stuff.isBlank(getQuestionText(), true) && getRowCount() > 0;
    }

    @Override
    public AnswerRangeType getAnswerRangeType() {
        return AnswerRangeType.MCHOICE;
    }

    /**
     * Builds an independent copy. The three maps are new, and answers, alternatives, own text,
     * title and description are copied. The name comes from Stuff.copyText applied to namePattern
     * and the current primary text. The copy is attached to the block before its settings are set,
     * and each sub-question is copied for the new question.
     */
    public MultipleChoiceQuestion duplicate(String namePattern, QuestionBlock<?> block) {
        Map<String, String> hints = new HashMap<>(this.hints);
        Map<String, String> notes = new HashMap<>(this.notes);
        String text2 = Stuff.copyText(namePattern, getTextFor(getLanguage()), 30000);
        Map<String, Integer> scores = new HashMap<>(this.scores);
        MultipleChoiceQuestion result = new MultipleChoiceQuestion(getLanguage(), new Text(getLanguage(), text2, false), answers.copy(), hints, scores, alternatives.copy(), notes, questionText3.copy(), this.isRequired(), rating, title.copy(), description.copy(), kind, number);
        result.attachTo(block);
        result.setColumns(this.columns);
        result.setPoints(this.points);
        result.setWeightOptimum(this.weightOptimum);
        result.setKPrim(kPrim);
        result.setDisplayOptions(this.displayOptions);
        result.setOptions(this.options);
        result.setStyle(this.style);
        // order, explanation and hasExtra are assigned directly rather than through setters, so
        // they trigger no markChanged of their own.
        result.order = order;
        result.setRenderer(this.renderer);
        result.setTitle2(this.title4);
        result.setPrintable(this.printable);
        result.setRandomized(this.randomized);
        result.explanation = explanation.copy();
        // copyFrom runs after all the settings above and is handed this question as its source.
        result.copyFrom(this);
        result.hasExtra = hasExtra;
        for (QuestionCategory subQuestion: subQuestions) {
            result.subQuestions.add(subQuestion.copyFor(result));
        }
        return result;
    }

    /**
     * delegates the language refresh to the answers
     */
    @Override
    public void updateLanguage(Language targetLanguage) {
        super.updateLanguage(targetLanguage);
        answers.refreshLanguage(targetLanguage);
        alternatives.refreshLanguage(targetLanguage);
        questionText3.refreshLanguage(targetLanguage);
        explanation.refreshLanguage(targetLanguage);
    }

    /**
     * zero spacing if the parent lays its questions out in columns
     */
    @Override
    public CatalogType getSpacing() {
        if (hasParent() && getParentSettings().getLayout() == ColumnLayout.QUESTIONS_IN_COLUMNS) {
            return CatalogType.NO_SPACE;
        } else {
            return super.getSpacing();
        }
    }

    /**
     * True if am answer has content in the indicated language
     */
    @Override
    public boolean hasContentIn(Language language) {
        if (super.hasContentIn(language)) {
            return true;
        }
        return answers.hasContentIn(language)
                || alternatives.hasContentIn(language)
                || questionText3.hasContentIn(language)
                || explanation.hasContentIn(language);
    }

    /**
     * True if the texts of the question lack their translation into the indicated language: an
     * answer, an alternative, the own text or the explanation.
     */
    public boolean isMissingIn(Language language) {
        return answers.hasMissingItems(language)
                || alternatives.hasMissingItems(language)
                || questionText3.isMissing(language)
                || explanation.isMissing(language);
    }

    /**
     * True if the question has no language besides its primary one.
     */
    public boolean isSingleLanguage() {
        return getOtherLanguages().isEmpty();
    }

    @Override
    public String getTypeName() {
        return "mc";
    }

    /**
     * Signals a change whenever the value actually differs.
     */
    public void setTitle2(@NotNull String titleString) {
        setTitle(titleString, true);
    }

    /**
     * An equal value changes nothing. With propagate false the field changes without markChanged,
     * so the hint and numbering caches are not cleared.
     */
    public void setTitle(@NotNull String titleString, boolean propagate) {
        if (!title4.equals(titleString)) {
            this.title4 = titleString;
            if (propagate) markChanged();
        }
    }

    @NotNull
    public String getTitle4() {
        return title4;
    }

    public void setStyle(AnswerColumnMode style) {
        this.style = style;
        markChanged();
    }

    public AnswerColumnMode getStyle() {
        return this.style;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
        markChanged();
    }

    public int getWeightOptimum() {
        return weightOptimum;
    }

    public void setWeightOptimum(int weightOptimum) {
        this.weightOptimum = weightOptimum;
        markChanged();
    }

    @Override
    public int getRowCount() {
        return answers.size();
    }

    @Override
    public int getColumnCount() {
        // A null alternatives list, which the constructor taking an ItemList accepts as given,
        // counts as no columns.
        return alternatives == null ? 0 : alternatives.size();
    }

    public boolean hasAnswerTexts() {
        return getColumnCount() > 0;
    }

    public boolean hasExtra() {
        return hasExtra;
    }

    public void setHasExtra(boolean hasExtra) {
        this.hasExtra = hasExtra;
        markChanged();
    }

    /**
     * @return answers
     */
    @Override
    public List<String> getValuesFor(Language language) {
        return answers.getIn(language);
    }

    /**
     * @param index Der gewünschte Index
     * @return String an Index
     */
    public String getAnswerText(int index) {
        return getAnswerText(getLanguage(), index);
    }

    public String getAnswerText(Language language, int index) {
        return answers.get(language, index);
    }

    /**
     * @param answers the answers to set
     */
    public void setAnswers(List<String> answers) {
        // updateAnswers must run before setValues, because it reads the old values to move scores
        // and hints to the new names.
        updateAnswers(answers);
        this.answers.setValues(answers);
        markChanged();
    }

    /**
     * Compares the old and new primary answer lists. When they have the same size and some old
     * text is missing from the new list, the two lists are paired by index. Each pair that differs
     * under collation moves its score and hint to the new text and renames the value in dependent
     * blocks. When the new list is shorter, the dropped texts lose their entries. A longer list
     * changes no keys. Dependents are notified in every case.
     */
    private void updateAnswers(List<String> answers) {
        List<String> oldAnswers = new ArrayList<>(this.answers.getValues());
        if (oldAnswers.size() == answers.size()) {
            // A pure reorder such as [A, B] to [B, A] passes containsAll and keeps every key.
            // Pairing by index would instead move A's score onto B.
            if (!answers.containsAll(oldAnswers)) {
                for (int i = 0; i < oldAnswers.size(); ++i) {
                    String oldName = oldAnswers.get(i);
                    String newName = answers.get(i);
                    if (!Messages.equalsCollated(oldName, newName)) {
                        // Example: old [A, B, C] and new [A, X, C]. Only the pair B/X differs, so
                        // B's score and hint are moved to X, and A and C are left untouched.
                        Integer oldScore = scores.remove(oldName);
                        if (oldScore != null) scores.put(newName, oldScore);
                        String oldHint = hints.remove(oldName);
                        if (oldHint != null) hints.put(newName, oldHint);
                        QuestionBlock2.renameValue(this, oldName, newName);
                    }
                }
            }
        } else if (oldAnswers.size() > answers.size()) {
            // removeAll leaves exactly the dropped texts. For old [A, B, C] and new [A, C] it
            // leaves [B], whose score and hint are then deleted.
            oldAnswers.removeAll(answers);
            for (String answer : oldAnswers) {
                scores.remove(answer);
                hints.remove(answer);
            }
            QuestionBlock2.removeValues(this, oldAnswers);
        }
        notifyListeners();
    }

    /**
     * @param alternatives the alternateAnswers to set
     */
    public void setAlternatives(List<String> alternatives) {
        // The update step must run before setValues, because it reads the old alternatives.
        updateAlternatives(alternatives);
        this.alternatives.setValues(alternatives);
        markChanged();
    }

    /**
     * Uses the same matching as updateAnswers, but alternatives carry only hints and no scores, so
     * only hints are moved or removed.
     */
    private void updateAlternatives(List<String> alternatives) {
        List<String> oldAlternatives = new ArrayList<>(this.alternatives.getValues());
        if (oldAlternatives.size() == alternatives.size()) {
            if (!alternatives.containsAll(oldAlternatives)) {
                for (int i = 0; i < oldAlternatives.size(); ++i) {
                    String oldName = oldAlternatives.get(i);
                    String newName = alternatives.get(i);
                    if (!Messages.equalsCollated(oldName, newName)) {
                        String oldHint = hints.remove(oldName);
                        if (oldHint != null) hints.put(newName, oldHint);
                        QuestionBlock2.renameValue(this, oldName, newName);
                    }
                }
            }
        } else if (oldAlternatives.size() > alternatives.size()) {
            oldAlternatives.removeAll(alternatives);
            for (String alternative : oldAlternatives) {
                hints.remove(alternative);
            }
            QuestionBlock2.removeValues(this, oldAlternatives);
        }
        notifyListeners();
    }

    /**
     * Calls onChanged on each block that QuestionBlock2.dependentsOf returns for this question.
     */
    private void notifyListeners() {
        for (QuestionBlock2 listener : QuestionBlock2.dependentsOf(this)) {
            listener.onChanged();
        }
    }

    /**
     * Acts only when answered differs from whether some answer currently has a positive score.
     * propagateTo(survey) runs only when no score is positive. In both directions the survey is
     * reindexed and marked changed. getSurvey must not return null when the method acts.
     */
    public void setAnswered(boolean answered) {
        boolean hasScore = hasAnyScore();
        if (answered != hasScore) {
            Survey survey = getSurvey();
            if (!hasScore) {
                propagateTo(survey);
            }
            // The fixed groups count the evaluable questions, which the question joins or leaves.
            survey.reindex();
            survey.markChanged();
        }
    }

    @Override
    public boolean isVisibleFor(int flag) {
        // When bit 8 is set in flag, a question without any positive score is visible without
        // asking the superclass.
        if (((flag & 8) != 0) && !hasAnyScore()) {
            return true;
        }
        return super.isVisibleFor(flag);
    }

    /**
     * hasScore is read before the map is replaced, and setAnswered then compares it with the new
     * state. Example: old {A:1} and new {A:0}. hasScore is true, the new state is false, and so
     * propagateTo, reindex and markChanged run. Going from all zero to {A:1} only reindexes.
     */
    public void setAnswerScores(HashMap<String, Integer> scores) {
        boolean hasScore = hasAnyScore();
        this.scores = new HashMap<>(scores);
        setAnswered(hasScore);
        markChanged();
    }

    public boolean hasNeutral() {
        // True when any value in the scores map equals the NEUTRAL code.
        return scores.values().contains(AnswerState.NEUTRAL.getCode());
    }

    public boolean isKPrim() {
        return kPrim;
    }

    public void setKPrim(boolean kPrim) {
        this.kPrim = kPrim;
        markChanged();
    }

    /**
     * Whether the neutral marking of answers is off for this question: a K-Prim question judges
     * each statement only as right or wrong.
     */
    public boolean isMarkingDisabled() {
        return kPrim;
    }

    public boolean isPrintable() {
        // On a server edition with the online portal feature allowed, false is returned and the
        // stored flag is ignored.
        if (Initializer.isServerEdition()
                && Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
            return false;
        } else {
            return printable;
        }
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
        markChanged();
    }

    public boolean isScoreEnabled() {
        // Depends only on the rating. Wherever a request is written, K-Prim turns scoring on
        // separately through "|| kPrim".
        return getRating().allowsMultiple();
    }

    /**
     * The counterpart of {@link #isScoreEnabled()}: multiple answers or a single answer.
     */
    public void setScoreEnabled(boolean scoreEnabled) {
        setRating(scoreEnabled ? MultiSelectMode.MULTI : MultiSelectMode.SINGLE);
    }

    public MultiSelectMode getRating() {
        return rating;
    }

    public void setRating(MultiSelectMode rating) {
        this.rating = rating;
        markChanged();
    }

    public Integer getScore(String value) {
        // An answer without an entry gets Frage.DEFAULT_ID, so callers such as hasAnyScore,
        // createFrage and putKPrimLists never receive null.
        Integer score = scores.get(value);
        if (score == null) {
            score = Frage.DEFAULT_ID;
        }
        return score;
    }

    /**
     * Returns the live map, so changes made through it bypass markChanged.
     */
    public Map<String, Integer> getScores() {
        return scores;
    }

    public void putScore(String value, Integer score) {
        scores.put(value, score);
        markChanged();
    }

    public void setPoints(int points) {
        this.points = points;
        markChanged();
    }

    public int getPoints() {
        return points;
    }

    /**
     * Sets the score the question is rated with, which is kept as its maximum answers value.
     */
    public void setScore(int score) {
        setMaxAnswers(score);
    }

    public QuestionBlock<?> getQuestionBlock() {
        return getBlock();
    }

    /**
     * Sets all scores to 0
     */
    public void resetScores() {
        // markChanged runs once for each entry that actually changes; if all scores are already 0,
        // no change is signalled.
        for (Map.Entry<String, Integer> entry : scores.entrySet()) {
            if (entry.getValue() != 0) {
                entry.setValue(0);
                markChanged();
            }
        }
    }

    /**
     * Compares object equality, false if different classes<br>
     */
    @Override
    public boolean isSameAs(Object obj, boolean includingDelimiterId) {
        // Compares the superclass state first, then the settings, texts, maps and sub-questions
        // field by field. number, weightOptimum, order, renderer and randomized are not compared,
        // so two questions that differ only in those fields count as the same.
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!super.isSameAs(obj, includingDelimiterId)) {
            return false;
        }
        MultipleChoiceQuestion that = (MultipleChoiceQuestion) obj;
        if (this.points != that.points) {
            return false;
        }
        if (this.columns != that.columns) {
            return false;
        }
        if (this.rating != that.rating) {
            return false;
        }
        if (this.kPrim != that.kPrim) {
            return false;
        }
        if (this.style != that.style) {
            return false;
        }
        if (this.printable != that.printable) {
            return false;
        }
        if (!Objects.equals(this.answers, that.answers)) {
            return false;
        }
        // questionText3 and explanation are dereferenced directly, so both must be non-null here.
        // The other reference fields go through Objects.equals, which accepts null on either side.
        if (!this.questionText3.equals(that.questionText3)) {
            return false;
        }
        if (!Objects.equals(this.alternatives, that.alternatives)) {
            return false;
        }
        if (!this.explanation.equals(that.explanation)) {
            return false;
        }
        if (!Objects.equals(this.displayOptions, that.displayOptions)) {
            return false;
        }
        if (!Objects.equals(this.options, that.options)) {
            return false;
        }
        if (!Objects.equals(this.scores, that.scores)) {
            return false;
        }
        if (!Objects.equals(this.hints, that.hints)) {
            return false;
        }
        if (!Objects.equals(this.notes, that.notes)) {
            return false;
        }
        if (!this.title4.equals(that.title4)) {
            return false;
        }
        if (this.hasExtra != that.hasExtra) {
            return false;
        }
        if (!this.subQuestions.equals(that.subQuestions)) {
            return false;
        }
        return true;
    }

    @Override
    public Frage createFrage(QuestionBlock3 block, int positionOnSurvey) {
        // Builds a new request. The canonical answer list holds the answers as they are, or for
        // K-Prim a '+' and '-' pair per statement with scores s and 1 - s. For example, answer A
        // with score 1 gives the values [+A, -A] and the scores [1, 0].
        final Language language = getLanguage();
        final List<String> baseAnswers = answers.getIn(language);
        final List<String> queryValues = new ArrayList<>(baseAnswers.size());
        final Vector<Integer> scores = new Vector<>();
        if (!kPrim) {
            for (String ca : baseAnswers) {
                queryValues.add(ca);
                scores.add(getScore(ca));
            }
        } else {
            // K-Prim is written only for a question with no other languages. Any other language
            // throws IllegalStateException before anything is built.
            if (!getOtherLanguages().isEmpty()) {
                throw new IllegalStateException("KPrim und mehrsprachig geht nicht");
            }
            for (String ca : baseAnswers) {
                queryValues.add("+" + ca);
                queryValues.add("-" + ca);

                scores.add(getScore(ca));
                scores.add(1 - getScore(ca));
            }
        }
        // K-Prim turns scoring on even when the rating allows only a single answer.
        boolean scoreEnabled = isScoreEnabled() || kPrim;

        List<Language> otherLanguages = getOtherLanguages();
        // Question texts are keyed by CANONICAL_LANGUAGE for the primary language and by their own
        // language for the others, with room for all of them.
        Map<Language, StringTriple> languages = new HashMap<>(otherLanguages.size() + 1);
        languages.put(Language.CANONICAL_LANGUAGE, new StringTriple(getTextFor(language)));
        for (Language ol: otherLanguages) {
            languages.put(ol, new StringTriple(getTextFor(ol)));
        }

        Map<Language, String> openLists = null;
        // The own text is passed only when some language has it. Otherwise openLists stays null.
        if (questionText3.hasAny()) {
            openLists = questionText3.toLanguageMap(otherLanguages);
        }

        List<String> baseAlternatives = alternatives.getIn(language);
        List<String> baseAlternativeValues = new ArrayList<>(baseAnswers.size());
        baseAlternativeValues.addAll(baseAlternatives);

        // The canonical entry is replaced by queryValues, so the K-Prim '+'/'-' values and their
        // order reach the request and line up index by index with scores.
        Map<Language, List<String>> allLangugages = answers.toLanguageMap(otherLanguages, true);
        allLangugages.put(Language.CANONICAL_LANGUAGE, queryValues);
        Map<Language, List<String>> allAlternatives = alternatives.toLanguageMap(otherLanguages, true);
        allAlternatives.put(Language.CANONICAL_LANGUAGE, baseAlternativeValues);

        // buildMultipleChoice already receives the lists. fillQuestionInternal then adds hints,
        // settings and sub-questions with optional false, which skips fillLanguages.
        Frage newRequest = Frage.buildMultipleChoice(languages, getMaxAnswers(), block, positionOnSurvey, isLocked(), isRequired(), scoreEnabled, allLangugages, scores, openLists, allAlternatives);
        fillQuestionInternal(block, newRequest, positionOnSurvey, false);
        return newRequest;
    }

    @Override
    public int writeToFrage(QuestionBlock3 block, Frage frage, int position) {
        // optional true makes fillQuestionInternal also rewrite the language lists of the existing
        // request through fillLanguages.
        return fillQuestionInternal(block, frage, position, true);
    }

    /**
     * also deletes the sub questions
     */
    @Override
    public void finish() {
        super.finish();
        for (QuestionCategory subQuestion: subQuestions) {
            subQuestion.deleteQuestion();
        }
    }

    /**
     * Insert values into a request that represents this question.
     */
    private int fillQuestionInternal(QuestionBlock3 block, Frage request, int positionOnSurvey, boolean optional) {
        // size starts as the count returned by the superclass write. It grows by one for each
        // sub-question that apply reports as written, and the final value is returned.
        int size = super.writeToFrage(block, request, positionOnSurvey);
        // Only a writable question copies its own data into the request. Sub-questions are applied
        // either way, with isWritable passed on to them.
        if (isWritable()) {
            Language primaryLanguage = getLanguage();
            List<Language> otherLanguage = getOtherLanguages();
            final List<String> baseAnswerValues = answers.getIn(primaryLanguage);
            final List<String> baseAlternativeValues = alternatives.getIn(primaryLanguage);

            if (optional) fillLanguages(request, primaryLanguage, otherLanguage, baseAnswerValues, baseAlternativeValues);

            // Hints are written for each answer, for the own text and, when there are
            // alternatives, for each alternative. Notes are written only when alternatives exist.
            for (String value: baseAnswerValues) {
                request.setHint(value, getHint(value));
            }

            if (hasOwnText()) {
                String ownText = getOwnText();
                request.setHint(ownText, getHint(ownText));
            }
            if (hasAnswerTexts()) {
                for (String value: baseAlternativeValues) {
                    request.setHint(value, getHint(value));
                }
                request.setNotes(notes);
            }

            request.setStyle(style);
            // The extra flag reaches the request only when there are alternatives. hasExtra alone
            // is not enough.
            request.setHasExtra(hasAnswerTexts() && hasExtra);
            request.setScoreEnabled(isScoreEnabled() || kPrim);
            request.setRating(rating);
            request.setNumber(number);
            request.setPoints(points);
            request.setColumns(columns);
            request.setWeightOptimum(weightOptimum);
            request.setDisplayOptions(displayOptions);
            request.setOptions(options);
            request.setKPrim(kPrim);
            request.setTitle(title4);
            request.setAnswerSorting(order);
            request.setRenderer(renderer);
            request.setPrintable(printable);
            request.setRandomized(randomized);

            request.setExplanation(primaryLanguage, explanation.get(primaryLanguage));
            for (Language otherLangug: otherLanguage) {
                request.setExplanation(otherLangug, explanation.get(otherLangug));
            }
        }
        boolean hasSubquestions = false;
        for (QuestionCategory subQuestion: subQuestions) {
            // Each sub-question gets the position after the question and after the sub-questions
            // placed so far. With positionOnSurvey 10 and size 1, the first gets 12 and, if
            // applied, the next gets 13.
            if (subQuestion.apply(positionOnSurvey + size + 1, block, request, isWritable())) {
                hasSubquestions = true;
            size++;
            }
        }
        // After writing, a writable question marks changed each visible context of its survey that
        // applies to it. A question without a survey skips this step.
        if (isWritable()) {
            request.setHasSubQuestions(hasSubquestions);
            Survey survey = getSurvey();
            if (survey != null) {
                for (Context2 context: survey.getContexts()) {
                    if (!context.isHidden() && context.appliesTo(this)) {
                        context.markChanged();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Rebuilds the language lists of an existing request. answerLists holds each language's
     * answers, or '+'/'-' pairs for K-Prim. answerLists2 holds the alternatives, and scores is
     * filled for the canonical list only. A single-language question replaces the lists whole.
     * Otherwise values are replaced one by one through replaceValue at matching positions, and
     * lists longer than before are then set in full.
     */
    private void fillLanguages(Frage request, Language primaryLanguage, List<Language> otherLanguage, List<String> baseAnswerValues, List<String> baseAlternativeValues) {
        Map<Language, List<String>> answerLists = new HashMap<>();
        List<Integer> scores = new ArrayList<>(baseAnswerValues.size());

        // Plain answer texts of the other languages, looked up per language and turned into
        // request lists below.
        Map<Language, List<String>> openLists = answers.toLanguageMap(otherLanguage, false);

        if (kPrim) {
            // Only the canonical call collects scores (logicIn true), so scores matches the
            // canonical list: two entries per statement for K-Prim and one per answer otherwise.
            putKPrimLists(baseAnswerValues, Language.CANONICAL_LANGUAGE, answerLists, true, scores);

            for (Language ol: otherLanguage) {
                putKPrimLists(openLists.get(ol), ol, answerLists, false, scores);
            }
        } else {
            putAnswerLists(baseAnswerValues, Language.CANONICAL_LANGUAGE, answerLists, true, scores);

            for (Language ol: otherLanguage) {
                putAnswerLists(openLists.get(ol), ol, answerLists, false, scores);
            }
        }

        Map<Language, List<String>> answerLists2 = new HashMap<>();
        Map<Language, List<String>> openListsExtra = alternatives.toLanguageMap(otherLanguage, false);
        putList(baseAlternativeValues, Language.CANONICAL_LANGUAGE, answerLists2);
        for (Language ol: otherLanguage) {
            putList(openListsExtra.get(ol), ol, answerLists2);
        }

        if (!isSingleLanguage()) {
            Map<Language, List<String>> oldAnswerLists = new HashMap<>();
            // The request's current lists are read before any replacement, so each position can be
            // paired with the value it had before.
            oldAnswerLists.put(Language.CANONICAL_LANGUAGE, request.getAnswers(Language.CANONICAL_LANGUAGE));
            for (Language ol: otherLanguage) {
                oldAnswerLists.put(ol, request.getAnswers(ol));
            }

            List<String> answerValues = answerLists.get(Language.CANONICAL_LANGUAGE);
            List<String> lastAnswers = oldAnswerLists.get(Language.CANONICAL_LANGUAGE);

            // Values are matched by position: the i-th new canonical answer replaces the i-th
            // answer currently in the request, and its score is taken from the same index. New
            // values beyond the old list's length are added by setting the full lists afterwards.
            for (int i = 0; i < answerValues.size() && i < lastAnswers.size(); i++) {
                String value = answerValues.get(i);
                request.replaceValue(primaryLanguage, lastAnswers.get(i), value);
                request.setScore(value, scores.get(i));
                for (Language ol: otherLanguage) {
                    // A language with missing translations is skipped here, and the loop at the
                    // end sets it in full instead.
                    if (!isMissingIn(ol)) {
                        String lastAnswer = oldAnswerLists.get(ol).get(i);
                        String newAnswer = answerLists.get(ol).get(i);
                        request.replaceValue(ol, lastAnswer, newAnswer);
                    }
                }
            }

            // Example: two old values and three new ones. Positions 0 and 1 were replaced above,
            // and then all three lists are set together with the full scores list.
            if (answerValues.size() > lastAnswers.size()) {
                // The canonical list goes in as the first argument, so it is removed from the
                // copied map that carries the other languages.
                Map<Language, List<String>> otherAnswerLists = new HashMap<>(answerLists);
                otherAnswerLists.remove(Language.CANONICAL_LANGUAGE);
                request.setAnswerLists(answerValues, otherAnswerLists, scores);
            }

            Map<Language, List<String>> oldAnswerLists2 = new HashMap<>();
            oldAnswerLists2.put(Language.CANONICAL_LANGUAGE, request.getAlternatives(Language.CANONICAL_LANGUAGE));
            for (Language ol: otherLanguage) {
                oldAnswerLists2.put(ol, request.getAlternatives(ol));
            }

            List<String> alternativeValues = answerLists2.get(Language.CANONICAL_LANGUAGE);
            List<String> alternativeAnswers = oldAnswerLists2.get(Language.CANONICAL_LANGUAGE);

            // Alternatives get the same positional replacement as answers, but without scores.
            for (int i = 0; i < alternativeValues.size() && i < alternativeAnswers.size(); i++) {
                String value = alternativeValues.get(i);
                request.replaceValue(primaryLanguage, alternativeAnswers.get(i), value);
                for (Language ol: otherLanguage) {
                    if (!isMissingIn(ol)) {
                        String lastAnswer = oldAnswerLists2.get(ol).get(i);
                        String newAnswer = answerLists2.get(ol).get(i);
                        request.replaceValue(ol, lastAnswer, newAnswer);
                    }
                }
            }



            if (alternativeValues.size() > alternativeAnswers.size()) {
                Map<Language, List<String>> otherAlternativeLists = new HashMap<>(answerLists2);
                otherAlternativeLists.remove(Language.CANONICAL_LANGUAGE);
                request.setAlternativeLists(alternativeValues, otherAlternativeLists);
            }

            // The own text is replaced from the request's current value to the new one. For each
            // other language it is either replaced the same way or, when translations are missing,
            // set together with that language's answers and alternatives.
            request.replaceValue(primaryLanguage, request.getOwnText(primaryLanguage), questionText3.get(primaryLanguage));
            for (Language ol: otherLanguage) {
                if (isMissingIn(ol)) {
                    request.setAnswersFor(ol, answerLists.get(ol), otherLanguage);
                    request.setAlternativesFor(ol, answerLists2.get(ol), otherLanguage);
                    request.setOwnTextFor(ol, questionText3.get(ol), otherLanguage);
                } else {
                    request.replaceValue(ol, request.getOwnText(ol), questionText3.get(ol));
                }
            }
        } else {
            // Here there are no other languages, so remove takes out the canonical lists and
            // leaves maps without entries to pass as the other languages.
            request.setAnswerLists(answerLists.remove(Language.CANONICAL_LANGUAGE), answerLists, scores);
            request.setAlternativeLists(answerLists2.remove(Language.CANONICAL_LANGUAGE), answerLists2);
            request.setOwnTexts(questionText3.toLanguageMap(otherLanguage));
        }
    }

    /**
     * Stores a new list copied from source under language. Scores are appended only when logicIn
     * is true, one per answer.
     */
    private void putAnswerLists(List<String> source, Language language, Map<Language, List<String>> additionalLanguages, boolean logicIn, List<Integer> scores) {
        ArrayList<String> answers = new ArrayList<>(source.size());
        additionalLanguages.put(language, answers);
        for (String answer: source) {
            answers.add(answer);
            if (logicIn) scores.add(getScore(answer));
        }
    }

    private void putList(List<String> source, Language language, Map<Language, List<String>> additionalLanguages) {
        // The copy keeps the request map independent of the ItemList's own list.
        List<String> additionalList = new ArrayList<>(source);
        additionalLanguages.put(language, additionalList);
    }

    /**
     * Each statement becomes '+text' followed by '-text'. When logicIn is true the scores s and 1
     * - s are appended, so [A] with score 0 gives [+A, -A] and the scores [0, 1].
     */
    private void putKPrimLists(List<String> base, Language language, Map<Language, List<String>> additionalLanguages, boolean logicIn, List<Integer> scores) {
        ArrayList<String> answers = new ArrayList<>(base.size());
        additionalLanguages.put(language, answers);
        for (String answer: base) {
            answers.add("+" + answer);
            if (logicIn) scores.add(getScore(answer));
            answers.add("-" + answer);
            if (logicIn) scores.add(1 - getScore(answer));
        }
    }

    @Override
    public boolean isLinked() {
        // Linked only when the question is not locked and some answer has a positive score.
        return !locked && hasAnyScore();
    }

    public boolean hasAnyScore() {
        // Scans getValues(). Scores stored under other keys do not count, and a value without an
        // entry is scored with Frage.DEFAULT_ID.
        for (String value: getValues()) {
            if (getScore(value) > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public QuestionType2 getType() {
        return QuestionType2.MCHOICE;
    }

    @Override
    public MultipleChoiceQuestion getPageInfo() {
        return this;
    }

    @Override
    public boolean isHidden() {
        // In a battery, returns false unless this question equals the battery's answer model, and
        // otherwise asks the equality predicate about that model. Outside a battery it asks the
        // predicate about this question itself.
        QuestionBlock<?> block = getBlock();
        if (hasParent()) {
            MultipleChoiceQuestion parentQuestion =block.getBattery().getAnswerModel();
            if (!equals(parentQuestion)) {
                return false;
            }
            return equality.matches(parentQuestion);
        } else {
            return equality.matches(this);
        }
    }

    public boolean hasParent() {
        // True only when the question has a block and that block is attached to a block, which is
        // what getParentSettings, getSpacing and isHidden test.
        return getBlock() != null && getBlock().isAttachedToBlock();
    }

    public Overlay getParentSettings() {
        // Outside a battery there are no parent settings, and null is returned.
        if (!hasParent()) {
            return null;
        }
        return getBlock().getBattery();
    }

    public boolean hasOwnText() {
        // A blank own text counts as none.
        return !Stuff.isBlank(getOwnText(), true);
    }

    /** The answers a filter on this question can select: values, alternatives and own text. */
    public List<String> getSourceValues() {
        return getAllAnswers();
    }

    /** The answers in the primary language, see {@link #getValues()}. */
    public List<String> getAnswers() {
        return getValues();
    }

    /** The "other" answer: the own text of the question. */
    public String getOtherAnswer() {
        return getOwnText();
    }

    /** The sub-questions (categories) of the question. */
    public List<QuestionCategory> getCategories() {
        return getSubQuestions();
    }

    /** The block that editors notify after a change of this question: its parent. */
    public QuestionBlock<?> getBoundValue() {
        return getParent();
    }

    /** The block that the editors' finishSave notifies, see {@link #getBoundValue()}. */
    public QuestionBlock<?> getState() {
        return getBoundValue();
    }

    public boolean isMandatory() {
        return isRequired();
    }

    /** True when several answers may be selected. */
    public boolean isMultipleSelection() {
        return getRating() == MultiSelectMode.MULTI;
    }

    public Language getPrimaryLanguage() {
        return getLanguage();
    }

    /** Sets the question text in the primary language. */
    public void setQuestionText(String text) {
        setText(text);
    }

    /** Removes the question from its block; a battery drops the rows it no longer has. */
    public void markDeleted() {
        remove();
    }

    /** The answer labels in the primary language. */
    public List<String> getLabels() {
        return getValues();
    }

    /** The refusal answer: the own text of the question. */
    public String getRefuseAnswer() {
        return getOwnText();
    }

    public String getOwnText() {
        return getTextIn(getLanguage());
    }

    public String getTextIn(Language language) {
        return questionText3.get(language);
    }

    public void setText3(String questionText) {
        setTextIn(getLanguage(), questionText);
    }

    /**
     * For the primary language, updateText runs before the new text is stored, because it reads
     * the old text to move its hint. Other languages are only stored.
     */
    public void setTextIn(Language language, String q) {
        if (language.equals(getLanguage())) {
            updateText(q);
        }
        questionText3.set(language, q);
        markChanged();
    }

    /**
     * Clearing a non-empty own text drops its hint and removes it from dependents. Any other
     * change under collation moves the hint to the new text and renames it. Example: "Other" to ""
     * removes "Other", and "Other" to "Else" renames it. Dependents are notified even when nothing
     * differs.
     */
    private void updateText(String q) {
        String oldQuestion = questionText3.get(getLanguage());
        if (Stuff.isEmpty(q) && !Stuff.isEmpty(oldQuestion)) {
            hints.remove(oldQuestion);
            QuestionBlock2.removeValues(this, Collections.singletonList(oldQuestion));
        } else if (!Messages.equalsCollated(oldQuestion, q)) {
            String oldHint = hints.remove(oldQuestion);
            if (oldHint != null) hints.put(q, oldHint);
            QuestionBlock2.renameValue(this, oldQuestion, q);
        }
        notifyListeners();
    }

    public List<String> getAlternatives() {
        return getAlternativesIn(getLanguage());
    }

    public List<String> getAlternativesIn(Language language) {
        return alternatives.getIn(language);
    }

    @Override
    public MultipleChoiceQuestion self() {
        return this;
    }

    @Override
    public boolean isRoot() {
        return true;
    }

    /**
     * Chooses the layout for the values, the alternatives and the own text
     */
    public McQuestionLayout toOptions(boolean showValues) {
        // Collects the values, the alternatives and a non-blank own text. ChoiceLayout picks a
        // style from them, and McQuestionLayout builds the layout from the question text, the
        // renderer, the K-Prim flag, the width share and the font scale.
        List<String> answerList = new ArrayList<>(getValues());
        answerList.addAll(getAlternatives());
        String own = getOwnText();
        if (!Stuff.isBlank(own, true)) {
            answerList.add(own);
        }
        // The answers get the share of the width, in percent, that the block's column ratio
        // (getLevel) leaves to them, split over the block's columns; getBlock must not be null here.
        final int gap = (100 - getBlock().getLevel()) / getBlock().getColumnCount();
        final ChoiceLayout style = ChoiceLayout.chooseLayout(answerList);
        return McQuestionLayout.chooseLayout(answerList, getTextFor(getLanguage()), style, getRendererOrDefault(), isKPrim(), showValues, gap, getFontSize());
    }

    public McQuestionLayout getDisplayOptions() {
        return displayOptions;
    }

    public void setDisplayOptions(McQuestionLayout displayOption) {
        this.displayOptions = displayOption;
        markChanged();
    }

    public AnswerDisplayMode getOptions() {
        return options;
    }

    public AnswerDisplayMode createSummary() {
        // Computes a web layout from the score flag and the survey instead of returning the stored
        // options.
        return Frage.resolveWebLayout(isScoreEnabled(), getSurvey(), null);
    }

    public void setOptions(AnswerDisplayMode options) {
        this.options = options;
        markChanged();
    }

    public AnswerOrder2 getRenderer() {
        return renderer;
    }

    public void setRenderer(AnswerOrder2 renderer) {
        this.renderer = renderer;
        markChanged();
    }

    public AnswerOrder2 getRendererOrDefault() {
        // Falls back to the survey's default renderer, so getSurvey must not return null while
        // renderer is null.
        if (renderer == null) {
            return getDefaultRenderer();
        }
        return renderer;
    }

    public AnswerOrder2 getDefaultRenderer() {
        return getSurvey().getDefaultRenderer();
    }

    @Override
    protected void onAttach(QuestionBlock block) {
        // After the superclass attach, CatalogPerspective is notified with this question and the
        // new block.
        super.onAttach(block);
        CatalogPerspective.notifyChange(this, block);
    }

    public String getExplanation() {
        return getExplanationIn(getLanguage());
    }

    public String getExplanationIn(Language language) {
        return explanation.get(language);
    }

    public void setExplanation(String explanation) {
        setExplanationIn(getLanguage(), explanation);
    }

    public void setExplanationIn(Language language, String explanation) {
        this.explanation.set(language, explanation);
        markChanged();
    }

    /**
     * set a hint to be displayed when editing an answer
     * @param answer an answer contained within this question
     * @param hint some text
     */
    public void setHint(String answer, String hint) {
        // A null hint removes the entry rather than storing null, so getHint then returns null and
        // resolveHint falls back to numbering.
        if (hint == null) {
            hints.remove(answer);
        } else {
            hints.put(answer, hint);
        }
        markChanged();
    }

    /**
     * Get a hint to be displayed when editing the answer
     * @return some text or null if no hint present
     */
    public String getHint(String answer) {
        return hints.get(answer);
    }

    /**
     * Automatically resolves the hint if not provided.
     * this is cached until the question changes.
     * @param answer the answer to resolve the hint for
     * @return the hint supplied or if not present, the number resolved by {@link AnswerNumbering}.
     */
    public String resolveHint(String answer) {
        // A null hint is never cached as missing: the numbered fallback is stored instead, so
        // later lookups hit the cache. markChanged clears this cache and the numbering cache, which
        // keeps numbering current after edits.
        String hint = hintCache.get(answer);
        if (hint == null) {
            hint = getHint(answer);
            if (hint == null) {
                hint = AnswerNumbering.numberFor(this, answer);
            }
            hintCache.put(answer, hint);
        }
        return hint;
    }

    public String getNote(String answer) {
        return notes.get(answer);
    }

    public String getNoteOrDefault(String answer) {
        // Without a stored note, the name is the resolved hint followed by "_text". For example, a
        // hint "q1" gives "q1_text".
        String note = getNote(answer);
        if (note == null) {
            note = defaultNoteKey(answer);
        }
        return note;
    }

    public String defaultNoteKey(String answer) {
        return resolveHint(answer) + "_text";
    }

    public Map<String, String> getNotes() {
        return notes;
    }

    public void putNote(String answerString, String note) {
        notes.put(answerString, note);
        markChanged();
    }

    public void setNotes(Map<String, String> notes) {
        // Stores the given map itself, without copying it, so later changes made by the caller
        // show up here without markChanged.
        this.notes = notes;
        markChanged();
    }

    /*
     * The codeplan of the answers: an answer's codeplan value is its hint, the column name of its
     * free text is its note. A question in a battery is edited through the battery, which sets the
     * values on all its questions.
     */

    public String getCustomCodeplanValue(String answer) {
        return getHint(answer);
    }

    public String getCodeplanValue(String answer) {
        return resolveHint(answer);
    }

    public void setCodeplanValue(String answer, String value) {
        setHint(answer, value);
    }

    public String getCustomFreeTextColumnName(String answer) {
        return getNote(answer);
    }

    public String getFreeTextColumnName(String answer) {
        return getNoteOrDefault(answer);
    }

    public void setFreeTextColumnName(String answer, String name) {
        putNote(answer, name);
    }

    public boolean hasCodeplanEditor() {
        return hasParent();
    }

    public Overlay getCodeplanEditor() {
        return getParentSettings();
    }

    public HashMap<String, String> copyHints() {
        return new HashMap<>(hints);
    }

    public void setWeight(double weight) {
        // The weight is scaled by 1000 and truncated into maxAnswers. For example, 0.25 becomes
        // 250 and 0.0005 becomes 0.
        setMaxAnswers((int) (weight * 1000));
    }

    /**
     * @return the values, the alternatives and the own text, if there is one
     */
    public List<String> getAllAnswers() {
        // The order is the values, then the alternatives, then the own text when it is not empty.
        // getSourceValues and getAnswersDisplayed return lists in this same order.
        final List<String> allAnswers = new ArrayList<>();
        allAnswers.addAll(getValues());
        allAnswers.addAll(getAlternatives());
        String ownText = getOwnText();
        if (!Stuff.isEmpty(ownText)) {
            allAnswers.add(ownText);
        }
        return allAnswers;
    }

    /**
     * For the primary language, updateAnswers first moves scores and hints. The list is then put
     * into the ItemList's lists map directly, without copying, unlike setAnswers, which goes
     * through setValues.
     */
    public void setAnswersIn(Language language, List<String> datas) {
        if (language.equals(getLanguage())) {
            updateAnswers(datas);
        }
        answers.lists.put(language, datas);
        markChanged();
    }

    /**
     * Same flow as setAnswersIn: hints are moved for the primary language, then the list is stored
     * as given.
     */
    public void setAlternativesIn(Language language, List<String> datas) {
        if (language.equals(getLanguage())) {
            updateAlternatives(datas);
        }
        alternatives.lists.put(language, datas);
        markChanged();
    }

    public AnswerOrder getOrder() {
        return order;
    }

    public void setOrder(AnswerOrder order) {
        this.order = order;
        markChanged();
    }

    public boolean isRandomized() {
        return randomized;
    }

    public void setRandomized(boolean randomized) {
        this.randomized = randomized;
        markChanged();
    }

    public void addSubQuestion(Frage request, Language language) {
        // pos is the request's offset from the block's start. Empty categories are added until the
        // list holds pos - 1 entries, so the new one lands at index pos - 1. Example: with no
        // sub-questions and pos 3, two empty categories are added and the request's category
        // becomes the third. When pos is not beyond the current count, the category is simply
        // appended.
        int pos = request.getPosition() - request.getBlock().getStartPosition();
        for (int sq = subQuestions.size() + 1; pos > sq; sq++) {
            subQuestions.add(new QuestionCategory(this));
        }
        subQuestions.add(new QuestionCategory(request, language, pos, this));
    }

    public List<QuestionCategory> getSubQuestions() {
        return subQuestions;
    }

    /**
     * Adds an empty category and signals the change. The caller fills the returned category.
     */
    public QuestionCategory addNewSubQuestion() {
        QuestionCategory sub = new QuestionCategory(this);
        subQuestions.add(sub);
        markChanged();
        return sub;
    }

    @Override
    public void markChanged() {
        super.markChanged();
        this.hintCache.clear();
        AnswerNumbering.clearCache(this);
    }

    private String getEffectiveTitle() {
        // An empty marking-size code means the nearest enclosing block's marking size applies,
        // then the catalog's paper format; otherwise the question's own code is used.
        if ("".equals(this.title4)) {
            for (QuestionBlock<?> block = getBlock(); block != null; block = block.getParent()) {
                if (block instanceof QuestionBlock2 && !Stuff.isEmpty(((QuestionBlock2) block).getMarks())) {
                    return ((QuestionBlock2) block).getMarks();
                }
            }
            return getCatalog().getPdfFormat().getMarkingSize();
        }
        return title4;
    }

    private float getFontSize() {
        // The effective code is turned into a scale through TextSizeOption.fromCode. toOptions
        // passes this scale on to the layout.
        return TextSizeOption.fromCode(getEffectiveTitle()).getScale();
    }

    /**
     * @return all answers (as given by {@link #getAllAnswers()}) resolved to their hints
     * (as given by {@link #resolveHint(String)}).
     */
    public List<String> getAnswersDisplayed() {
        // Each lookup goes through resolveHint, so this also fills the hint cache for every
        // answer.
        return StreamEx.of(getAllAnswers())
                .map(this::resolveHint)
                .toList();
    }

    /**
     * the question's number
     */
    public int getNumber() {
        return number;
    }

    /**
     * Unlike the other setters, this does not call markChanged, so the caches are kept.
     */
    public void setNumber(int nn) {
        this.number = nn;
    }

    public boolean isRandomOrder() {
        // Reads only the order field. The randomized flag is kept separately.
        return order == AnswerOrder.RANDOMIZED;
    }
}
