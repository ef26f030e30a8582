/*
 * Holds the column values of one comment row; Comment.insert takes it as input, and each Comment
 * keeps one as its loaded state.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

public class CommentData
{
	Integer				answerId;

	String				text;
	Course				evaluation;
	Person				person;
	Frage				question;
	Integer				rawDataId;
	Integer				layer;
	Boolean				clearance;
	
	CommentData()
	{
		
	}
	public CommentData(String text, Course evaluation, Person person, Frage question,
			Integer answerId, Integer rawDataId, Boolean clearance)
	{
		// Person-code answers are stored trimmed; any other text is kept exactly as given,
		// whitespace included.
		if (question.isPersonCode())
			this.text = text.trim();
		else
			this.text = text;
		this.evaluation = evaluation;
		this.person = person;
		this.question = question;
		this.answerId = answerId;
		this.rawDataId = rawDataId;
		this.clearance = clearance;
	}

	/**
	 * Leaves rawDataId and clearance null; insertAllForRawData can fill the id later, and insert
	 * writes a null clearance as SQL NULL.
	 */
	public CommentData(String result, Course survey, Person appointment, Frage question,
			Integer answerId)
	{
		this(result, survey, appointment, question, answerId, null, null);
	}
	public Integer getRawDataId()
	{
		return rawDataId;
	}

	public Frage getQuestion() { return question; }

	public Integer getAnswerId() { return answerId; }

	public Person getPerson()
	{
		return person;
	}

	public String getText()
	{
		return text;
	}

	public Course getEvaluation()
	{
		return evaluation;
	}	
}
