/*
 * Descriptor for the sum_data action, which fetches summary data for one wave or category; its
 * default constructor is public.
 */
package SourceFile;

public class SumDataAction implements CommandDescriptor {
	@Override
	public String getName() {
		return "sum_data";
	}

	@Override
	public String getTitle() {
		return "Summendaten abrufen";
	}

	@Override
	public String getDescription() {
		return "Ruft die Summendaten zu einer Welle / Kategorie des Projektes ab";
	}
}
