package SourceFile;

import de.talvano.common.Language;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for providers of binary values.
 */
public abstract class BinaryValueProvider implements DefaultValueProvider {

    /**
     * @return the file holding the value
     */
    public abstract File getFile(@Nullable Evaluation context, Language language);

    /**
     * @return the file name of the binary
     */
    public abstract String getFileName(@Nullable Evaluation e, Language language);

    /**
     * Binary values are read through getFile and getFileName; this method always throws, and being
     * final, subclasses cannot change that.
     */
    @Override
    public final String getDefault(@Nullable Evaluation e, Language language) {
        throw new IllegalStateException("do not call getDefault() for BinaryProvider!");
    }

}
