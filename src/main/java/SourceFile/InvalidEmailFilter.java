/*
 * An email check that accepts valid addresses and removes each invalid one from the set passed in;
 * the heading text introduces the list of rejected addresses.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Set;
import java.util.logging.Logger;

public class InvalidEmailFilter extends EmailCheck {

	private static final Logger logger = Logger
		.getLogger(InvalidEmailFilter.class.getName());

	@Override
	protected boolean checkAddress(String value,
		Set<String> emails) {
		if (Stuff.isValidEmail(value)) {
			return true;
		}

		// Removing here changes the caller's set, so the invalid address is dropped from that
		// collection as well as reported.
		emails.remove(value);
		return false;
	}

	@Override
	protected String getCheckName() {
		return "Folgende E-Mail-Adressen sind ungültig und werden deshalb nicht berücksichtigt:";
	}

}
