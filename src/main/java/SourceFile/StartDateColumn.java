/*
 * Import column for a course's online start date; validate hands the raw text to the row's
 * setStartDate and returns the message of any ImportValueException as the error, or null on
 * success.
 */
package SourceFile;

import java.util.List;

class StartDateColumn extends ImportColumn<Course, DateRangeSettings> {

	@Override
	public String formatSource(Course source) {
		return source.getOptionValue(EvaluationOption.ONLINE_START_DATE);
	}

	@Override
	public String validate(String input, DateRangeSettings dest, List<DateRangeSettings> allSources) {
		try {
			dest.setStartDate(input);
			return null;
		} catch (ImportValueException e) {
			return e.getMessage();
		}
	}

	@Override
	public String formatValue(DateRangeSettings model) {
		return model.getStartDate();
	}

	@Override
	public String getTitle() {
		return Messages.getString("tablemodelsurvey.colname.startdate", new Object[0]);
	}

}
