package SourceFile;

import de.talvano.common.Language;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for default value providers which use an {@link Identifiable} value as source.
 *
 * @param <T> the kind of value class.
 */
public abstract class EnumDefaultProvider<T extends Identifiable> implements DefaultValueProvider {

    /**
     * Must return a non-null value, because getDefault dereferences it to obtain the database id.
     */
    protected abstract T resolveValue(Evaluation e, Language language);

    @Override
    public String getDefault(@Nullable Evaluation e, Language language) {
        return resolveValue(e, language).getDbId();
    }
}
