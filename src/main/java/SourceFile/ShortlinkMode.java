/*
 * Which shortlink ShortlinkEditDialog edits; each value maps to a ShortlinkTarget there.
 */
package SourceFile;

public enum ShortlinkMode
{
	QUESTIONNAIRE, LOGINPAGE, ANONYMIZE,
	RESULT, IMMEDIATE_RESULT
}
