package SourceFile;

/**
 * A mail dialog whose texts may refer to one survey; the mail editor asks it for that survey to
 * offer the survey's variables besides the project's.
 */
public interface SurveyMailCallback {

	/**
	 * @return the survey the mail is about, or null when it is about the whole project
	 */
	Course getSource();
}
