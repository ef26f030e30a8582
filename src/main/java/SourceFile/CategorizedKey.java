/*
 * A value key of three ids that compares and hashes on all of them, so it can index maps and sets
 * of categorized answers.
 */
package SourceFile;

import java.util.Objects;

/**
 * A categorized answer: the question, the answer (0 for free text) and the raw data record that
 * it belongs to.
 */
public final class CategorizedKey {

    final int questionId;
    final int answerId;
    final int rawDataId;

    public CategorizedKey(int questionId, int answerId, int rawDataId) {
        this.questionId = questionId;
        this.answerId = answerId;
        this.rawDataId = rawDataId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class is final, so the instanceof test stays symmetric. Keys (7, 0, 12) and (7, 0,
        // 12) are equal, while (7, 1, 12) is not.
        if (!(o instanceof CategorizedKey)) {
            return false;
        }
        CategorizedKey other = (CategorizedKey) o;
        return questionId == other.questionId && answerId == other.answerId && rawDataId == other.rawDataId;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal keys land in the same
        // bucket.
        return Objects.hash(questionId, answerId, rawDataId);
    }
}
