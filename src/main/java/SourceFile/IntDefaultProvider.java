package SourceFile;

import de.talvano.common.Language;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for default value providers which use an Integer value as source.
 */
public abstract class IntDefaultProvider implements DefaultValueProvider {

    protected abstract int resolveInt(@Nullable Evaluation c, Language language);

    @Override
    public final String getDefault(@Nullable Evaluation c, Language language) {
        // The integer is rendered in decimal, for example 12 becomes "12".
        return String.valueOf(resolveInt(c, language));
    }

}
