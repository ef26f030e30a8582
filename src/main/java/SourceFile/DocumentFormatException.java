package SourceFile;

/**
 * Unchecked exception for a document (file name pattern, form) whose format can't be used.
 */
public class DocumentFormatException extends RuntimeException {

}
