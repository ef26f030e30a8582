/*
 * Selects which filter question help text getQuestionHelp builds.
 */
package SourceFile;

enum FilterHelpTopic {
	QUESTION_BLOCK_FILTER_EDITOR, QUESTION_BLOCK_FILTER_EDITOR_POPUP_FIRST_QUESTION, QUESTION_BLOCK_FILTER_EDITOR_POPUP_NEXT_QUESTIONS;
}
