/*
 * Supplies the column ratio default: 50 when Initializer.isKlaus() is true, otherwise 60, ignoring
 * the evaluation and the language.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.Nullable;

class ColumnRatioDefault extends IntDefaultProvider
{
    @Override
    protected int resolveInt(@Nullable Evaluation evaluation, Language l)
    {
        if (Initializer.isKlaus())
            return 50;
        return 60;
    }
}
