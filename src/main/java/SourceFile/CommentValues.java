/*
 * Holder filled once in the constructor with final fields. It keeps the layer next to the key
 * together with the clearance, course id and text read from the same row.
 */
package SourceFile;

/**
 * One stored row of a comment: its key with the layer, and the values read with it.
 */
final class CommentValues {

    final CommentKey2 key;
    final int layer;
    final int clearance;
    final int courseId;
    final String text;

    CommentValues(CommentKey2 key, int layer, int clearance, int courseId, String text) {
        this.key = key;
        this.layer = layer;
        this.clearance = clearance;
        this.courseId = courseId;
        this.text = text;
    }
}
