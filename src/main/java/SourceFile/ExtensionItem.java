package SourceFile;

import java.text.MessageFormat;

/**
 * Grammatical gender of a label, used to build phrases like "Gleiche {0}".
 */
public enum ExtensionItem
{
    /**
     * Pattern used when the grammatical gender is not known.
     */
    UNKNOWN("Gleiche(r/s) {0}"),
    NEUTER("Gleiches {0}"),
    FEMININE("Gleiche {0}"),
    MASCULINE("Gleicher {0}");

    private String pattern;

    ExtensionItem(String pattern)
    {
        this.pattern = pattern;
    }

    public String format(String subject)
    {
        // MessageFormat treats single quotes in the pattern specially; the subject itself is
        // inserted literally.
        return MessageFormat.format(pattern, subject);
    }
}
