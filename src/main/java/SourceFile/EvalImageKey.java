/*
 * Value key over evaluation, key name and image type; equality and hash both cover all three
 * fields, comparing nulls through Objects.equals.
 */
package SourceFile;

import java.util.Objects;

/**
 * Key of a cached {@link EvalImage}: the evaluation, the image's key name and its type.
 */
class EvalImageKey {

    final Evaluation evaluation;
    /**
     * Unlike the other fields this one is not final; changing it while the key sits in a hash map
     * would make later lookups miss.
     */
    String keyrep;
    final ImageType2 type;

    EvalImageKey(Evaluation evaluation, String keyrep, ImageType2 type) {
        this.evaluation = evaluation;
        this.keyrep = keyrep;
        this.type = type;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so an instance of a subclass never equals a plain key.
        if (o == null || getClass() != o.getClass()) return false;
        final EvalImageKey other = (EvalImageKey) o;
        return Objects.equals(evaluation, other.evaluation) && Objects.equals(keyrep, other.keyrep) && Objects.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(evaluation, keyrep, type);
    }

    @Override
    public String toString() {
        // Prints key name, evaluation and type in that order, separated by commas.
        return keyrep + "," + evaluation + "," + type;
    }
}
