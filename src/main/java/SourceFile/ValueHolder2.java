/*
 * Pairs a nullable value of type T with an int count.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

/**
 * Gives access to an optional value together with a count.
 */
public interface ValueHolder2<T> {
    /**
     * May return null, so callers must check before use.
     */
    @Nullable
    T getValue();

    int getCount();
}
