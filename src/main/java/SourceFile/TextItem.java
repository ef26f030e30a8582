package SourceFile;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Text-"Frage".
 */
public class TextItem extends SurveyItem2 {
    private String escapedText;
    private String text;
    private TextLevel level;

    /**
     * Erzeugt ein neues Text-item.
     * @param question der Text, wie er in code eingetragen ist.
     * @param level der level des Textes
     */
    public TextItem(String question, TextLevel level) {
        text = question;
        // Escaped once in the constructor, because getRawText returns the HTML form.
        escapedText = StringEscapeUtils.escapeHtml4(question);
        this.level = level;
    }

    /**
     * Gibt eine entity-codierte Version des Textes zurück.
     * @return der Text.
     */
    @Override
    public String getRawText() {
        return escapedText;
    }

    @Override
    public String getTypeName() {
        return switch (level) {
            case FIRST_LEVEL_HEADING -> "Überschrift";
            case SECOND_LEVEL_HEADING -> "Unterüberschrift";
            default -> "Text";
        };
    }

    /**
     * Gibt den Text zurück.
     * @return der Text.
     */
    public String getText() {
        return text;
    }

    public TextLevel getLevel() {
        return level;
    }

    /**
     * Same as {@link #toHtml(int)}: the text as HTML, in a block of the given width in pixels or,
     * for 0, of no fixed width.
     */
    public String getWrappedText(int previewWidth) {
        return toHtml(previewWidth);
    }

    /**
     * gibt true zurück, wenn der Text eine Überschrift ist.
     * @return true bei Überschriften.
     */
    @Override
    public boolean isSelectable() {
        return level == TextLevel.FIRST_LEVEL_HEADING || level == TextLevel.SECOND_LEVEL_HEADING;
    }

    @Override
    public boolean isRating() {
        // Normal text reports itself as a rating.
        return level == TextLevel.NORMAL_TEXT;
    }

    @Override
    public boolean isChoice() {
        // Only first-level headings report themselves as a choice.
        return level == TextLevel.FIRST_LEVEL_HEADING;
    }
}
