/*
 * Holds an ordered, mutable list of QuestionItem2 rows under a number, with an exclusive flag and
 * group id that default to false and null, and a selected value that can be set only once. Rows
 * can be put at the front, put before the last row, merged in from another group, or removed.
 */
package SourceFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnswerGroup implements Serializable
{
	private final Integer number;
	private final List<QuestionItem2> answers;
	private final boolean exclusive;
	private final Integer groupId;
	private Integer selectedValue = null;

	public AnswerGroup(Integer number)
	{
		this(number, false, null);
	}

	public AnswerGroup(Integer number, boolean exclusive, Integer groupId)
	{
		this.number = number;
		this.exclusive = exclusive;
		this.groupId = groupId;
		answers = new ArrayList<>();
	}

	public void absorb(AnswerGroup other)
	{
		answers.addAll(other.answers);
	}

	public Integer getSelectedValue()
	{
		return selectedValue;
	}

	/**
	 * Only a call made while the field is still null takes effect, so later calls are ignored
	 * unless the first one passed null.
	 */
	public void setSelectedValue(Integer selectedValue)
	{
		if (this.selectedValue == null)
		{
			this.selectedValue = selectedValue;
		}
	}

	public Integer getNumber()
	{
		return number;
	}

	public void add(QuestionItem2 qi)
	{
		answers.add(qi);
	}

	/**
	 * Returns the live list, so changes made by callers alter this group.
	 */
	public List<QuestionItem2> getAnswers()
	{
		return answers;
	}

	public boolean isEmpty()
	{
		return answers.isEmpty();
	}

	public void addFirst(QuestionItem2 selectTextRow)
	{
		answers.add(0, selectTextRow);
	}

	/**
	 * With rows [a, b], inserting x gives [a, x, b]; on an empty list x is simply appended.
	 */
	public void addBeforeLast(QuestionItem2 selectTextRow)
	{
		if (answers.size() > 0)
		{
			answers.add(answers.size() - 1, selectTextRow);

		} else
		{
			answers.add(selectTextRow);
		}
	}

	/**
	 * True as soon as any row is a select row or of type QUESTION; an empty group gives false.
	 */
	public boolean hasQuestionAnswer()
	{
		for (QuestionItem2 qi : answers)
		{
			if (qi.isSelectRow() || qi.getType() == RowType.QUESTION)
			{
				return true;
			}
		}
		return false;
	}

	void removeAll(List<QuestionItem2> qis)
	{
		answers.removeAll(qis);
	}

	/**
	 * On an empty list remove(-1) throws IndexOutOfBoundsException.
	 */
	public void removeLast()
	{
		answers.remove(answers.size() - 1);
	}

	public boolean isExclusive()
	{
		return exclusive;
	}

	public Integer getGroupId()
	{
		return groupId;
	}

}
