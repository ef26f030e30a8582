package SourceFile;

import de.talvano.common.Language;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.regex.Matcher;

/**
 * Comparator for strings that sorts by a leading whole number and, for equal numbers, by the remaining text
 * in the given language. Strings without a leading number count as 0.
 */
public class NumericPrefixComparator implements Comparator<String>
	{
	/**
	 * Language to use for canonical comparison for equal numbers
	 */
	Language language;

	/**
	 * Compare by leading integers, then by the remaining text
	 * @param left one string
	 * @param right other string
	 * @return Comparison result
	 */
	public int compareNumericPrefix(String left, String right)
		{
		// Matchers to split off leading numbers
		Matcher leftMatcher = AnswerOrder.NUMBER_PATTERN.matcher(left);
		Matcher rightMatcher = AnswerOrder.NUMBER_PATTERN.matcher(right);

		// Leading numbers
		String numberLeft = leftMatcher.replaceFirst("$1");
		String numberRight = rightMatcher.replaceFirst("$1");

		// Interpret empty numbers as 0
		if (numberLeft.isEmpty())
			{
			numberLeft = "0";
			}
		if (numberRight.isEmpty())
			{
			numberRight = "0";
			}

		// Compare unlimited-size integers
		int numericResult = new BigInteger(numberLeft).compareTo(new BigInteger(numberRight));
		if (numericResult != 0)
			{
			return numericResult;
			}

		// Remaining text to compare
		String wordsLeft = leftMatcher.replaceFirst("$2");
		String wordsRight = rightMatcher.replaceFirst("$2");

		return Messages.compareInLanguage(language, wordsLeft, wordsRight);
		}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compare(String answerLeft, String answerRight)
		{
		return compareNumericPrefix(answerLeft, answerRight);
		}
	}
