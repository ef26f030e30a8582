/*
 * Formats a Language as its two-letter code in single quotes, for the SQL IN list in EvalImage;
 * the constructor argument is ignored.
 */
package SourceFile;

import de.talvano.common.Language;

class LanguageCodeFormatter implements Formatter {
    LanguageCodeFormatter(EvalImage evalImage) {
    }

    @Override
    public String format(Object o) {
        return String.format("'%s'", ((Language) o).getTwoLetterCode());
    }
}
