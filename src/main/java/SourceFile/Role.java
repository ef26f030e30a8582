package SourceFile;

/**
 * Terms for the people taking part, in female, male or both forms.
 */
enum Role
{
	FEMALE_AND_MALE("Benutzerinnen und Benutzer", "Anwenderinnen und Anwender", "Betreuerinnen und Betreuer"), FEMALE(
			"Benutzerin", "Anwenderin", "Betreuerin"), MALE("Benutzer", "Anwender", "Betreuer");
	/*
	 * Terms to use when referring to a member of the group (male, female, and both) in applications and supervisors category.
	 */
	private final String userTerm;
	private final String applicantTerm;
	private final String supervisorTerm;
	/**
	 * Create a new Role term.
	 */
	Role(String userTerm, String applicantTerm, String supervisorTerm) {
		this.userTerm = userTerm;
		this.applicantTerm = applicantTerm;
		this.supervisorTerm = supervisorTerm;
	}
	/**
	 * Return the user, applicant or supervisor term for the given survey type.
	 */
	public String termFor(SurveyType2 questionnaire) {
		// The questorProOnly list is checked first, so a type in both lists gets the applicant
		// term.
		for (SurveyType2 qp : SurveyType2.questorProOnly) {
			if (qp.equals(questionnaire)) {
				return applicantTerm;
			}
		}
		for (SurveyType2 qp : SurveyType2.unizensusOnly) {
			if (qp.equals(questionnaire)) {
				return supervisorTerm;
			}
		}
		// Any type in neither list, and a null type, gets the user term.
		return userTerm;
	}
}
