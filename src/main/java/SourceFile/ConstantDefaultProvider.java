package SourceFile;

import de.talvano.common.Language;

import org.jetbrains.annotations.Nullable;

/**
 * Default provider which always returns the same, given value.
 * <p/>
 * The value is stored as string.
 */
public class ConstantDefaultProvider implements DefaultValueProvider {
    /**
     * Returned for every evaluation and language, without regard to either.
     */
    private String value;

    public ConstantDefaultProvider(String value) {

        this.value = value;
    }

    @Override
    public String getDefault(@Nullable Evaluation context, Language language) {
        return value;
    }
}
