/*
 * A page on which nothing was recognized. It reports itself as ignored and empty, raises no
 * identifier problem and never needs correction. Every lookup answers with null, zero, false or an
 * empty set. Adding questions, blocks or checkbox answers stores nothing and returns null, and
 * removeQuestionBlock and resetQuestions do nothing. Code that handles it as an
 * AbstractRecognizedPage must therefore check results for null, or test isEmptyPage first. Its
 * only setup is the inherited metaInformation, which gets a fresh, cleared instance.
 */
package de.talvano.zensus.paper;

import de.talvano.common.pdf.QuestionType;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EmptyPage extends AbstractRecognizedPage
{
    public EmptyPage()
    {
        // Clearing right away means code reading meta information from an empty page sees cleared
        // values, not a null field.
        this.metaInformation = new PageMetaInformation();
        this.metaInformation.clear();
    }

    @Override
    public boolean isIgnored()
    {
        // Both this and isEmptyPage return true, so an empty page always counts as ignored as
        // well.
        return true;
    }

    @Override
    public boolean isEmptyPage()
    {
        return true;
    }

    @Override
    public boolean bogenIdProblem()
    {
        return false;
    }

    @Override
    public RecoQuestionBlockData addQuestionBlock(String questionId)
    {
        // Nothing is stored, so a later getQuestionBlock or hasQuestion for the same id still
        // finds nothing.
        return null;
    }

    @Override
    public RecoQuestionData addQuestion(String questionId, QuestionType questionType)
    {
        return null;
    }

    @Override
    public RecoAnswerData addCheckboxAnswer(String id, Integer answerIndex, DoubleRectangle rectangle)
    {
        // The rectangle is dropped, and getCheckboxArea for that id returns null afterwards.
        return null;
    }

    @Override
    public boolean needsCorrection(RecoQuestionData question)
    {
        return false;
    }

    @Override
    public boolean needsCorrection(RecoQuestionBlockData qblock, boolean hasOwnId)
    {
        return false;
    }

    @Override
    public Set<NeedsCorrectionReason> getNeedsCorrectionReasons(String id)
    {
        // Hopefully nobody will add stuff to this.
        return new HashSet<NeedsCorrectionReason>(0);
    }

    @Override
    public Set<NeedsCorrectionReason> getBlockNeedsCorrectionReasons(String qblockId)
    {
        // Unlike getNeedsCorrectionReasons, this returns null rather than an empty set, so callers
        // must check before iterating.
        return null;
    }

    @Override
    public RecoQuestionData getQuestion(String questionId)
    {
        return null;
    }

    @Override
    public RecoQuestionBlockData getQuestionBlock(String questionId)
    {
        return null;
    }

    @Override
    public DoubleRectangle getTextFieldArea(String key1)
    {
        return null;
    }

    @Override
    public DoubleRectangle getTextFieldArea(String key1, int i)
    {
        return null;
    }

    @Override
    public double getGrayRating(String key, int i)
    {
        // Zero comes back for gray rating and inner white value alike. These values cannot tell an
        // empty page apart from an area that measured zero.
        return 0;
    }

    @Override
    public double getInnerWhiteValue(String id, int idx)
    {
        return 0;
    }

    @Override
    public DoubleRectangle getCheckboxArea(String questionId, int answerId)
    {
        return null;
    }

    @Override
    public Rectangle getCheckboxCalcArea(String questionId, int answerId)
    {
        return null;
    }

    @Override
    public Iterator<Integer> getCheckboxAreasIterator(String questionId)
    {
        // No iterator is supplied, so a for-each over the result throws NullPointerException.
        return null;
    }

    @Override
    public RecoState getCheckboxState(String questionId, int answerId)
    {
        return null;
    }

    @Override
    public RecoState getRecognizedCheckboxState(String questionId, int answerId)
    {
        return null;
    }

    @Override
    public RecoState getTextFieldState(String questionId, int answerId)
    {
        return null;
    }

    @Override
    public boolean hasQuestion(String questionId)
    {
        return false;
    }

    @Override
    public int getQuestionCount(boolean countEmptyAreas)
    {
        // The count is zero whether or not empty areas are included, so loops bounded by it never
        // reach getQuestionIdAt.
        return 0;
    }

    @Override
    public int getQuestionCount(QuestionType questionType, boolean countEmptyAreas)
    {
        return 0;
    }

    @Override
    public String getQuestionIdAt(int index)
    {
        return null;
    }

    @Override
    public String getQuestionIdAt(int index, QuestionType questionType)
    {
        return null;
    }

    @Override
    public int getQuestionBlockCount(boolean nurIgnorierte)
    {
        return 0;
    }

    @Override
    public RecoQuestionBlockData getQuestionBlockAt(int index)
    {
        return null;
    }

    @Override
    public int countCheckboxAnswers(String questionId)
    {
        return 0;
    }

    @Override
    public List<Integer> getMarkedAnswerIds(String questionId)
    {
        // This is null, not an empty list, so callers must check before reading marked answers.
        return null;
    }

    @Override
    public void removeQuestionBlock(RecoQuestionBlockData question)
    {

    }

    @Override
    public Collection<String> getQuestionIds(boolean nurIgnorierte)
    {
        // Id collections are null rather than empty, here and in the two methods that follow.
        return null;
    }

    @Override
    public Collection<String> getQuestionIds(QuestionType type,
                    boolean nurIgnorierte)
    {
        return null;
    }

    @Override
    public Collection<String> getQuestionBlockIds()
    {
        return null;
    }

    @Override
    public NeedsCorrectionReason getPageNeedsCorrectionReason()
    {
        return null;
    }

    @Override
    public boolean needsCorrection()
    {
        // The page never asks for correction, which matches the zero count and the null question
        // and block ids below.
        return false;
    }

    @Override
    public int getNotIgnoredNeedsCorrectionCount()
    {
        return 0;
    }

    @Override
    public String getFirstNeedsCorrectionQuestionId()
    {
        return null;
    }

    @Override
    public String getFirstNeedsCorrectionQuestionBlockId()
    {
        return null;
    }

    @Override
    public void resetQuestions()
    {

    }

    @Override
    public Map<String, Boolean> getFreeQWasMarked()
    {
        // No map of free-question marks exists, so callers get null.
        return null;
    }

}
