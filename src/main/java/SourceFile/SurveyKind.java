/*
 * Kinds chosen in ProjectTypeDialog; COMPLEX opens the full NewProjectDialog.
 */
package SourceFile;

enum SurveyKind {
	ANONYM,
	PSEUDONYM,
	KNOWN,
	ELECTION,
	COMPLEX
}
