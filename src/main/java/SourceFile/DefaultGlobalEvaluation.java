/*
 * Fallback evaluation held in GlobalEvaluation.NONE: it is never locked, takes its name and
 * description from the shared NONE_DATA, and sorts through the parent's date comparison.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

class DefaultGlobalEvaluation extends GlobalEvaluation {

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isPreset() {
        // True only when GlobalEvaluation.current() returns this object, which happens when no
        // selectable evaluation is preset.
        return GlobalEvaluation.current() == this;
    }

    /**
     * Empty, so the parent's close, which clears the name buffer, does not run for this object.
     */
    @Override
    public void close() {
    }

    @Override
    public String getName16() {
        return getData().getName();
    }

    @Override
    public String getDescription() {
        return getName16();
    }

    @Override
    public GlobalEvaluationData getData() {
        return GlobalEvaluation.NONE_DATA;
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Delegates to compareDates, which places NONE before every other evaluation.
        return super.compareDates((GlobalEvaluation) o);
    }

    @Override
    public Integer getKey() {
        return super.getId();
    }
}
