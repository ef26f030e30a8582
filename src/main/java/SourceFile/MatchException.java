/*
 * A runtime exception that only forwards its message and cause to RuntimeException, so no throws
 * clause is needed.
 */
package SourceFile;

/**
 * Thrown when a switch over an enum meets a constant that none of its cases handles, for example
 * one added to the enum after the switch was written.
 */
public class MatchException extends RuntimeException {

    public MatchException(String message, Throwable cause) {
        super(message, cause);
    }
}
