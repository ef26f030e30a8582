/*
 * Mutable record of a question's stored attributes with public fields that callers read and write
 * directly. The full constructor sets every field except id; the empty one leaves all of them at
 * null or false, so id, and any field not passed, must be assigned separately.
 */
package SourceFile;

/**
 * The stored attributes of one question (one row of table frage): what a new question is created
 * from and what a loaded question holds.
 */
public class QuestionSpec {

	/**
	 * Null until set from outside; getId returns it unchanged.
	 */
	public Integer id;
	public Integer weight;
	public AnswerRange range;
	public String text;
	public QuestionType3 type;
	public QuestionBlock3 questionBlock;
	/**
	 * The question's position in its block.
	 */
	public Integer place;
	public Boolean tutor;
	public Boolean mandatory;
	/**
	 * Lower bound of a number or image question; for multiple choice, 1 marks multiple selection.
	 */
	public Long minValue;
	/**
	 * Upper bound of a number or image question; for free text, the maximal length.
	 */
	public Long maxValue;
	/**
	 * Whether free text answers may be published; null when not set.
	 */
	public Boolean publicRep;
	public String noteLabel;
	public String note;
	/**
	 * Primitive, so an empty spec has false here rather than null.
	 */
	public boolean showNotePopup;

	public QuestionSpec() {
	}

	public QuestionSpec(Integer weight, AnswerRange range, String text, QuestionType3 type, QuestionBlock3 questionBlock,
			Integer place, Boolean tutor, Boolean mandatory, Long minValue, Long maxValue, Boolean publicRep,
			String noteLabel, String note, boolean showNotePopup) {
		this.weight = weight;
		this.range = range;
		this.text = text;
		this.type = type;
		this.questionBlock = questionBlock;
		this.place = place;
		this.tutor = tutor;
		this.mandatory = mandatory;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.publicRep = publicRep;
		this.noteLabel = noteLabel;
		this.note = note;
		this.showNotePopup = showNotePopup;
	}

	public Integer getId() {
		return id;
	}
}
