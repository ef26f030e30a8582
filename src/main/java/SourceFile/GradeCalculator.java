/*
 * Computes a suggested grade threshold from exam results. It takes the average total points of
 * courses that have answers, lowers it by a percentage but keeps it at least a fixed share of the
 * maximum points, and rounds it with the given round method. formatTexts turns the count, average
 * and grade into display strings. When asked to, the calculation also registers the grade as a
 * switch setting on GradingSchema; otherwise it clears that setting.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;
import java.util.logging.Logger;

public class GradeCalculator {

	private static final Logger LOG = Logger.getLogger(GradeCalculator.class.getName());
	private static final String DEFAULT_NAME = Messages.getString("calculateaaclause.de.name");
	private int count;
	private double average;
	private int grade;
	private String countText;
	private String scoreText;
	private String gradeText;
	private String name;
	private SwitchSetting gradeEntry;

	public void calculate(double scorePercent, double fixedPercent, List<Course> courses, RoundMethod roundMethod, boolean addParticipants,
					String entryName) {
		// Courses without any answer are subtracted from count and add nothing to the total, so
		// they do not lower the average.
		count = courses.size();
		int sumMaxPoints = ScoreCache.sumMaxPoints();

		double total = 0d;
		for (Course course : courses) {
			if (ScoreCache.hasAnyAnswer(course)) {
				total += ScoreCache.getTotalPoints(course);
			} else {
				--count;
			}
		}
		if (count > 0) {
			average = total / count;

			// Example: average 20000, scorePercent 20, maximum 30000, fixedPercent 50. Then 20000
			// - 4000 = 16000 beats 15000, and 16000 is rounded to the exam's points interval.
			grade = roundMethod.round(Math.max(average - average * scorePercent / 100, sumMaxPoints * fixedPercent / 100), KlausApplication
							.getExamModel().getPointsInterval());
		} else {
			average = 0;
			// With no answered course, the grade is set one above the maximum points, and its
			// displayed percentage is clamped to 100.
			grade = sumMaxPoints + 1;
		}

		formatTexts(sumMaxPoints);

		if (addParticipants) {
			// An empty entry name falls back to a default text from the messages.
			if (entryName.isEmpty()) {
				entryName = DEFAULT_NAME;
			}
			this.name = entryName;
			gradeEntry = new SwitchSetting(grade, entryName);
			gradeEntry.setEnabled(true);
			GradingSchema.setSwitchSetting(gradeEntry);
		} else {
			GradingSchema.setSwitchSetting(null);
		}
	}

	public void formatTexts(int sumMaxPoints) {
		// Both percentages are capped at 100 and are left out of the texts when the maximum is
		// zero.
		double averageScore = average / sumMaxPoints * 100;
		double gradePercent = (double) grade / sumMaxPoints * 100;
		if (gradePercent > 100) {
			gradePercent = 100d;
		}
		if (averageScore > 100) {
			averageScore = 100d;
		}

		String averagePercentString = ""; //$NON-NLS-1$
		if (sumMaxPoints != 0) {
			averagePercentString = " (" + Stuff.formatNumber(averageScore, 2) + "%)"; //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		}
		String gradePercentString = ""; //$NON-NLS-1$
		if (sumMaxPoints != 0) {
			gradePercentString = " (" + Stuff.formatNumber(gradePercent, 2) + "%)"; //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		}
		int decimals;
		// Half and tenth intervals show one decimal, quarter intervals two, and any other interval
		// none.
		switch (KlausApplication.getExamModel().getPointsInterval()) {
			case HALF:
			case TENTH:
				decimals = 1;
				break;
			case QUARTER:
				decimals = 2;
				break;
			default:
				decimals = 0;
				break;
		}

		countText = String.valueOf(this.count);
		// Points are kept in thousandths, so a grade of 16000 is shown as 16 with the interval's
		// decimals.
		scoreText = Stuff.formatNumber(this.average / 1000., 2) + averagePercentString;
		gradeText = Stuff.formatNumber(this.grade / 1000., decimals) + gradePercentString;
	}

	public String getCountText() {
		return countText;
	}

	public String getScoreText() {
		return scoreText;
	}

	public String getGradeText() {
		return gradeText;
	}

	public String getName() {
		return name;
	}
}
