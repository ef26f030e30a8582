package SourceFile;

import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.Nullable;

public class NotFlaggedCondition implements RowCondition {
    @Override
    public boolean accepts(@Nullable Evaluation q) {
        // Accepts only outside Unizensus mode; the evaluation is ignored.
        return !Initializer.isUnizensusMode();
    }
}
