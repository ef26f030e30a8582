/*
 * Checked exception with no members of its own beyond Exception's.
 */
package SourceFile;

public class InvalidSelectionException extends Exception {

}
