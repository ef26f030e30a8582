/*
 * Supplies the evaluation's persons followed by its additional persons, appended to the list
 * getPersons returned.
 */
package SourceFile;

import java.util.List;

/**
 * Lade E-Mail-Adressen aus der Datenbank
 */
public class ExtendedEmailLoader extends EmailAddressLoader {

	@Override
	protected List<Person> fetchRecords(Evaluation theEvaluation) {
		List<Person> records = theEvaluation.getPersons();
		records.addAll(theEvaluation.getAdditionalPersons());
		return records;
	}
}
