/*
 * Required import column for the course name. validate rejects empty input, cuts the text to 200
 * characters and rejects it when an existing course or an earlier row of this import already has
 * that name, compared without case.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class NameColumn2 extends ImportColumn<Course, DateRangeSettings> {


	private final CsvImportModel model;

	public NameColumn2(CsvImportModel model) {
		this.model = model;
	}

	public boolean isOptional() {
		return false;
	}

	@Override
	public String formatSource(Course source) {
		return source.getName();
	}

	@Override
	public String validate(String input, DateRangeSettings dest, List<DateRangeSettings> allSources) {
		String tmp = Stuff.checkNotEmpty(input, Messages.getString("tablemodelsurvey.colname.name", new Object[0]));
		if(tmp != null){
			return tmp;
		}
		String trimmed = Stuff.truncate(input, getMaxLength(), true);
		// The check runs on the cut text, so two long names that differ only after character 200
		// count as duplicates.
		if(model.nameExists(trimmed)){
			return "es ist bereits eine "+Course.getSingularLabel()+" mit diesem Namen vorhanden";
		}
		dest.setName(trimmed);
		return null;
	}

	@Override
	public String formatValue(DateRangeSettings model) {
		return model.getName();
	}

	@Override
	public String getTitle() {
		return Messages.getString("tablemodelsurvey.colname.name", new Object[0]);
	}

	@Override
	protected int getMaxLength() {
		return 200;
	}


}
