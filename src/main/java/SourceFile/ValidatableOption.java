/*
 * Contract for an option that can report whether it is valid and whether it may be edited.
 */
package SourceFile;

public interface ValidatableOption {

	boolean isValid();

	boolean isEditable();

}
