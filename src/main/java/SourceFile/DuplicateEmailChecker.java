/*
 * Filters repeated e-mail addresses: the first occurrence of an address passes and is remembered,
 * and checkAddress returns false for every later identical one, which the check name announces as
 * duplicates.
 */
package SourceFile;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

public class DuplicateEmailChecker extends EmailCheck {

	private static final Logger LOGGER = Logger.getLogger(DuplicateEmailChecker.class.getName());
	
	/**
	 * Lives as long as this checker, so repeats are caught across calls too; matching is exact
	 * string equality, so case matters.
	 */
	private Set<String> seenAddresses;

	public DuplicateEmailChecker() {
		super();
		seenAddresses = new HashSet<>();
	}
	
	@Override
	protected boolean checkAddress(String address, Set<String> invalidAddresses) {
		final boolean contained = seenAddresses.contains(address);
		if(contained)
			return false;
		else 
			seenAddresses.add(address);
		return true;
	}

	@Override
	protected String getCheckName() {
		return "Folgende E-Mail-Adressen sind doppelt und werden nur jeweils einmal berücksichtigt:";
	}

}
