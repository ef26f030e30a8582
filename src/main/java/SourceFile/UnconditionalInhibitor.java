/*
 * A row condition that matches every evaluation, null included.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

class UnconditionalInhibitor implements RowCondition {
    @Override
    public boolean matches(@Nullable Evaluation model) {
        return true;
    }
}
