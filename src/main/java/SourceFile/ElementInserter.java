/*
 * Declares three insert operations, each taking a parent QuestionBlock, an Integer answer value
 * and a trailing Integer varargs line parameter.
 */
package SourceFile;

public interface ElementInserter {

    void insertElements(QuestionBlock<?> parent, QuestionBlock<?> targ, Item<?> targetItem,
                        Integer answerValue, Integer... line);

    void insertElement(QuestionBlock<?> parent, Item<?> targetItem, Integer answerValue, Integer... line);

    void insertGroup(QuestionBlock<?> parent, QuestionBlock<?> targetGroup, Integer answerValue, Integer... line);

}
