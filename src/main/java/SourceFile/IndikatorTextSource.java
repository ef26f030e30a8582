package SourceFile;

import java.util.List;

/**
 * Exposes an indicator's localized texts; either fixed text or template fields with answers are
 * set.
 */
public interface IndikatorTextSource {

    public String getName();
    public String getFixedText();
    public String getTemplateText();
    public String getHint();
    public String getRefValue();

    public List<IndikatorAntwort> getAnswers();

    /**
     * The name of the indicator, see {@link #getName()}.
     */
    default String getIndicatorName() {
        return getName();
    }

    /**
     * The fixed text, which replaces the whole template when set, see {@link #getFixedText()}.
     */
    default String getPrecomputed() {
        return getFixedText();
    }

    /**
     * The header of the template, see {@link #getRefValue()}.
     */
    default String getHeader() {
        return getRefValue();
    }

    /**
     * The template text repeated for each question, see {@link #getTemplateText()}.
     */
    default String getBody() {
        return getTemplateText();
    }

    /**
     * The footer of the template, see {@link #getHint()}.
     */
    default String getFooter() {
        return getHint();
    }
}
