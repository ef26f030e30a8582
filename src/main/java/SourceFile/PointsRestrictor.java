/*
 * Holds the allowed partial point values for a question, in thousandths, together with the maximum
 * and the ExamCourse interval they must fit. configure copies the given list. openDialog creates
 * its dialog once, and on submit the dialog's parsed values replace the list's contents. validate
 * returns null when a collection is acceptable, or a localized message for the first rule it
 * breaks.
 */
package SourceFile;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

public class PointsRestrictor {
	final static Logger logger = Logger.getLogger(PointsRestrictor.class.getName());

	ExamCourse scale;
	int maxPoints;
	/**
	 * configure swaps in a new list, but a submit only clears and refills this one, so a reference
	 * from getPoints stays current across submits.
	 */
	List<Integer> points = new ArrayList<>();
	PointFormatter formatter = new PointFormatter();
	private PointsRestrictorDialog dialog;

	public void configure(ExamCourse scale, int maxPoints, List<Integer> list) {
		this.maxPoints = maxPoints;
		this.scale = scale;
		this.points = new ArrayList<>(list);
	}

	public List<Integer> getPoints() {
		return points;
	}

	public String getPointsText() {
		return validate(points);
	}

	/**
	 * The dialog and its submit listener are created only on the first call; later calls just show
	 * it again.
	 */
	public synchronized void openDialog() {
		if (dialog == null) {
			dialog = new PointsRestrictorDialog(this, Messages.getString("pointsrestrictor.ti.restrict"));
			dialog.setSubmitListener(() -> {
				try {
					// parsePoints returns a TreeSet, so the stored values end up ascending and
					// without duplicates; after a ParseException the list stays unchanged.
					Set<Integer> collected = dialog.parsePoints();
					points.clear();
					points.addAll(collected);
				} catch (ParseException e1) {
					SwingHelpers.showErrorMessage(e1.getMessage());
				}

			});
		}
		dialog.setVisible(true);
	}

	/**
	 * Neither setter checks the stored points again.
	 */
	public void setMaxPoints(int maxPoints2) {
		this.maxPoints = maxPoints2;

	}

	public void setScale(ExamCourse trackIntervals) {
		this.scale = trackIntervals;
	}

	@Nullable
	String validate(Collection<Integer> parsed) {
		try {
			if (parsed.isEmpty()) {
				return null;
			}
			boolean containsZero = false;
			boolean containsMaxPoints = false;
			for (int p : parsed) {
				if (p < 0) {
					return Messages.getString("pointsrestrictor.er.negative");
				}
				if (p == 0) {
					containsZero = true;
					continue;
				} else if (!containsZero) {
					return Messages.getString("pointsrestrictor.er.zero.missing");
				}
				if (!scale.isMultipleOfInt(p)) {
					return Messages.getString("pointsrestrictor.er.invalid.interval", formatter.valueToString(p),
							scale.displayName);
				}
				if (p == maxPoints) {
					containsMaxPoints = true;
				} else if (p > maxPoints) {
					return Messages.getString("pointsrestrictor.er.over.maximum", formatter.valueToString(p),
							formatter.valueToString(maxPoints));
				}
			}
			if (!containsMaxPoints) {
				return Messages.getString("pointsrestrictor.er.max.missing", formatter.valueToString(maxPoints));
			}
			return null;
		} catch (ParseException e2) {
			// A formatting failure while building a message is reported through its own message
			// key.
			return Messages.getString("pointsrestrictor.er.parseexception", e2.getMessage());
		}
	}
}
