/*
 * Resolves a default by looking up a message key, with optional arguments, in the requested
 * language. The evaluation is ignored. Every constructor leads to the four-argument one. strict
 * defaults to false and args to null.
 */
package SourceFile;

import de.talvano.common.Language;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Provides a default value by looking up the message for the given settings language.
 */
public class LocalizedDefaultProvider implements DefaultValueProvider {

    /**
     * A static switch shared by every instance. While it is true, strict providers use the same
     * lookup as non-strict ones.
     */
    private static boolean lenient = false;
    private String[] args;
    private String key;
    private boolean strict;

    public LocalizedDefaultProvider(@NonNls String key) {
        this(false, key);
    }

    public LocalizedDefaultProvider(boolean strict, @NonNls String key) {
        // The cast makes args null, not an array holding one null element.
        this(strict, key, (String[]) null);
    }

    public LocalizedDefaultProvider(@NonNls String key, String... args) {
        this(false, key, args);
    }

    public LocalizedDefaultProvider(boolean strict, @NonNls String key, String... args) {
        this.strict = strict;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getDefault(@Nullable Evaluation e, Language language) {

        // The strict lookup happens only when this provider is strict and lenient is off. In every
        // other case getStringNonNull is used.
        if (strict && !lenient) {
            return Messages.getString(language, key, (Object[]) args);
        }
        return Messages.getStringNonNull(language, key, (Object[]) args);
    }
}
