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
}
