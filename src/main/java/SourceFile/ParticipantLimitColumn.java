/*
 * Required import column for a course's participant limit, also recognised under the alias title
 * "Rücklaufschranke".
 */
package SourceFile;

import java.util.List;
import java.util.logging.Level;

class ParticipantLimitColumn extends ImportColumn<Course, DateRangeSettings> {

	private final CsvImportModel model;

	public ParticipantLimitColumn(CsvImportModel model) {
		this.model = model;
	}

	@Override
	public boolean isRequired() {
		return true;
	}

	@Override
	public String formatSource(Course source) {
		return source.getName();
	}

	@Override
	public String validate(String input, DateRangeSettings dest, List<DateRangeSettings> allSources) {
		// Text that is not an integer is logged and stored as 0, not reported, so validate never
		// returns an error; "abc" gives a limit of 0.
		int i = 0;
		try{
			i = Integer.parseInt(input);
		} catch(NumberFormatException nfe){
			CsvImportWizard.logger.log(Level.WARNING, "Ungültige Zahl für die Teilnahmebegrenzung: " + input);
		}
		dest.setParticipantLimit(i);
		return null;
	}

	@Override
	public String formatValue(DateRangeSettings model) {
		return String.valueOf(model.getParticipantLimit());
	}

	@Override
	public String getTitle() {
		return "Teilnahmebegrenzung";
	}

	@Override
	protected List<String> getAliases() {
		return List.of(getTitle(), "Rücklaufschranke");
	}

}
