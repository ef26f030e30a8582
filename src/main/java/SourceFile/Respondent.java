/*
 * Holds the data each scan check needs about one participant: display name and whether a paper
 * form was printed.
 */
package SourceFile;

public class Respondent {

	String name;
	boolean hasPrintedForm;

	Respondent(String name, boolean hasPrintedForm) {
		this.name = name;
		this.hasPrintedForm = hasPrintedForm;
	}
}
