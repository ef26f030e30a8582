/*
 * Generic contract: apply acts on a target, and check returns a nullable message about it.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

public interface Validator<T> {
    void apply(T target);

    @Nullable String check(T target);
}
