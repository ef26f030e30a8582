/*
 * Declares three string accessors that implementers supply and callers only read.
 */
package SourceFile;

public interface AnswerCodeInfo {

	String getCorrectDescription();

	String getAnnotationValue();

	String getDirExt();

}
