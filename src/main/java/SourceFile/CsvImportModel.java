/*
 * Holds the state of a CSV course import and answers duplicate checks for names and pseudonyms.
 * Each lookup compares in lower case against two sets: values of the project's existing surveys,
 * loaded lazily on first use, and values of rows added in this import through addValue. The
 * pseudonym category number is fixed at construction and stays null outside categories mode.
 */
package SourceFile;

import java.util.HashSet;

/**
 * Datenmodell der Aktion zum Einlesen der CSV-Datei mit den zu importierenden
 * {@link Course} Einträgen.
 */
public class CsvImportModel extends ImportData<Course, DateRangeSettings> {


	/**
	 * Null until the first nameExists call; later changes to the project's surveys are not picked
	 * up.
	 */
	private HashSet<String> namesLower; // lowercase
	private HashSet<String> pseudonymsLower;

	/**
	 * Namen, die importiert worden sind
	 */
	private HashSet<String> addedNames = new HashSet<String>();
	private HashSet<String> addedPseudonyms = new HashSet<String>();

	private Evaluation project;
	/**
	 * <code>null</code>, wenn es keine Pseudonyme gibt
	 */
	private final Integer pseudonymIndex;

	public CsvImportModel(Evaluation project) {
		this.project = project;
		if(project.getMode().isCategoriesMode()){
			// The pseudonym category's number, as used by isPseudonymColumn and the pseudonym
			// lookups.
			pseudonymIndex = project.getCategoryNumber(project.getPseudonymCategoryName());
		} else {
			pseudonymIndex = null;
		}
	}

	public boolean nameExists(String nameLowercase){
		if(namesLower == null){
			namesLower = new HashSet<String>();
			namesLower.addAll(project.getSurveys().stream().map(survey -> survey.getName().toLowerCase()).toList());
		}
		// Both sides are lowered, so "Kurs A" matches an existing "kurs a" whatever case the
		// caller passes.
		return namesLower.contains(nameLowercase.toLowerCase()) || addedNames.contains(nameLowercase.toLowerCase());
	}

	boolean pseudonymExists(String pseudonymLowercase) {
		if(pseudonymsLower == null) {
			pseudonymsLower = new HashSet<>();
			if(pseudonymIndex != null) {
				// Stays empty when there is no pseudonym category, so every pseudonym then counts
				// as new.
				pseudonymsLower.addAll(project.getSurveys().stream().map(survey -> survey.getFreeAttribute(pseudonymIndex).toLowerCase()).toList());
			}
		}
		return pseudonymsLower.contains(pseudonymLowercase.toLowerCase()) || addedPseudonyms.contains(pseudonymLowercase.toLowerCase());
	}

	public String getCategoryName(int number){
		return project.getCategoryName(number);
	}

	/**
	 * Forgets only this import's rows; the lazily loaded project values stay.
	 */
	public void clearAdded() {
		addedNames.clear();
		addedPseudonyms.clear();
	}
	
	/**
	 * Gibt <code>true</code> zurück, wenn die Kategorie mit übergebener Spaltennummer ist das Pseudonym.
	 */
	public boolean isPseudonymColumn(int columnNumber){
		return pseudonymIndex != null && pseudonymIndex.intValue() == columnNumber;
	}
	
	@Override
	public void addValue(DateRangeSettings model) {
		super.addValue(model);
		// Recording the row here makes a later row with the same name or pseudonym in the same
		// file a duplicate.
		addedNames.add(model.getName().toLowerCase());
		if(pseudonymIndex != null){
			addedPseudonyms.add(model.getCategory(pseudonymIndex).toLowerCase());
		}
	}

	
	public boolean isParticipantLimitEnabled() {
		return project.isParticipantLimitEnabled();
	}

}
