/*
 * The three outputs a page break can apply to.
 */
package SourceFile;

public enum PageBreakScope {

	QUESTIONNAIRE,
	DETAIL_RESULT,
	PROFILE_RESULT;

}
