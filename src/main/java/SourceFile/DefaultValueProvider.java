package SourceFile;

import de.talvano.common.Language;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies a setting's default as a string; the evaluation may be null, so implementations must
 * cope without one.
 */
@FunctionalInterface
public interface DefaultValueProvider {
    /**
     * Return the default value.
     * @param context the evaluation, may be null
     * @param language which language the default should be in
     * @return the resolved default value
     */
    String getDefault(@Nullable Evaluation context, Language language);

}
