/*
 * Wildcard question element that carries a multilingual question text and notes next to the
 * inherited texts, plus a text placement, a layout and a boolean flag. It is built from scratch,
 * from another element through duplicate, or from a stored Frage, and writeToFrage copies its
 * texts back into a Frage for the canonical language and each other language. The text setters and
 * setLayout mark the element changed, and writeToFrage writes these fields only while the element
 * is modified.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionTextElement extends AbstractQuestion<QuestionTextElement> {
    private static final Logger log = Logger.getLogger(QuestionTextElement.class.getName());
    /**
     * Pattern, das jede Zeichen akzeptiert, jedoch nicht die Sonderzeichen '#' und '§' und keinen Leerraum.
     */
    private static Pattern invalidCharPattern = Pattern.compile("[^#§\\s]");
    /**
     * Fragetext der Frage in alternativen Sprachen.
     */
    private Text questionText4;
    /**
     * Anmerkungen der Frage in verschiedenen Sprachen.
     */
    private Text notes;
    /**
     * Flag, das angibt, ob der Text neben dem Fragetext oder darunter gerendert werden soll
     */
    private TextPlacement placement;
    private NumberColumnFormat layout;
    private boolean flag;

    /**
     * The question text starts with no text, the placement starts as BESIDE, and runLater becomes
     * the flag.
     */
    public QuestionTextElement(Language language, String id, boolean page, String areaCode, boolean runLater) {
        super(language, id, page);
        this.flag = runLater;
        notes = new Text(language, areaCode, false);
        questionText4 = new Text(language, (String) null, false);
        placement = TextPlacement.BESIDE;
    }

    /**
     * The groupItems argument becomes the notes and areaCode becomes the placement; the question
     * text starts empty.
     */
    public QuestionTextElement(Language language, Text questionText, boolean majorChange, Text title, Text titlePrepend,
                               Text groupItems, CatalogType id, TextPlacement areaCode, boolean runLater) {
        super(language, questionText, majorChange, title, titlePrepend, id);
        this.notes = groupItems;
        this.flag = runLater;
        questionText4 = new Text(language, (String) null, false);
        placement = areaCode;
    }

    /**
     * Values of the canonical language seed both texts, then each exported language sets its own
     * entry.
     */
    public QuestionTextElement(Frage q, Language language, Collection<Language> exportStats) {
        super(q, language, exportStats);
        questionText4 = new Text(language, q.getFormatString(Language.CANONICAL_LANGUAGE), false);
        notes = new Text(language, q.getNotes(Language.CANONICAL_LANGUAGE), false);

        for (Language lang : exportStats) {
            questionText4.setText(lang, q.getFormatString(lang));
            notes.setText(lang, q.getNotes(lang));
        }
        this.placement = q.getTextPlacement();
        this.layout = q.getLayout();
        this.flag = q.isFlag();
    }

    public QuestionTextElement duplicate(String namePattern, QuestionBlock<?> parent) {
        // Cut to at most 30000 characters before it becomes the copy's text.
        namePattern = Stuff.truncate(namePattern, 30000);

        QuestionTextElement newQuestion = new QuestionTextElement(getLanguage(), this.text.copyWithText(namePattern), isRequired(),
                title.copy(), description.copy(), this.notes.copy(), kind, placement, flag);
        // The copy is attached to the given parent, then takes this element's question text, its
        // layout and whatever copyFrom carries over.
        newQuestion.attachTo(parent);
        newQuestion.questionText4 = questionText4.copy();
        newQuestion.layout = layout;
        newQuestion.copyFrom(this);
        return newQuestion;
    }

    @Override
    public void updateLanguage(Language newLanguage) {
        super.updateLanguage(newLanguage);
        notes.renameLanguage(newLanguage);
        questionText4.renameLanguage(newLanguage);
    }

    @Override
    public AnswerRangeType getAnswerRangeType() {
        return null;
    }

    public String getNotes(Language language) {
        return notes.getText(language);
    }

    public String getNotes() {
        return getNotes(getLanguage());
    }

    public void setNotes(String newNotes) {
        setNotes(getLanguage(), newNotes);
    }

    public void setNotes(Language language, String newNotes) {
        this.notes.setText(language, newNotes);
        markChanged();
    }

    public String getQuestionText() {
        return getQuestionText(getLanguage());
    }

    public String getQuestionText(Language language) {
        return questionText4.getText(language);
    }

    public void setQuestionText(String newText) {
        setQuestionText(getLanguage(), newText);
    }

    public void setQuestionText(Language language, String newText) {
        this.questionText4.setText(language, newText);
        markChanged();
    }

    @Override
    public boolean isEqualTo(Object o, boolean includeId) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.isEqualTo(o, includeId)) return false;

        QuestionTextElement that = (QuestionTextElement) o;

        // Beyond the inherited comparison, the notes, the question text and the flag must match.
        if (!notes.equals(that.notes)) return false;
        if (!questionText4.equals(that.questionText4)) return false;
        if (flag != that.flag) return false;

        return true;
    }

    @Override
    public Frage createFrage(QuestionBlock3 examPart, int nextOrder) {
        Frage frage1 = Frage.createWildcard(getQuestionText(), examPart, nextOrder);
        writeToFrage(examPart, frage1, nextOrder);
        return frage1;
    }

    @Override
    public int writeToFrage(QuestionBlock3 part, Frage frage1, int order) {
        // The inherited fields are written first, and the order they return is passed on.
        order = super.writeToFrage(part, frage1, order);

        // An unmodified element keeps only what the inherited fill wrote and returns the order
        // unchanged.
        if (!isModified()) return order;

        final Language language = getLanguage();
        List<Language> languages = getOtherLanguages();

        //add texts
        frage1.setFormatString(Language.CANONICAL_LANGUAGE, questionText4.getText(language));
        String s = notes.getText(language);
        Map<Language, String> fragentexte = new HashMap<Language, String>();
        // Notes are written only if the base-language notes are not blank; then each other
        // language's notes are added even when empty. With blank base notes, an empty map is set.
        boolean writeNotes = !Stuff.isEmpty(s, true);
        if (writeNotes) fragentexte.put(Language.CANONICAL_LANGUAGE, s);
        for (final Language alternativeLanguage : languages) {
            frage1.setFormatString(alternativeLanguage, questionText4.getText(alternativeLanguage));
            if (writeNotes) fragentexte.put(alternativeLanguage, notes.getText(alternativeLanguage));
        }
        frage1.setNoteTexts(fragentexte);
        frage1.setTextPlacement(placement);
        frage1.setLayout(layout);
        frage1.setFlag(flag);
        return order;
    }

    @Override
    public QuestionType2 getType() {
        return QuestionType2.WILDCARD;
    }

    @Override
    public QuestionTextElement getWildcardInfo() {
        return this;
    }

    @Override
    public boolean isWildcard() {
        return true;
    }

    @Override
    public boolean hasContentIn(Language language) {
        if (super.hasContentIn(language)) return true;
        // For a language other than the base one, a different set of placeholders in the question
        // text counts as content, for example a base text with one placeholder and a translation
        // with none.
        final boolean otherLanguage = !language.equals(getLanguage());
        //bei anderer Sprache selbe Placeholder?
        if (otherLanguage) {
            String placeholders = Strings.getPlaceholders(getQuestionText(language));
            String basePlaceholders = Strings.getPlaceholders(getQuestionText(getLanguage()));
            if (!placeholders.equals(basePlaceholders)) return true;
        }
        // Otherwise true when either the question text or the notes are incomplete in that
        // language.
        return questionText4.isIncomplete(language) || notes.isIncomplete(language);
    }

    @Override
    public boolean isComplete() {
        // Complete as soon as the base-language question text is not blank.
        return !Stuff.isBlank(getQuestionText(), true);
    }

    @Override
    public String getTypeName() {
        return "zp";
    }

    /**
     * True when the text holds only '#', '§' and whitespace; an empty string also gives true,
     * since nothing is found.
     */
    public static boolean isOnlySpecialCharacters(String text) {
        Matcher matcher = invalidCharPattern.matcher(text);

        return !matcher.find();
    }

    public TextPlacement getPlacement() {
        return placement;
    }

    public void setPlacement(TextPlacement placement) {
        this.placement = placement;
    }

    public NumberColumnFormat getLayout() {
        return layout;
    }

    public void setLayout(NumberColumnFormat layout) {
        this.layout = layout;
        markChanged();
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
