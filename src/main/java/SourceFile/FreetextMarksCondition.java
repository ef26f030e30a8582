/*
 * Row condition that matches only when Initializer.isKlaus() is false; the evaluation argument is
 * ignored and may be null.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.Nullable;

class FreetextMarksCondition implements RowCondition
{

    @Override
    public boolean matches(@Nullable Evaluation evaluation)
    {
        return !Initializer.isKlaus();
    }

}
