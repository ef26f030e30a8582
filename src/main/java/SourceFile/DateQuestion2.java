/*
 * Model of a date question in the questionnaire editor, holding a date format, a refuse answer and
 * a paper note per language as Text objects, plus an optional date range. It is created either
 * fresh in the editor or from a stored Frage record. It is written back to a Frage by createFrage
 * and writeToFrage, which copy each language's texts and the range. Every setter calls
 * markChanged, and duplicate builds a copy with a new question text and its own copies of the
 * texts.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Date question: the answer is a date written in a format per language (for example
 * "TT.MM.JJJJ"), optionally limited to a range from a minimum to a maximum date. A refuse answer
 * (hint) and a note printed after the question on paper (comment) can be given per language.
 */
public class DateQuestion2 extends AbstractQuestion<DateQuestion2> {

    /** The format every new date question starts with, see {@link Frage#createDate}. */
    @NonNls
    static final String DEFAULT_FORMAT = "TT.MM.JJJJ";

    /** Date format per language. */
    private Text format;

    /** Refuse answer per language; empty when the question has none. */
    private Text hint;

    /** Note printed on paper after the question, per language. */
    private Text comment;

    /**
     * Lower end of the date range, read from and written to the Frage's min date; duplicate
     * assigns the same Date instance to the copy.
     */
    private Date fromDate;

    /**
     * Upper end of the date range, read from and written to the Frage's max date.
     */
    private Date toDate;

    /**
     * A new date question in the editor: name is the question's code plan value, refuse the
     * optional refuse answer. The format starts as {@link #DEFAULT_FORMAT}.
     */
    public DateQuestion2(@NotNull Language language, String name, @NotNull String questionText, String refuse) {
        super(language, questionText, false);
        this.format = new Text(language, DEFAULT_FORMAT, true);
        this.hint = new Text(language, refuse, false);
        this.comment = new Text(language, (String) null, false);
        // A blank name leaves the plan value as the superclass set it.
        if (!Stuff.isBlank(name, true)) {
            setPlanValue(name);
        }
    }

    /**
     * Reads a date question of a catalog from its record.
     */
    public DateQuestion2(Frage frage, Language language, Collection<Language> languages) {
        super(frage, language, languages);
        this.format = new Text(language, frage.getDateFormat(language), true);
        // Without a refuse answer in the record, the hint is null in every language, whatever
        // getRefuseValue would return.
        this.hint = new Text(language, frage.hasRefuse() ? frage.getRefuseValue(language) : null, false);
        this.comment = new Text(language, frage.getNotePaper(language), false);
        // The constructors above fill the source language; this loop then sets each language of
        // the collection.
        for (Language lang : languages) {
            format.setText(lang, frage.getDateFormat(lang));
            hint.setText(lang, frage.hasRefuse() ? frage.getRefuseValue(lang) : null);
            comment.setText(lang, frage.getNotePaper(lang));
        }
        this.fromDate = frage.getMinDate();
        this.toDate = frage.getMaxDate();
    }

    /**
     * Used only by duplicate, with texts that are already copied; format, hint and comment stay
     * null here until duplicate assigns them.
     */
    private DateQuestion2(Language language, Text questionText, boolean required, Text title, Text description,
                          CatalogType spacing) {
        super(language, questionText, required, title, description, spacing);
    }

    @Override
    public QuestionType2 getType() {
        return QuestionType2.DATE;
    }

    @Override
    public String getTypeName() {
        return QuestionType2.DATE.getLabel();
    }

    /**
     * A date question has no answer range.
     */
    @Override
    public AnswerRangeType getAnswerRangeType() {
        return null;
    }

    /**
     * Complete when the question text and the date format of the source language are given.
     */
    @Override
    public boolean isComplete() {
        // getText is the source-language date format here, so a question with text but a blank
        // format is not complete.
        return !Stuff.isBlank(getQuestionText(), true) && !Stuff.isBlank(getText(), true);
    }

    /**
     * Questions are shown in every view, as long as they are visible.
     */
    @Override
    public boolean isVisibleFor(int mode) {
        // The mode is ignored, so the result is the same in every view.
        return isVisible();
    }

    @Override
    public DateQuestion2 duplicate(String namePattern, QuestionBlock<?> parent) {
        // Stuff.copyText builds the copy's question text from namePattern and the current question
        // text.
        String newText = Stuff.copyText(namePattern, getQuestionText(), 30000);
        DateQuestion2 copy = new DateQuestion2(getLanguage(), text.copyWithText(newText), isRequired(), title.copy(),
                description.copy(), kind);
        // The copy is attached and filled by copyFrom first; the date fields are then set, because
        // the private constructor left them null.
        copy.attachTo(parent);
        copy.copyFrom(this);
        copy.format = format.copy();
        copy.hint = hint.copy();
        copy.comment = comment.copy();
        copy.fromDate = fromDate;
        copy.toDate = toDate;
        return copy;
    }

    @Override
    public Frage createFrage(QuestionBlock3 parent, int position) {
        // createDate makes the record with the shared fields, and writeToFrage then adds the texts
        // and the date data, so both steps are needed.
        Frage frage = Frage.createDate(getQuestionText(), getMaxAnswers(), parent, position, isLocked(), isRequired());
        writeToFrage(parent, frage, position);
        return frage;
    }

    @Override
    public int writeToFrage(QuestionBlock3 parent, Frage frage, int position) {
        // The superclass writes the common fields first; its count is returned unchanged, and this
        // method adds only date data.
        int count = super.writeToFrage(parent, frage, position);
        // Refuse answers are gathered into one map and set at once, while format and note are set
        // language by language.
        Map<Language, String> refuse = new HashMap<>();
        for (Language lang : getLanguages()) {
            frage.setDateFormat(lang, format.getText(lang));
            frage.setNotePaper(lang, comment.getText(lang));
            refuse.put(lang, hint.getText(lang));
        }
        // The source language is written again after the loop, so it is always present even when
        // getLanguages does not list it.
        frage.setDateFormat(getLanguage(), format.getText(getLanguage()));
        frage.setNotePaper(getLanguage(), comment.getText(getLanguage()));
        refuse.put(getLanguage(), hint.getText(getLanguage()));
        frage.setRefuseMap(refuse);
        frage.setMinDate(fromDate);
        frage.setMaxDate(toDate);
        return count;
    }

    /**
     * The date format of the source language.
     */
    @Override
    public String getText() {
        // This is the date format, not the question text, which getQuestionText returns.
        return format.getText(getLanguage());
    }

    /**
     * The date format in the language.
     */
    public String getText(Language language) {
        return format.getText(language);
    }

    /**
     * Sets the date format of the source language.
     */
    public void setText2(String dateFormat) {
        format.setText(getLanguage(), dateFormat);
        markChanged();
    }

    /**
     * Sets the date format in the language.
     */
    public void setText(Language language, String dateFormat) {
        format.setText(language, dateFormat);
        markChanged();
    }

    public String getHint() {
        return hint.getText(getLanguage());
    }

    public String getHint(Language language) {
        return hint.getText(language);
    }

    public void setHint(String refuse) {
        hint.setText(getLanguage(), refuse);
        markChanged();
    }

    public void setHint(Language language, String refuse) {
        hint.setText(language, refuse);
        markChanged();
    }

    public String getComment() {
        return comment.getText(getLanguage());
    }

    public String getComment(Language language) {
        return comment.getText(language);
    }

    public void setComment(String note) {
        comment.setText(getLanguage(), note);
        markChanged();
    }

    public void setComment(Language language, String note) {
        comment.setText(language, note);
        markChanged();
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
        markChanged();
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
        markChanged();
    }

    /**
     * The texts of a language can be edited when the question can be edited and uses that
     * language.
     */
    public boolean isEditable(Language language) {
        // The source language counts even when getLanguages does not contain it.
        return isEditable() && (language.equals(getLanguage()) || getLanguages().contains(language));
    }

    /**
     * The block that the editor notifies when this question changes: its parent.
     */
    public QuestionBlock<?> getBoundValue() {
        return getParent();
    }

    /**
     * Same as {@link #isLinked()}: whether rules and filters use the question.
     */
    public boolean getLinked() {
        return isLinked();
    }
}
