/*
 * Column that gives each participant's exam length in minutes, worked out in one of two ways
 * depending on the exam's timing setting in the application database.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;

class DurationColumn2 extends TableColumn2 {

	final ParticipantsTableModel table;
	
	DurationColumn2(ParticipantsTableModel table) {
		super();
		this.table = table;
	}

	public String getValue20(final int row) {
		// With fixed timing the length is the gap between the calculated start and end. For
		// example, 09:00 to 10:30 is 5,400,000 ms, and /1000/60 gives 90; integer division drops
		// partial minutes.
		if (ExamSettings.isFixedTiming(Application.getDatabase())) {
			Date start = ParticipantTimeCalculator.getStartTime(table.getRow(row));
			Date end = ParticipantTimeCalculator.getEndTime(table.getRow(row));
			if (start == null || end == null)
				return "";
			else
				return (end.getTime() - start.getTime()) / 1000 / 60 + " Minuten";
		} else {
			// Otherwise the base duration plus any extra minutes is shown, e.g. 90 + 15 = 105. A
			// base of zero or less gives an empty cell even when extra minutes exist.
			int duration = ExamSettings.getDuration(Application.getDatabase());
			Integer additionalMinutes = Stuff.parseIntegerOrNull(table.getRow(row).getExtAtt(EvaluationOption.KLAUS_ADDITIONAL_MINUTES));

			if (duration > 0) {

				int minutes = duration;
				if (additionalMinutes != null)
					minutes += additionalMinutes.intValue();

				if (minutes > 0)
					return minutes + " Minuten";
				else
					return "";
			} else {
				return "";
			}
		}
	}

	@Override
	public String getName3() {
		return "Dauer";
	}

	
	@Override
	protected int getWidth() {
		return 80;
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}
	
	@Override
	public Object getValue(int row) {
		return getValue20(row);
	}

}
