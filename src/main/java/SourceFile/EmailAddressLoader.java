/*
 * Collects the distinct e-mail addresses of a source's persons, with subclasses deciding which
 * persons count. execute clears earlier results, gets the records from fetchRecords and keeps each
 * trimmed address that Stuff.isValidEmail accepts; the TreeSet sorts them and drops duplicates.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * Lade E-Mail-Adressen aus der Datenbank
 */
public abstract class EmailAddressLoader extends ActionTask {
	private Evaluation source;
	private TreeSet<String> addresses = new TreeSet<String>();

	@Override
	final public void execute() {
		addresses.clear();
		
		fireProgress(10, getName(), "Hole E-Mail-Adresssen aus der Datenbank");

		List<Person> records = fetchRecords(source);

		collectAddresses(records);
	}

	protected abstract List<Person> fetchRecords(Evaluation source);

	private void collectAddresses(List<Person> records) {
		for (int i = 0; i < records.size(); i++) {
			Person r = records.get(i);
			
			fireProgress(i, records.size(), 0, records.size(), getName(), "Lade E-Mail-Adressen");
			String email = r.getEmail();
			
			// Persons without an address are skipped; trimming before validation makes padded
			// copies of one address count once.
			if (email == null) {
				continue;
			}
			
			email = email.trim();

			if (Stuff.isValidEmail(email)) {
				addresses.add(email);
			}
		}
	}

	@Override
	public String getName() {
		return "E-Mail-Adressen laden";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	public Collection<String> getAddresses() {
		return addresses;
	}

	public void setSource(Evaluation theCurEv) {
		source = theCurEv;
	}

}
