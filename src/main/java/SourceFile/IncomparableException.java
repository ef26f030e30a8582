package SourceFile;

/**
 * Signals that two results cannot be compared statistically, for example because their scales
 * differ; the comparison is then left out.
 */
public class IncomparableException extends RuntimeException {
}
