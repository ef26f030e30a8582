/*
 * Plain holder of a question id and four type flags, filled and read directly through its
 * package-visible fields.
 */
package SourceFile;

/**
 * The type flags of one question, read once from table frage and kept in a cache by question id.
 */
class QuestionInfo {

	int questionId;
	boolean tutor;
	boolean multipleChoice;
	boolean freeText;
	boolean wildcard;
}
