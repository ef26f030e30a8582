/*
 * Immutable key of five ints. equals and hashCode both use exactly these five fields, so two keys
 * built from the same numbers find the same hash map entry. toString lists the fields for
 * messages.
 */
package SourceFile;

import java.util.Objects;

/**
 * Identifies one comment: the raw data record, question, answer, person and layer that it belongs
 * to, the columns of the comment table's unique key.
 */
public final class CommentKey2 {

    final int rawDataId;
    final int questionId;
    final int answerId;
    final int personCode;
    final int layer;

    public CommentKey2(int rawDataId, int questionId, int answerId, int personCode, int layer) {
        this.rawDataId = rawDataId;
        this.questionId = questionId;
        this.answerId = answerId;
        this.personCode = personCode;
        this.layer = layer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CommentKey2)) {
            return false;
        }
        CommentKey2 other = (CommentKey2) o;
        return rawDataId == other.rawDataId && questionId == other.questionId && answerId == other.answerId
                && personCode == other.personCode && layer == other.layer;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the five ints into a new array on every call. It stays consistent
        // with equals because both read the same fields.
        return Objects.hash(rawDataId, questionId, answerId, personCode, layer);
    }

    @Override
    public String toString() {
        return "rawdataid=" + rawDataId + ", frageid=" + questionId + ", antwortid=" + answerId + ", person="
                + personCode + ", layer=" + layer;
    }
}
