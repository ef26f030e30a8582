/*
 * OptionRule implementation with no members of its own, so it relies entirely on what the
 * interface provides.
 */
package SourceFile;

class NoOpOptionRule implements OptionRule {
}
