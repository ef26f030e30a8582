/*
 * Runs the clause matriculation import: beforeImport clears the referee flag on every course, then
 * each record is looked up by its number and flagged, so after a run only the listed courses carry
 * it.
 */
package SourceFile;

import lombok.SneakyThrows;

class ClauseMatriculationImportStep extends CsvImportTask2<ClauseImportConfig, Course, MatriculationEntry> {

	public ClauseMatriculationImportStep(ClauseMatriculationImportWizard clauseMatriculationImportWizard,
		ClauseImportConfig config) {
		super(config);
	}

	@Override
	public String getName() {
		return "Gleitklausel-Matrikel-Import";
	}

	@Override
	protected String getProgressTitle() {
		return "Gleitklausel-Matrikel-Import";
	}

	@Override
	protected void beforeImport() {
		// clear the flag everywhere; only the imported entries get it back
		Application.getDatabase().getCourses().forEach(course -> course.setExtAtt(EvaluationOption.AA_CLAUSE_REFEREE, String.valueOf(Boolean.FALSE)));
	}

	@SneakyThrows
	protected void importEntry(MatriculationEntry entry) {
		try {
			Course course = Course.findByKvvId(entry.matriculationNumber);
			if(course == null) {
				throw new DataException("Kein Prüfling gefunden zu Matrikelnummer: " + entry.matriculationNumber);
			}
			course.setExtAtt(EvaluationOption.AA_CLAUSE_REFEREE, Boolean.valueOf(true).toString());
			course.save();
		} catch(DuplicateKeyException e) {
			throw new DataException(e);
		}
	}

	protected MatriculationEntry createEntry() {
		return new MatriculationEntry();
	}

	@Override
	protected MatriculationEntry createRecord() {
		return createEntry();
	}

	@Override
	protected void importRecord(MatriculationEntry record) {
		importEntry(record);
	}

}
