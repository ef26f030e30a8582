/*
 * Pairs a question element's tag name with its integer ID, as read from questionnaire XML.
 */
package SourceFile;

class QuestionRef {
	String type;
	int id;
	
	/**
	 * Konstruktor.
	 */
	public QuestionRef(String type, int id) {
		super();
		this.type = type;
		this.id = id;
	}
}
