/*
 * Holds one participant row during import: name, ID and matriculation numbers, email, group,
 * permutation, a validity flag, answers and an optional solution. The package-private setters let
 * the import columns write cleaned cell values. The validity flag is shown as a localized yes/no
 * through getValidLabel.
 */
package SourceFile;

public class ImportParticipant {

	private String matriculationNumber;
	private String email;
	private String group;
	private String name;
	private String idNumber;
	private String permutation;
	private boolean valid;
	private String[] answers;
	private String[] solution;
	
	
	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public String getIdNumber() {
		return idNumber;
	}

	void setIdNumber(String kurseKvvId) {
		this.idNumber = kurseKvvId;
	}

	public String getMatriculationNumber() {
		return matriculationNumber;
	}

	void setMatriculationNumber(String studentId) {
		this.matriculationNumber = studentId;
	}

	public String getEmail() {
		return email;
	}

	void setEmail(String eMail) {
		this.email = eMail;
	}

	public String getPermutation() {
		return permutation;
	}

	public void setPermutation(String permutation) {
		this.permutation = permutation;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}
	
	public String getValidLabel() {
		if(valid) {
			return Messages.getString("generic.yes");
		}else {
			return Messages.getString("generic.no");
		}
	}

	void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Returns the array passed to the constructor itself, so writes through setAnswer are visible
	 * to callers holding it.
	 */
	public String[] getAnswers() {
		return answers;
	}

	/**
	 * questionNumber is 1-based, so question 1 writes answers[0]. The answers array must be
	 * non-null and long enough; 0 or a number above its length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setAnswer(int questionNumber, String answer) {
		answers[questionNumber-1]  = answer;
	}
	
	/**
	 * Null when the participant was built with the eight-argument constructor.
	 */
	public String[] getSolution() {
		return solution;
	}
	
	/**
	 * Delegates with a null solution.
	 */
	public ImportParticipant(String name, String idNumber, String matriculationNumber, String email, String group, String permutation, boolean isValid, String[] answers) {
		this(name, idNumber, matriculationNumber, email, group, permutation, isValid, answers, null);
	}

	public ImportParticipant(String name, String idNumber, String matriculationNumber, String email, String group, String permutation, boolean isValid, String[] answers, String[] solution) {
		this.name = name;
		this.idNumber = idNumber;
		this.matriculationNumber = matriculationNumber;
		this.email = email;
		this.group = group;
		this.permutation = permutation;
		this.valid = isValid;
		this.answers = answers;
		this.solution = solution;
	}
}
