/*
 * Three person role constants, DOZENT, ADDITIONAL_DOZENT and TUTOR, with no data or behaviour of
 * their own.
 */
package SourceFile;

public enum PersonRole {
	DOZENT,
	ADDITIONAL_DOZENT,
	TUTOR
}
