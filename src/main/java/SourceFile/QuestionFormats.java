/*
 * Builds '#' digit patterns sized to the point values a question allows, and turns a recognized
 * number string back into thousandths with such a pattern.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.RecoQuestionData;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class QuestionFormats {
	public static String formatPattern(Frage frage) {
		int weight = frage.getWeight();
		List<Integer> partial = frage.getPointsRestriction();
		if (partial.isEmpty()) {
			// With no restriction, the digit count is the length of the whole part of the weight;
			// if thousandthsToDouble gives 12.5, then "12" means two digits, and with one decimal
			// place from the interval the pattern is "##,#".
			return buildPattern(String.valueOf((int) ExamCourse.thousandthsToDouble(weight)).length(),
					frage.getPointsInterval().getDecimalPlaces());
		}

		int integerPlaces = 0;
		int decimalPlaces = 0;
		// Each allowed value is split at the locale's decimal separator, and the longest whole
		// part and the longest fraction set the pattern; values formatted as "0", "2,5" and "10"
		// give "##,#".
		for (Integer points : partial) {
			String[] ppp = StringUtils.split(Stuff.formatNumber(ExamCourse.thousandthsToDouble(points)),
					Stuff.getDecimalFormat().getDecimalFormatSymbols().getDecimalSeparator());
			integerPlaces = Math.max(integerPlaces, ppp[0].length());
			decimalPlaces = Math.max(decimalPlaces, ppp.length > 1 ? ppp[1].length() : 0);
		}
		return buildPattern(integerPlaces, decimalPlaces);
	}

	private static String buildPattern(int integerPlaces, int decimalPlaces) {
		String zeros;
		if (decimalPlaces == 0) {
			zeros = StringUtils.repeat('#', integerPlaces);
		} else {
			// The pattern always uses a comma, whatever the locale's separator.
			zeros = StringUtils.repeat('#', integerPlaces) + "," + StringUtils.repeat('#', decimalPlaces);
		}
		return zeros;
	}

	public static int computeScore(RecoQuestionData recoQuestionData) {
		String pattern = recoQuestionData.getNumberQuestionFormat();
		Integer value = Strings.parseValue(recoQuestionData.getNumStringValue(), pattern);
		double scale = Strings.getScale(pattern);
		// The parsed int is divided by the pattern's scale as a double, so fractional points
		// survive before the conversion to thousandths.
		return ExamCourse.doubleToThousandths(value.intValue() / scale);
	}
}
