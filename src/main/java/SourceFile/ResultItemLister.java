/*
 * EmailAddressLoader variant whose records are the persons of the given questionnaire.
 */
package SourceFile;

import java.util.List;

public class ResultItemLister extends EmailAddressLoader {

	@Override
	protected List<Person> fetchRecords(Evaluation questionnaire) {

		return questionnaire.getPersons();
	}

}
