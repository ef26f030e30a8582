/*
 * Declares no methods, so it only marks implementing types.
 */
package SourceFile;

public interface OptionRule {
}
