/*
 * Enumerates the classes a recognized digit can fall into: the ten digits, a digit marked invalid,
 * and four further states without a database value. Each constant carries a database value, a
 * directory extension, a display value, an annotation value and two descriptions. The cached
 * lists, lookups and prev/next all work on declaration order. So the digits must stay first and in
 * numeric order, followed directly by INVALID.
 */
package de.talvano.zensus.model;

import SourceFile.AnswerCodeInfo;
import SourceFile.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public enum RecoDigitClass implements AnswerCodeInfo
{
	ZERO(0),
	ONE(1),
	TWO(2),
	THREE(3),
	FOUR(4),
	FIVE(5),
	SIX(6),
	SEVEN(7),
	EIGHT(8),
	NINE(9),
	/**
	 * INVALID stores "10" in the database, counts as correctable and is the last constant next()
	 * can reach.
	 */
	INVALID("10", "10", "", "X", "ungültig markierte Ziffer", Messages
			.getString("recodigitsview.mark.not.invalid"), true),
	/**
	 * These four constants have a null database value, so findByDbValue never matches them by
	 * value, and none of them is correctable.
	 */
	NOT_CLASSIFIED(null, "nc", "~", "~", "nichts, bedeutet in TestReco DONT_CARE", "", false),
	NOT_SURE(null, "ns", "?", "?", "", "", false),
	WRONGLY_CLASSIFIED(null, "wc", "?", "?", "", "", false),
	EMPTY(null, "em", "", "", "", "", false);
	/**
	 * Lazily built by the synchronized methods below, so each list is created once under the class
	 * lock and then shared.
	 */
	private static List<RecoDigitClass> comboBoxValuesCache;
	private static List<AnswerCodeInfo> correctableValuesCache;
	@NonNls
	private String dbValue;
	@NonNls
	private String dirExt;
	@NonNls
	private String value;
	@NonNls
	private String annotationValue;
	@NonNls
	private String trainingDescription;
	@NonNls
	private String correctDigitDescription;
	private boolean correctable;
	/**
	 * Global flag shared by every constant; it only changes the annotation value of
	 * WRONGLY_CLASSIFIED.
	 */
	private static boolean annotatedScan;

	/**
	 * For 3 this yields "3" as database, directory, display and annotation value, the training
	 * text Ziffer "3", and a message text built from 3.
	 */
	RecoDigitClass(int digit)
	{
		this(
				String.valueOf(digit),
				String.valueOf(digit),
				String.valueOf(digit),
				String.valueOf(digit),
				describeDigit(digit),
				ambiguousDescription(digit),
				true);
	}

	RecoDigitClass(
			@NonNls String dbValue,
			@NonNls String dirExt,
			String value,
			String annotationValue,
			String trainingDescription,
			String correctDigitDescription,
			boolean correctable)
	{
		this.dbValue = dbValue;
		this.dirExt = dirExt;
		this.value = value;
		this.annotationValue = annotationValue;
		this.trainingDescription = trainingDescription;
		this.correctDigitDescription = correctDigitDescription;
		this.correctable = correctable;
	}

	public static RecoDigitClass getFirst()
	{
		return ZERO;
	}

	public static RecoDigitClass getLast()
	{
		return INVALID;
	}

	public String getDbValue()
	{
		return dbValue;
	}

	@Override
	public String getDirExt()
	{
		return dirExt;
	}

	public String getTrainingDescription()
	{
		return trainingDescription;
	}

	/**
	 * Liefert eine unveraenderliche Liste aller zum auswaehlen geeigneten Ziffern,
	 * also alle ausser ns und wc und em
	 *
	 * @return unveraenderliche Liste aller zum auswaehlen geeigneten Ziffern
	 */
	public static synchronized List<RecoDigitClass> comboBoxValues()
	{
		if (comboBoxValuesCache == null)
		{
			// The list is copied because Arrays.asList is fixed-size. Removing three constants
			// leaves ZERO to NINE, INVALID and NOT_CLASSIFIED, twelve entries in declaration
			// order.
			final List<RecoDigitClass> list = new ArrayList<>(Arrays.asList(RecoDigitClass.values()));
			list.remove(NOT_SURE);
			list.remove(WRONGLY_CLASSIFIED);
			list.remove(EMPTY);
			comboBoxValuesCache = Collections.unmodifiableList(list);
		}
		return comboBoxValuesCache;
	}

	/**
	 * Liefert eine unveraenderliche Liste aller zum Korrigieren geeigneten Ziffern,
	 * also die Ziffern 0 bis 9 und die ungueltig markierte Ziffer
	 *
	 * @return unveraenderliche Liste aller zum Korrigieren geeigneten Ziffern
	 */
	public static synchronized List<AnswerCodeInfo> correctableValues()
	{
		if (correctableValuesCache == null)
		{
			final List<AnswerCodeInfo> list = new ArrayList<>();
			// Picks exactly ZERO to NINE and INVALID, eleven entries, in declaration order.
			for (RecoDigitClass markClass : values())
			{
				if (markClass.correctable)
				{
					list.add(markClass);
				}
			}
			correctableValuesCache = Collections.unmodifiableList(list);
		}
		return correctableValuesCache;
	}

	/**
	 * Findet die RecoDigitClass mit der dbValue
	 */
	public static RecoDigitClass findByDbValue(String dbValue)
	{
		if (dbValue == null)
		{
			return NOT_CLASSIFIED;
		}
		// Only the combo box values are searched. For example, "10" gives INVALID, while any
		// unknown string falls through to NOT_CLASSIFIED.
		for (RecoDigitClass value : comboBoxValues())
		{
			if (dbValue.equals(value.dbValue))
			{
				return value;
			}
		}
		return NOT_CLASSIFIED;
	}

	/**
	 * Wenn VorgaengerKlasse vorhanden Vorgaenger liefern, keine zyklische struktur
	 */
	public RecoDigitClass prev()
	{
		// Stops at ZERO instead of wrapping around; otherwise steps back one in declaration order,
		// so INVALID.prev() is NINE.
		if (this == getFirst())
		{
			return this;
		}
		return values()[ordinal() - 1];
	}

	/**
	 * Wenn NachfolgerKlasse vorhanden Nachfolger liefern, keine zyklische struktur
	 */
	public RecoDigitClass next()
	{
		// Stops at INVALID instead of wrapping around; NINE.next() is INVALID.
		if (this == getLast())
		{
			return this;
		}
		return values()[ordinal() + 1];
	}

	private static String describeDigit(int digit)
	{
		return "Ziffer \"" + digit + "\"";
	}

	private static String ambiguousDescription(int digit)
	{
		return Messages.getString("recodigitsview.mark.ambiguous", digit);
	}

	@Override
	public String getCorrectDescription()
	{
		return correctDigitDescription;
	}

	public String getValue()
	{
		return value;
	}

	@Override
	public String getAnnotationValue()
	{
		// With the static flag set, WRONGLY_CLASSIFIED annotates as "w" instead of "?"; every
		// other constant keeps its own annotation value.
		return annotatedScan && this == WRONGLY_CLASSIFIED ? "w" : annotationValue;
	}

	@SuppressWarnings("AssignmentToStaticFieldFromInstanceMethod")
	public static void setAnnotatedScan(boolean val)
	{
		annotatedScan = val;
	}

	public static RecoDigitClass findByValue(Integer value)
	{
		// null maps to INVALID and 11 to EMPTY. 0 to 9 index values() directly, so 7 gives SEVEN.
		// Any other number, including 10, throws.
		if (value == null)
		{
			return INVALID;
		}
		if (value == 11)
		{
			return EMPTY;
		}
		if (value < 0 || value > 9)
		{
			throw new IllegalArgumentException("Must be between 0 and 9. Was: " + value);
		}
		return values()[value];
	}

	public boolean needsCorrection()
	{
		return this == WRONGLY_CLASSIFIED || this == NOT_SURE;
	}
}
