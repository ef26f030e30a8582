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
	 * Whether the date is shown in its short form
	 */
	private final boolean shortDate;

	public RatingSummaryColumn(CoursesTable coursesTable, boolean visible, boolean shortDate) {
		this.source = coursesTable;
		this.visible = visible;
		this.shortDate = shortDate;
	}

	/**
	 * Returns the time and the kind of the course's last rating, as in the projects table: online
	 * and unknown kinds use the adjusted submit time, extern and paper ratings keep the raw time.
	 */
	public static DatedMessage describeLastRating(Course course, boolean shortDate) {
		Date time = course.getDate();
		Date adjustedDate = PortalSettings.convertSubmitTime(time, course.getEvaluation());
		ResponseCountType lastKind = course.getParticipationStatus();
		String message;
		if (time != null) {
			message = "{0}";
		} else {
			message = "n/a";
			lastKind = null;
		}
		if (lastKind == null) {
			return new DatedMessage(adjustedDate, message + ", n/a", shortDate);
		} else if (lastKind == ResponseCountType.ONLINE) {
			return new DatedMessage(adjustedDate, message + ", Online", shortDate);
		} else if (lastKind == ResponseCountType.EXTERN) {
			return new DatedMessage(time, message + ", Extern", shortDate);
		} else {
			return new DatedMessage(time, message + ", Papier", shortDate);
		}
	}

	@Override
	public DatedMessage getValue(int row) {
		return describeLastRating(source.getCourse(row), shortDate);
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
