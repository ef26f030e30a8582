/*
 * Models one row of a questionnaire layout, where the row type decides which fields carry data.
 * The constructor is private, so rows come from the static factories, each of which sets the type
 * and the fields that type uses. accept hands the row to the QuestionnaireRowVisitor method for
 * its type, and equals compares only the fields that count for that type. The question field is
 * transient, so serialization drops it.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.io.File;

/**
 * funktion: a row in a questionnaire design
 */
public class QuestionnaireRow implements java.io.Serializable {

    /**
     * Shared placeholder for an empty page. Its type and text are set once in the static block
     * below, since the private constructor leaves every field unset.
     */
    public static final QuestionnaireRow emptyPage = new QuestionnaireRow();

    static {
        emptyPage.rowType = RowType.EXPLANATION;
        emptyPage.text = Messages.getString("questionnairerow.emptypage");
    }

    // -------------
    // general instance fields
    // -------------

    private RowType rowType;

    /**
     * The question associated with this row.
     * Can be null.
     */
    private transient Frage question;

    /**
     * Das Feld text entspricht dem Text der Zeile, bei IMAGE_FULL_WIDTH dem absoluten Bildpfad.
     */
    private String text;
    /**
     * Zusatztext, nur bei SCALE_HEADING.
     */
    private String altText;

    /**
     * Weiterer Zusatztext, nur bei SCALE_HEADING; nie null.
     */
    private String footnote;

    /**
     * Nur bei SCALE_HEADING.
     */
    private int minValue;

    /**
     * Nur bei SCALE_HEADING.
     */
    private int maxValue;

    // -------------
    // constructor and parsing
    // -------------

    private QuestionnaireRow() {
    }

    public static QuestionnaireRow newTitle(String text) {
        QuestionnaireRow row = new QuestionnaireRow();
        row.rowType = RowType.TITLE;
        row.text = text;
        return row;
    }

    /**
     * Sub-headings keep both their text and a question; equals compares only the text.
     */
    public static QuestionnaireRow newSubHeading(String text, Frage question) {
        QuestionnaireRow row = new QuestionnaireRow();
        row.rowType = RowType.SUB_HEADING;
        row.text = text;
        row.question = question;
        return row;
    }

    public static QuestionnaireRow newExplanation(String text, Frage question) {
        QuestionnaireRow row = new QuestionnaireRow();
        row.rowType = RowType.EXPLANATION;
        row.text = text;
        row.question = question;
        return row;
    }

    /**
     * Page-break rows carry no text or question, so any two are equal.
     */
    public static QuestionnaireRow newManualPageBreak() {
        QuestionnaireRow row = new QuestionnaireRow();
        row.rowType = RowType.MANUAL_PAPER_PAGE_BREAK;
        return row;
    }

    /**
     * Question text goes into text and the alias into altText. A null footnote becomes "", which
     * lets equals call footnote.equals without a null check.
     */
    public static QuestionnaireRow newScaleHeading(String fuFrage, String alias, String footnote, int minValue, int maxValue) {
        QuestionnaireRow row = new QuestionnaireRow();
        row.rowType = RowType.SCALE_HEADING;
        row.text = fuFrage;
        row.altText = alias;
        if (footnote == null) {
            row.footnote = "";
        } else {
            row.footnote = footnote;
        }
        row.minValue = minValue;
        row.maxValue = maxValue;
        return row;
    }

    /**
     * Stores the image's absolute path in text, so two image rows are equal when their paths
     * match.
     */
    public static QuestionnaireRow newFullWidthImage(Frage question, File img) {
        QuestionnaireRow row = new QuestionnaireRow();
        row.rowType = RowType.IMAGE_FULL_WIDTH;
        row.text = img.getAbsolutePath();
        row.question = question;
        return row;
    }

    /**
     * Question rows hold only the question, and equals compares by it.
     */
    public static QuestionnaireRow newQuestion(Frage question) {
        QuestionnaireRow row = new QuestionnaireRow();
        row.rowType = RowType.QUESTION;
        row.question = question;
        return row;
    }

    public static QuestionnaireRow newTutorSelect() {
        QuestionnaireRow row = new QuestionnaireRow();
        row.rowType = RowType.TUTOR_SELECT;
        return row;
    }

    public static QuestionnaireRow newDozentSelect() {
        QuestionnaireRow row = new QuestionnaireRow();
        row.rowType = RowType.DOZENT_SELECT;
        return row;
    }

    public static QuestionnaireRow newScaleFooter() {
        QuestionnaireRow row = new QuestionnaireRow();
        row.rowType = RowType.SCALE_FOOTER;
        return row;
    }

    // -------------
    // getters and setters
    // -------------

    public Frage getQuestion() {
        return question;
    }

    public RowType getRowType() {
        return rowType;
    }

    /**
     * Returns the same question as getQuestion.
     */
    public Frage getQuestionAlias() {
        return getQuestion();
    }

    // -------------
    // other public methods
    // -------------

    public void accept(QuestionnaireRowVisitor visitor) {
        // A type matching none of these branches, a null type included, ends in an
        // IllegalStateException.
        if (rowType == RowType.QUESTION) {
            visitor.visitQuestion(this);
        } else if (rowType == RowType.EXPLANATION) {
            visitor.visitExplanation(this);
        } else if (rowType == RowType.SCALE_FOOTER) {
            visitor.visitScaleFooter(this);
        } else if (rowType == RowType.SCALE_HEADING) {
            visitor.visitScaleHeading(this);
        } else if (rowType == RowType.SUB_HEADING) {
            visitor.visitSubHeading(this);
        } else if (rowType == RowType.TITLE) {
            visitor.visitTitle(this);
        } else if (rowType == RowType.TUTOR_SELECT) {
            visitor.visitTutorSelect(this);
        } else if (rowType == RowType.DOZENT_SELECT) {
            visitor.visitDozentSelect(this);
        } else if (rowType == RowType.IMAGE_FULL_WIDTH) {
            visitor.visitImageFullWidth(this);
        } else if (rowType == RowType.MANUAL_PAPER_PAGE_BREAK) {
            visitor.visitManualPageBreak(this);
        } else if (rowType == RowType.MANUAL_PAPER_DISTANCE) {
            visitor.visitManualPaperDistance(this);
        } else {
            throw new IllegalStateException("unknown QuestionnaireRowType: " + rowType);
        }
    }

    @Override
    public String toString() {
        // Prints type, text, altText and question; the footnote and the minimum and maximum values
        // are left out.
        return "type = " + rowType + "; s1 = " + text + "; string2 = " + altText + "; f = " + question;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        // Requires exactly the same class, so an instance of a subclass is never equal to a plain
        // row.
        if (!o.getClass().equals(getClass())) return false;
        QuestionnaireRow row = (QuestionnaireRow) o;

        // type has to match
        if (!row.getRowType().equals(rowType)) return false;

        // By here the types are known to match, and the type decides which fields are compared.
        if (rowType == RowType.QUESTION) return question.equals(row.question);
        if (rowType == RowType.EXPLANATION) return text.equals(row.text);
        if (rowType == RowType.SCALE_FOOTER) return true;
        // Scale headings compare text, alias, footnote and minimum value.
        if (rowType == RowType.SCALE_HEADING) return text.equals(row.text) && altText.equals(row.altText) && footnote.equals(row.footnote) && minValue == row.minValue;
        if (rowType == RowType.SUB_HEADING) return text.equals(row.text);
        if (rowType == RowType.TITLE) return text.equals(row.text);
        if (rowType == RowType.IMAGE_FULL_WIDTH) return text.equals(row.text);
        // Rows of these types hold no data, so a matching type is enough.
        if (rowType == RowType.TUTOR_SELECT || rowType == RowType.DOZENT_SELECT
                || rowType == RowType.MANUAL_PAPER_PAGE_BREAK || rowType == RowType.MANUAL_PAPER_DISTANCE) return true;
        // Only a row type not handled above reaches this line and throws.
        throw new IllegalStateException("unknown QuestionnaireRowType: " + rowType);
    }

}
