/*
 * Table column that fills each cell with describeLastRating for the course at that row. The result
 * is a DatedMessage holding a date and a text template that names the source of the last rating.
 * Being public and static, the method also works without a table.
 */
package SourceFile;

import java.util.Date;

/**
 * Shows the time of a course's last rating together with its source.
 */
public class RatingSummaryColumn extends TableColumn2<DatedMessage> {

	/**
	 * Table that holds the column
	 */
	final CoursesTable source;

	/**
	 * Whether the column is shown
	 */
	private final boolean visible;

	/**
	 * Whether online ratings are shown with the submit time as the portal settings round it
	 */
	private final boolean online;

	public RatingSummaryColumn(CoursesTable coursesTable, boolean visible, boolean online) {
		this.source = coursesTable;
		this.visible = visible;
		this.online = online;
	}

	/**
	 * Returns the time and the kind of the course's last rating, as in the projects table: with
	 * online on, online and unknown kinds use the adjusted submit time; extern and paper ratings
	 * keep the raw time.
	 */
	public static DatedMessage describeLastRating(Course course, boolean online) {
		Date time = course.getDate();
		// The adjusted date is computed for every kind but used only for online and unknown kinds;
		// with online off it is simply the raw time.
		Date adjustedDate = online ? PortalSettings.convertSubmitTime(time, course.getEvaluation()) : time;
		ResponseCountType lastKind = course.getParticipationStatus();
		String message;
		// Without a time the kind is dropped too, so the text is "n/a, n/a" whatever the
		// participation status is.
		if (time != null) {
			message = "{0}";
		} else {
			message = "n/a";
			lastKind = null;
		}
		if (lastKind == null) {
			return new DatedMessage(adjustedDate, message + ", n/a", true);
		} else if (lastKind == ResponseCountType.ONLINE) {
			return new DatedMessage(adjustedDate, message + ", Online", true);
		} else if (lastKind == ResponseCountType.EXTERN) {
			return new DatedMessage(time, message + ", Extern", true);
		} else {
			return new DatedMessage(time, message + ", Papier", true);
		}
	}

	@Override
	public DatedMessage getValue(int row) {
		return describeLastRating(source.getCourse(row), online);
	}

	@Override
	public String getName3() {
		return "Zeitpunkt und Art der letzten Bewertung";
	}

	@Override
	protected Class<DatedMessage> getType() {
		return DatedMessage.class;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}
}
