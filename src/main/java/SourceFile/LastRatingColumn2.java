/*
 * Supplies each row's value by building a DatedMessage from the project's last rating time and
 * kind, read fresh from the model on every request.
 */
package SourceFile;

import java.util.Date;

/**
 * Shows the time of a project's last rating together with its source.
 */
public class LastRatingColumn2 extends TableColumn2<DatedMessage> {

	final ProjectsTableModel model;

	public LastRatingColumn2(ProjectsTableModel model) {
		this.model = model;
	}

	public DatedMessage getLastRating(int row) {
		Evaluation database = model.projectAt(row);
		Date time = database.getLastRatingTime();
		// Online and unknown kinds use the adjusted submit time. Extern and paper ratings keep the
		// raw time.
		Date adjustedDate = PortalSettings.convertSubmitTime(time, database);
		ResponseCountType lastKind = database.getLastRatingKind();
		String message;
		if (time != null) {
			message = "{0}";
		} else {
			message = "n/a";
			// Without a time the kind is also ignored, so the text becomes "n/a, n/a".
			lastKind = null;
		}
		// The kind picks both the suffix and the time that goes with it. For example, an online
		// rating gives "{0}, Online" with the adjusted time, and a paper rating gives "{0},
		// Papier" with the raw time.
		if (lastKind == null) {
			message += ", n/a";
			return new DatedMessage(adjustedDate, message, true);
		} else if (lastKind == ResponseCountType.ONLINE) {
			message += ", Online";
			return new DatedMessage(adjustedDate, message, true);
		} else if (lastKind == ResponseCountType.EXTERN) {
			message += ", Extern";
			return new DatedMessage(time, message, true);
		} else {
			message += ", Papier";
			return new DatedMessage(time, message, true);
		}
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
	public DatedMessage getValue(int rowIndex) {
		return getLastRating(rowIndex);
	}
}
