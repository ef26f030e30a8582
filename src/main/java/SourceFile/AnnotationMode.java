/*
 * Display modes; PageMouseHandler accepts edits only in ALL_ANNOTATIONS, QUESTION_FRAME and
 * CORNERS_AND_MARK_POS.
 */
package SourceFile;

public enum AnnotationMode
{
	ALL_ANNOTATIONS,
	NO_ANNOTATIONS,
	QUESTION_FRAME,
	CORNERS_AND_MARK_POS,
	META_INFO;
}
