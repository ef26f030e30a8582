/*
 * Complement of InitializedCondition: matches, for any evaluation, when Initializer.isQuestorPro()
 * is false.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.Nullable;

public class NotInitializedCondition implements RowCondition {
    @Override
    public boolean matches(@Nullable Evaluation q) {
        return !Initializer.isQuestorPro();
    }
}
