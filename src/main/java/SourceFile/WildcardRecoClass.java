/*
 * Enum of letter recognition classes, each with a directory suffix, a letter value, an annotation
 * value, a correction description and whether it may be picked when correcting. The letter
 * constants derive all five from their character through the one-argument constructor; getAll and
 * the lookup methods use the correctable flag and the value to pick out the letters.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Result of the recognition of one handwritten letter in a wildcard (input mask) field: one of the
 * letters the character recognition knows, or one of the states that are not a letter. The letter
 * counterpart of RecoDigitClass.
 */
public enum WildcardRecoClass implements AnswerCodeInfo {
	A('A'), B('B'), C('C'), D('D'), E('E'), F('F'), G('G'), H('H'), I('I'), J('J'), K('K'), L('L'), M('M'),
	N('N'), O('O'), P('P'), Q('Q'), R('R'), S('S'), T('T'), U('U'), V('V'), W('W'), X('X'), Y('Y'), Z('Z'),
	/**
	 * The umlaut constants hold the umlaut itself as value and annotation but get AE, OE and UE as
	 * directory suffix through name.
	 */
	AE('Ä'), OE('Ö'), UE('Ü'),
	/**
	 * A crossed out or otherwise invalid letter; it can be chosen when correcting, like a letter.
	 */
	INVALID("inv", "", "X", "ungültig markierter Buchstabe", true),
	NOT_CLASSIFIED("nc", "", "~", "", false),
	NOT_SURE("ns", "", "?", "", false),
	WRONGLY_CLASSIFIED("wc", "", "?", "", false),
	EMPTY("em", "", "", "", false);

	/**
	 * Filled on the first getAll call; getAll is synchronized, so the list is built only once even
	 * with several callers.
	 */
	private static List<AnswerCodeInfo> allCache;

	@NonNls
	private final String dirExt;
	private final String value;
	@NonNls
	private final String annotationValue;
	private final String correctDescription;
	private final boolean correctable;

	WildcardRecoClass(char letter) {
		// For example D gets dirExt "D", value and annotation "D", the description Buchstabe "D"
		// and correctable true.
		this(name(letter), String.valueOf(letter), String.valueOf(letter), "Buchstabe \"" + letter + "\"", true);
	}

	WildcardRecoClass(@NonNls String dirExt, String value, @NonNls String annotationValue, String correctDescription,
			boolean correctable) {
		this.dirExt = dirExt;
		this.value = value;
		this.annotationValue = annotationValue;
		this.correctDescription = correctDescription;
		this.correctable = correctable;
	}

	/**
	 * Directory names stay ASCII, so an umlaut is written with a trailing E, e.g. Ä as AE.
	 */
	private static String name(char letter) {
		switch (letter) {
			case 'Ä':
				return "AE";
			case 'Ö':
				return "OE";
			case 'Ü':
				return "UE";
			default:
				return String.valueOf(letter);
		}
	}

	/**
	 * @return all classes that can be chosen when correcting: the letters and INVALID
	 */
	public static synchronized List<AnswerCodeInfo> getAll() {
		if (allCache == null) {
			List<AnswerCodeInfo> list = new ArrayList<>();
			for (WildcardRecoClass c : values()) {
				if (c.correctable) {
					list.add(c);
				}
			}
			// Unmodifiable, so callers sharing the cached list cannot change it.
			allCache = Collections.unmodifiableList(list);
		}
		return allCache;
	}

	/**
	 * @return the letter class for the character, upper or lower case; null if it is no known
	 *         letter
	 */
	public static WildcardRecoClass fromCharacter(Character c) {
		if (c == null) {
			return null;
		}
		// Upper-casing lets 'a' find A and 'ä' find AE.
		char upper = Character.toUpperCase(c);
		for (WildcardRecoClass cls : values()) {
			// INVALID is correctable but has an empty value, so the length check keeps it from
			// matching; the non-letter states are already excluded by the flag.
			if (cls.correctable && cls.value.length() == 1 && cls.value.charAt(0) == upper) {
				return cls;
			}
		}
		return null;
	}

	/**
	 * @return the letter class for a one-letter text; null for any other text
	 */
	public static WildcardRecoClass fromString(String s) {
		if (s == null || s.length() != 1) {
			return null;
		}
		return fromCharacter(s.charAt(0));
	}

	/**
	 * @return the letter, or an empty text for the classes that are no letter
	 */
	public String getValue() {
		return value;
	}

	public String getLetter() {
		return value;
	}

	@Override
	public String getDirExt() {
		return dirExt;
	}

	@Override
	public String getCorrectDescription() {
		return correctDescription;
	}

	@Override
	public String getAnnotationValue() {
		return annotationValue;
	}

	public boolean needsCorrection() {
		// Only these two states ask for a correction; NOT_CLASSIFIED, INVALID and EMPTY do not.
		return this == WRONGLY_CLASSIFIED || this == NOT_SURE;
	}
}
