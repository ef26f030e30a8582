/*
 * A concrete QuestionGroup subtype that adds no members of its own.
 */
package SourceFile;

public class ChoiceResult extends QuestionGroup
{

}
