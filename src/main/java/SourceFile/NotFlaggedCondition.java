/*
 * Matches any evaluation, including null, exactly when Initializer.isUnizensusMode() is false.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.Nullable;

public class NotFlaggedCondition implements RowCondition {
    @Override
    public boolean matches(@Nullable Evaluation q) {
        return !Initializer.isUnizensusMode();
    }
}
