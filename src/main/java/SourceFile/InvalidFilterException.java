/*
 * Checked exception with no members of its own beyond Exception's.
 */
package SourceFile;

public class InvalidFilterException extends Exception {

}
