/*
 * Checked exception signalling that the chosen wave for the return display no longer exists.
 */
package SourceFile;

public class SurveyNotFoundException extends Exception {
public SurveyNotFoundException( String message ) {
	super( message );
}
}
