/*
 * Import column for a course's online end date; validate hands the raw text to the row's
 * setEndDate and returns the message of any ImportValueException as the error, or null on success.
 */
package SourceFile;

import java.util.List;

class EndDateColumn2 extends ImportColumn<Course, DateRangeSettings> {

	@Override
	public String formatSource(Course source) {
		return source.getOptionValue(EvaluationOption.ONLINE_FINISH_DATE);
	}

	@Override
	public String validate(String input, DateRangeSettings dest, List<DateRangeSettings> allSources) {
		try {
			dest.setEndDate(input);
			return null;
		} catch (ImportValueException e) {
			return e.getMessage();
		}
	}

	@Override
	public String formatValue(DateRangeSettings model) {
		return model.getEndDate();
	}

	@Override
	public String getTitle() {
		return Messages.getString("tablemodelsurvey.colname.enddate", new Object[0]);
	}

}
