package SourceFile;

import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.Nullable;

public class NotInitializedCondition implements RowCondition {
    @Override
    public boolean accepts(@Nullable Evaluation q) {
        // Accepts only when not in the isQuestorPro mode; the evaluation is ignored.
        return !Initializer.isQuestorPro();
    }
}
