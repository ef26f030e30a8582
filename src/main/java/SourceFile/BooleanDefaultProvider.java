/*
 * Lets a provider supply a boolean, which is then turned into the string form that every
 * DefaultValueProvider returns.
 */
package SourceFile;

import de.talvano.common.Language;

import org.jetbrains.annotations.Nullable;

/**
 * Base interface for all boolean valued default value providers.
 */
@FunctionalInterface
public interface BooleanDefaultProvider extends DefaultValueProvider {

    boolean getBooleanDefault(@Nullable Evaluation e, Language language);

    @Override
    default String getDefault(@Nullable Evaluation e, Language language) {
        // True becomes "ja" and false becomes "nein". Both the evaluation and the language are
        // passed through unchanged.
        return getBooleanDefault(e, language) ? "ja" : "nein";
    }
}
