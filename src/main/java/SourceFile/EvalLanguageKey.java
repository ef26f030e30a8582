/*
 * Value key over evaluation, key name, image type and language, so the same image in two languages
 * gives two distinct keys.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Objects;

/**
 * Key of the local file that holds an evaluation image's content in one language.
 */
class EvalLanguageKey {

    final Evaluation evaluation;
    final String keyrep;
    final ImageType2 type;
    final Language language;

    EvalLanguageKey(Evaluation evaluation, String keyrep, ImageType2 type, Language language) {
        this.evaluation = evaluation;
        this.keyrep = keyrep;
        this.type = type;
        this.language = language;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so only keys of exactly this class compare equal.
        if (o == null || getClass() != o.getClass()) return false;
        final EvalLanguageKey other = (EvalLanguageKey) o;
        return Objects.equals(evaluation, other.evaluation) && Objects.equals(keyrep, other.keyrep)
                && Objects.equals(type, other.type) && Objects.equals(language, other.language);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal keys always land in the same
        // bucket.
        return Objects.hash(evaluation, keyrep, type, language);
    }
}
