/*
 * Turns a points total into grade points from 0 to 15. The base value is the average from
 * ScoreCache, and the pass limit comes from limitFor with a deviation scale of base/1000. A total
 * at or above the limit is placed by its position between the limit and the base against
 * upperThresholds; a total below it is placed by its relative shortfall against lowerThresholds.
 * The two table methods render these bands as HTML.
 */
package SourceFile;

/**
 * Notenschlüssel
 */
public class GradingScale {
	/**
	 * Sorted by descending ratio; the first entry whose bound the ratio strictly exceeds gives the
	 * grade.
	 */
	private static final double[][] upperThresholds = { { 0.92, 15 }, { 0.82, 14 }, { 0.74, 13 }, { 0.64, 12 },
			{ 0.56, 11 }, { 0.46, 10 }, { 0.36, 9 }, { 0.28, 8 }, { 0.18, 7 }, { 0.08, 6 }, { 0.0, 5 } };
	/**
	 * Sorted by ascending shortfall; the first entry whose bound the shortfall is strictly below
	 * gives the grade.
	 */
	private static final double[][] lowerThresholds = { { 0.2, 4 }, { 0.4, 3 }, { 0.5, 2 }, { 0.6, 1 }, { 1.0, 0 } };

	public static double computeLimit(double deviationScale) {
		return limitFor(getBaseValue(), deviationScale);
	}

	/**
	 * 60% of averagePoints, unless 78% of deviationScale is lower; then the
	 * larger of that value and 50% of averagePoints.
	 */
	public static double limitFor(double averagePoints, double deviationScale) {
		// Through getLimit the deviation scale is average/1000, so v1 is below v2 for any positive
		// average and the limit comes out as half the average: an average of 100 gives 50. An
		// average of 0 gives 0.
		double v1 = deviationScale * 0.78;
		double v2 = averagePoints * 0.6;
		if (v1 >= v2) {
			return v2;
		}
		return Math.max(v1, averagePoints * .5);
	}

	public static double getBaseValue() {
		return ScoreCache.averagePoints();
	}

	public static double getLimit() {
		return computeLimit(getDeviationScale());
	}

	public static double getDeviationScale() {
		double average = ScoreCache.averagePoints();
		return average / 1000;
	}

	public static int gradeOf(double points) {
		return gradeFromRatio(getLimit(), points, getBaseValue());
	}

	/**
	 * Example with limit 50 and base 100: 80 points give a ratio of 0.6, above 0.56, so 11; 30
	 * points give a shortfall of 0.4, which is not below 0.4 but is below 0.5, so 2.
	 */
	public static int gradeFromRatio(double limit, double points, double baseValue) {
		if (points >= limit) {
			double value = ratio(limit, points, baseValue);
			for (double[] p : upperThresholds) {
				double period = p[0];
				double grade = p[1];
				if (value > period) {
					return (int) grade;
				}
			}
			// Reached when the ratio is not above 0, so a total exactly at the limit gets 5.
			return 5;
		}
		double value = deviation(limit, points);
		for (double[] p : lowerThresholds) {
			double period = p[0];
			double grade = p[1];
			if (value < period) {
				return (int) grade;
			}
		}
		// Shortfalls of 1.0 or more, and the last band in general, give 0.
		return 0;
	}

	public static double deviation(double limit, double points) {
		return (limit - points) / limit;
	}

	public static double ratio(double limit, double points, double baseValue) {
		return (points - limit) / (baseValue - limit);
	}

	public static String upperTableHtml() {
		StringBuilder b = new StringBuilder();
		b.append("<table border=1 cellpadding=5>");
		b.append("<th>Abweichung in %</th><th>Notenpunktzahl</th>");
		for (double[] p : upperThresholds) {

			// Bounds are printed as whole percentages, such as "über 92".
			b.append(String.format("<tr><td>über %2.0f </td><td> %d </td></tr>", p[0] * 100, (int) p[1]));
		}
		b.append("</table>");
		return b.toString();
	}

	public static String lowerTableHtml() {
		StringBuilder b = new StringBuilder();
		b.append("<table border=1 cellpadding=5>");
		b.append("<th>Unterschreitung in %</th><th>Notenpunktzahl</th>");
		for (int i = 0; i < lowerThresholds.length; i++) {
			// The last band is shown as "über 60" with 0, because it covers every shortfall from
			// 0.6 upward, not just up to its 1.0 bound.
			if (i == lowerThresholds.length - 1) {
				b.append(String.format("<tr><td>über %2.0f </td><td> %d </td></tr>", 60.0, 0));

			} else {

				double[] p = lowerThresholds[i];
				b.append(String.format("<tr><td>unter %2.0f </td><td> %d </td></tr>", p[0] * 100, (int) p[1]));
			}
		}
		b.append("</table>");
		return b.toString();
	}

}
