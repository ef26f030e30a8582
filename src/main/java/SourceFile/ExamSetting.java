/*
 * Contract for one exam setting that can be read as a string value, shown to the user, stored
 * under a key and written back; questionFilter selects multiple-choice questions that are not
 * K-Prim.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.function.Predicate;

import org.jetbrains.annotations.NonNls;

public interface ExamSetting {
    Predicate<Frage> questionFilter = frage -> frage.isMcChoice() && !
            frage.isKPrim();

    String getValue();

    String getDisplayValue(String value);

    @NonNls
    String getStorageKey();

    /**
     * Same as {@link #getStorageKey()}.
     */
    @NonNls
    default String getKey() {
        return getStorageKey();
    }

    void setValue(String value);

    String getLabel();

    /**
     * A null result means there is no warning to show.
     */
    default String getWarning() {
        return null;
    }
}
