/*
 * Pairs a list of vote repositories with a list of comment data in public mutable fields, storing
 * the given references unchanged.
 */
package SourceFile;

import java.util.List;

public class QuestionBundle {
    public List<VoteRepository> questions;
    public List<CommentData> groups;

    public QuestionBundle(List<VoteRepository> questions, List<CommentData> groups) {
        this.questions = questions;
        this.groups = groups;
    }
}
