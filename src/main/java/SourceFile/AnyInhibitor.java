/*
 * Combines row conditions so that an evaluation matches when at least one of them does; an empty
 * set never matches.
 */
package SourceFile;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

public class AnyInhibitor extends DbParamInhibitor {

    public AnyInhibitor(RowCondition... inhibitors) {
        super(inhibitors);
    }

    @Override
    public boolean matches(@Nullable Evaluation model) {
        return StreamEx.of(inhibitors).anyMatch(inhibitor -> inhibitor.matches(model));
    }
}
