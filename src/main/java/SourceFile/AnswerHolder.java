/*
 * Holds one raw answer for summary rendering: either a text comment or an image comment.
 */
package SourceFile;

public class AnswerHolder
{
    Comment     commentAnswer;
    ImageComment imageAnswer;
    DbAnswer    dbAnswer;
    
    public AnswerHolder(Comment comment)
    {
        commentAnswer = comment;
    }
    public AnswerHolder(ImageComment ic)
    {
        imageAnswer = ic;
    }
}
