/*
 * Single column of the clause matriculation import; a course shows as its KVV id, the same key the
 * import step uses to look up courses.
 */
package SourceFile;

import java.util.List;

class MatriculationNumberColumn extends ImportColumn<Course, MatriculationEntry> {

	MatriculationNumberColumn(ClauseMatriculationImportWizard clauseMatriculationImportWizard) {

	}

	@Override
	public String getTitle() {
		return "Matrikelnummer";
	}

	@Override
	public String formatSource(Course participant) {
		return participant.getKvvId();
	}

	/**
	 * Accepts every value: stores it unchanged in the entry and returns null.
	 */
	@Override
	public String validate(String value, MatriculationEntry entry, List<MatriculationEntry> entries) {
		entry.matriculationNumber=value;
		return null;
	}

	@Override
	public String formatValue(MatriculationEntry entry) {
		return entry.matriculationNumber;
	}
}
