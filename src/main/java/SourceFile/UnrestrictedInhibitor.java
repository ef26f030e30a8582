/*
 * A row condition that always matches, whatever evaluation is given.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

class UnrestrictedInhibitor implements RowCondition {
    @Override
    public boolean matches(@Nullable Evaluation model) {
        return true;
    }
}
