/*
 * Pass threshold of one exam part, read from and written back to the part's
 * KLAUS_EXAMPART_MIN_PASS_POINTS attribute and shown as a row of ExamPartTableModel. The attribute
 * holds "value:note", where a value ending in % is a percentage and any other an absolute score;
 * both forms are kept in step through the part's maximum score. Every setter saves at once, which
 * rewrites the attribute, refreshes the part and updates the matching table row.
 */
package SourceFile;

import de.talvano.common.Stuff;

class PassRule {

	QuestionBlock3 examPart;
	private ExamPartTableModel table;

	private String note;
	/**
	 * Default note used when none is stored or the stored one is blank.
	 */
	private String failMessage;
	private String title;
	PassingThresholdMode passType;
	private double totalPoints;
	private double percent;
	private double absolutePoints;

	public PassRule(QuestionBlock3 examPart, int index, ExamPartTableModel table) {

		this.examPart = examPart;
		this.table = table;

		// compute total points for this part
		totalPoints = ScoreCache.maxScore(examPart);

		String name = examPart.getName11();
		String strippedName;

		// Parts with a blank name are titled and reported by their index.
		if (Stuff.isBlank(name, true)) {

			strippedName = "<keine Überschrift>";
			this.failMessage = index + ". Prüfungsteil nicht bestanden";
		}
		else {

			strippedName = MarkupFormatter.stripAllMarkup(name);
			this.failMessage = "Prüfungsteil \"" + strippedName + "\" nicht bestanden";
		}

		title = index + " " + strippedName;

		String spec = examPart.getAttribute(QuestionBlockAttribute.KLAUS_EXAMPART_MIN_PASS_POINTS);

		if (Stuff.isNullOrEmpty(spec)) // not set
		{
			passType = PassingThresholdMode.NONE;
			percent = 0;
			absolutePoints = 0;
			note = failMessage;
		}
		else {

			// Splits at the first colon only, so the note may contain colons. Example: "40%:abc"
			// on an 80-point part gives PERCENT, percent 40 and absolutePoints 32.
			String[] parts = spec.split(":", 2);

			String value = parts[0];
			note = parts[1];

			if (Stuff.isBlank(note, true)) {

				note = failMessage;
			}

			if (value.endsWith("%")) {

				passType = PassingThresholdMode.PERCENT;
				value = value.substring(0, (value.length() - 1));
			}
			else {

				passType = PassingThresholdMode.ABSOLUTE;
			}

			double dbl;

			// A blank or unparsable value counts as 0.
			if (Stuff.isBlank(value, true)) {

				dbl = 0;
			}
			else {

				try {

					dbl = Double.parseDouble(value);
				}
				catch (NumberFormatException ex) {

					dbl = 0;
				}
			}

			if (passType == PassingThresholdMode.ABSOLUTE) {

				absolutePoints = dbl;
				absoluteToPercent();
			}
			else {

				percent = dbl;
				percentToAbsolute();
			}
		}
	}

	/**
	 * E.g. 25 % of 60 points gives 15.
	 */
	private void percentToAbsolute() {

		absolutePoints = (percent * totalPoints) / 100;
	}

	/**
	 * A part with no points gets 0 % instead of a division by zero.
	 */
	private void absoluteToPercent() {

		if (totalPoints > 0) {

			percent = (100 * absolutePoints) / totalPoints;
		}
		else {

			percent = 0;
		}
	}

	/**
	 * Absolute scores are written in Double.toString form, e.g. 12.0, and a blank note goes
	 * through emptyToNull and sanitize. NONE stores null and resets points, percent and note to
	 * their defaults.
	 */
	public void save() {

		String stored = null;

		if (passType != PassingThresholdMode.NONE) {

			StringBuilder buf = new StringBuilder();

			if (passType == PassingThresholdMode.ABSOLUTE) {

				buf.append(absolutePoints);
			}
			else {

				buf.append(percent);
				buf.append("%");
			}

			buf.append(":");
			buf.append(Stuff.sanitize(Stuff.emptyToNull(note, true)));
			stored = buf.toString();
		}
		else {

			// reset
			absolutePoints = 0;
			percent = 0;
			note = failMessage;
		}

		examPart.setAttribute(QuestionBlockAttribute.KLAUS_EXAMPART_MIN_PASS_POINTS, stored);
		examPart.refresh();

		// Only the first row holding this same part object is refreshed.
		for (int i = 0; i < table.getRowCount(); i++) {

			if (examPart == table.getPart(i)) {

				table.fireTableRowsUpdated(i, i);
				break;
			}
		}
	}

	String getNote() {
		return note;
	}

	void setNote(String note) {
		this.note = note;
		save();
	}

	Double getAbsolutePoints() {
		return absolutePoints;
	}

	/**
	 * Caps at the part's total, e.g. 90 on an 80-point part stores 80 and 100 %.
	 */
	void setAbsolutePoints(Double d) {

		this.absolutePoints = Math.min(d, totalPoints);
		absoluteToPercent();
		save();
	}

	public String getTitle() {
		return title;
	}

	public void setPassType(PassingThresholdMode passType) {
		this.passType = passType;
		save();
	}

	public PassingThresholdMode getPassType() {
		return passType;
	}

	/**
	 * Caps at 100, then recomputes the absolute score.
	 */
	public void setPercent(Double d) {

		percent = Math.min(d, 100);
		percentToAbsolute();
		save();
	}

	public double getPercent() {
		return percent;
	}

	public double getTotalPoints() {
		return totalPoints;
	}
}
