/*
 * Three constants whose ordinal and compareTo follow the order NEVER, MAYBE, ALWAYS.
 */
package SourceFile;

public enum Likelihood {
    NEVER, MAYBE, ALWAYS
}
