/*
 * Row condition that ignores the evaluation, even null, and matches exactly when
 * Initializer.isQuestorPro() holds.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.Nullable;

public class InitializedCondition implements RowCondition {
    @Override
    public boolean matches(@Nullable Evaluation q) {
        return Initializer.isQuestorPro();
    }
}
