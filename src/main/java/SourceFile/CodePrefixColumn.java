/*
 * Import column for a course's code prefix; validate accepts any text, cuts it to 32 characters
 * and stores it on the row, so it never reports an error.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

class CodePrefixColumn extends ImportColumn<Course, DateRangeSettings> {

	@Override
	public String getTitle() {
		return Messages.getString("tablemodelsurvey.colname.codeplanprefix", new Object[0]);
	}

	@Override
	protected int getMaxLength() {
		return 32;
	}

	@Override
	public String formatSource(Course source) {
		return source.getCodePrefix();
	}

	@Override
	public String validate(String input, DateRangeSettings dest, List<DateRangeSettings> allSources) {
		dest.setCodePrefix(Stuff.truncate(input, getMaxLength(), true));
		return null;
	}

	@Override
	public String formatValue(DateRangeSettings model) {
		return model.getCodePrefix();
	}

}
