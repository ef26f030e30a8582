package SourceFile;

import org.jetbrains.annotations.Nullable;

/**
 * Condition on an evaluation.
 */
public interface RowCondition {

    /**
     * The evaluation may be null, so implementations must decide the result without one.
     */
    boolean matches(@Nullable Evaluation evaluation);

}
