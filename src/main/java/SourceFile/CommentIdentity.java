/*
 * A value key of four ids, with equality and a hash over all of them, so maps keyed by it gather
 * the rows of every layer that share one comment.
 */
package SourceFile;

import java.util.Objects;

/**
 * Identifies a comment independent of its layer: the raw data record, question, answer and
 * person. Rows of several layers with the same identity are versions of one comment.
 */
public final class CommentIdentity {

    final int rawDataId;
    final int questionId;
    final int answerId;
    final int personCode;

    public CommentIdentity(int rawDataId, int questionId, int answerId, int personCode) {
        this.rawDataId = rawDataId;
        this.questionId = questionId;
        this.answerId = answerId;
        this.personCode = personCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CommentIdentity)) {
            return false;
        }
        CommentIdentity other = (CommentIdentity) o;
        // No layer field takes part in the comparison, so a row and its copy in another layer
        // compare equal; for example, (10, 3, 0, 7) in two layers yields one key.
        return rawDataId == other.rawDataId && questionId == other.questionId && answerId == other.answerId
                && personCode == other.personCode;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields that equals compares, so equal identities share a bucket.
        return Objects.hash(rawDataId, questionId, answerId, personCode);
    }
}
