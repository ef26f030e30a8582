/*
 * Shapes of answer marks, each with a numeric id, an optional code, a name and crossed and filled
 * flags, plus custom shapes made from free text under id 21. Constants are looked up by code, by
 * toString text or by id, mainly through ALL_TYPES. withStyle maps a base shape and four style
 * flags to a variant constant through the private toFilled, toCrossed and toFilledCrossed helpers.
 * Equality compares every field, with name and custom value compared through
 * Messages.equalsCollated. getScaleFactor enlarges big and huge circles.
 */
package de.talvano.common.pdf;

import SourceFile.Messages;

import de.talvano.common.Stuff;
import de.talvano.common.annotation.Keep;

import org.jetbrains.annotations.NonNls;

@Keep
public class OType {
	/**
	 * Only CIRCLE and RECTANGLE carry a code, so fromCode can return only those two. No constant
	 * uses ids 15, 16 or 21, and 21 is taken by custom types.
	 */
	public static final OType CIRCLE = new OType(1, "circle", "CIRCLE", false, false);
	public static final OType RECTANGLE = new OType(2, "rectangle", "RECTANGLE", false, false);
	public static final OType FILLED_CIRCLE = new OType(3, null, "FILLED_CIRCLE", false, true);
	public static final OType FILLED_RECTANGLE = new OType(4, null, "FILLED_RECTANGLE", false, true);
	public static final OType CROSSED_CIRCLE = new OType(5, null, "CROSSED_CIRCLE", true, false);
	public static final OType SMALL_CROSSED_RECTANGLE = new OType(6, null, "SMALL_CROSSED_RECTANGLE", true, false);
	public static final OType CROSSED_RECTANGLE = new OType(7, null, "CROSSED_RECTANGLE", true, false);
	public static final OType SMALL_FILLED_CROSSED_RECTANGLE = new OType(8, null, "SMALL_FILLED_CROSSED_RECTANGLE", false, true);
	public static final OType FILLED_CROSSED_CIRCLE = new OType(9, null, "FILLED_CROSSED_CIRCLE", true, false);
	public static final OType SMALL_FILLED_RECTANGLE = new OType(10, null, "SMALL_FILLED_RECTANGLE", false, true);
	public static final OType SMALL_RECTANGLE = new OType(11, null, "SMALL_RECTANGLE", false, false);
	public static final OType PENTAGON = new OType(12, null, "PENTAGON", false, false);
	public static final OType CROSSED_PENTAGON = new OType(13, null, "CROSSED_PENTAGON", true, false);
	public static final OType FILLED_PENTAGON = new OType(14, null, "FILLED_PENTAGON", false, true);
	public static final OType CROSS = new OType(17, null, "CROSS", true, false);
	public static final OType EMPTY = new OType(18, null, "EMPTY", false, false);
	public static final OType NUMBER_RECO = new OType(19, null, "NUMBER_RECO", false, false);
	public static final OType BIG_CIRCLE = new OType(20, null, "BIG_CIRCLE", false, false);
	public static final OType HUGE_CIRCLE = new OType(22, null, "HUGE_CIRCLE", false, false);
	public static final OType CROSSED_HUGE_CIRCLE = new OType(23, null, "CROSSED_HUGE_CIRCLE", true, false);
	public static final OType FILLED_HUGE_CIRCLE = new OType(24, null, "FILLED_HUGE_CIRCLE", false, true);
	public static final OType FILLED_CROSSED_HUGE_CIRCLE = new OType(25, null, "FILLED_CROSSED_HUGE_CIRCLE", true, true);
	public static final OType CROSSED_BIG_CIRCLE = new OType(26, null, "CROSSED_BIG_CIRCLE", true, false);
	public static final OType FILLED_BIG_CIRCLE = new OType(27, null, "FILLED_BIG_CIRCLE", false, true);
	public static final OType FILLED_CROSSED_BIG_CIRCLE = new OType(28, null, "FILLED_CROSSED_BIG_CIRCLE", true, true);
	/**
	 * The two thin variants are not in ALL_TYPES, so fromCode and fromString never return them.
	 * fromId checks them separately.
	 */
	public static final OType CROSSED_RECTANGLE_THIN = new OType(29, null, "CROSSED_RECTANGLE_THIN", true, false);
	public static final OType CROSSED_CIRCLE_THIN = new OType(30, null, "CROSSED_CIRCLE_THIN", true, false);
	public static final OType CHAR_RECO = new OType(31, null, "CHAR_RECO", false, false);


	/**
	 * Holds every constant above except the two thin variants, 26 entries in all.
	 */
	public static final OType[] ALL_TYPES = {
			CIRCLE, RECTANGLE, FILLED_CIRCLE, FILLED_RECTANGLE, CROSSED_CIRCLE,
			SMALL_CROSSED_RECTANGLE, CROSSED_RECTANGLE, SMALL_FILLED_CROSSED_RECTANGLE, FILLED_CROSSED_CIRCLE,
			SMALL_FILLED_RECTANGLE, SMALL_RECTANGLE, PENTAGON, CROSSED_PENTAGON,
			FILLED_PENTAGON, CROSS, EMPTY, NUMBER_RECO, BIG_CIRCLE,
			HUGE_CIRCLE, CROSSED_HUGE_CIRCLE, FILLED_HUGE_CIRCLE, FILLED_CROSSED_HUGE_CIRCLE,
			CROSSED_BIG_CIRCLE, FILLED_BIG_CIRCLE, FILLED_CROSSED_BIG_CIRCLE, CHAR_RECO
	};

	public static final OType[] DEFAULT_TYPES = {PENTAGON, RECTANGLE, CIRCLE, BIG_CIRCLE, HUGE_CIRCLE};

	/** The shape of single choice answers when none is set: a circle. */
	public static final OType DEFAULT_SINGLE = CIRCLE;
	/** The shape of multiple choice answers when none is set: a rectangle. */
	public static final OType DEFAULT_MULTI = RECTANGLE;
	/**
	 * The shape of K-prim answers: each statement is marked true or false in the same checkbox as
	 * a multiple choice answer, so it is drawn and recognised as a rectangle.
	 */
	public static final OType KPRIM = RECTANGLE;

	/**
	 * No method in the class changes these fields, so an instance keeps its values after
	 * construction.
	 */
	private int id;
	@NonNls
	private String code;
	private String name;
	private String customValue;
	private boolean crossed;
	private boolean filled;

	public OType(int id, @NonNls String code, @NonNls String name,
				 boolean crossed, boolean filled) {
		this.id = id;
		this.code = code;
		this.name = name;
		this.crossed = crossed;
		this.filled = filled;
	}

	/**
	 * Leaves crossed and filled false. A null or empty value gives an object that isCustom rejects
	 * and that prints as plain CUSTOM.
	 */
	public OType(String customValue) {
		this.id = 21;
		this.code = null;
		this.name = "CUSTOM";
		this.customValue = customValue;
	}

	public String getName() {
		return name;
	}

	public String getCustomValue() {
		return customValue;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		// The exact class check means an instance of a subclass never equals an OType.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final OType oType = (OType) o;

		if (id != oType.id) {
			return false;
		}
		if (crossed != oType.crossed) {
			return false;
		}
		if (filled != oType.filled) {
			return false;
		}
		if (code != null ? !code.equals(oType.code) : oType.code != null) {
			return false;
		}
		if (!Messages.equalsCollated(name, oType.name)) {
			return false;
		}
		return Messages.equalsCollated(customValue, oType.customValue);
	}

	@Override
	public int hashCode() {
		int result = id;
		result = 31 * result + (code != null ? code.hashCode() : 0);
		// Both constructors set name, so no null check is needed here.
		result = 31 * result + name.hashCode();
		result = 31 * result + (customValue != null ? customValue.hashCode() : 0);
		result = 31 * result + (crossed ? 1 : 0);
		result = 31 * result + (filled ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		if (isCustom()) {
			// Example: new OType("red") prints CUSTOM:red, and fromString turns that text back
			// into a custom type with value red.
			return name + ":" + customValue;
		}

		return name;
	}

	public boolean isCustom() {
		// All four conditions must hold, so a constant built elsewhere with id 21 but another name
		// or a code is not custom.
		return id == 21 && code == null && name.equals("CUSTOM") && !Stuff.isEmpty(customValue);
	}

	public String getLocalizedName() {
		if (isCustom()) {
			// Builds the key pdfutils.otype.custom and passes the custom value as its argument.
			// Other types use their lower-cased name, for example pdfutils.otype.crossed_circle
			// with no arguments.
			return Messages.getString("pdfutils.otype." + name.toLowerCase(), new Object[]{customValue});
		}

		return Messages.getString("pdfutils.otype." + toString().toLowerCase(), new Object[]{});
	}

	public static OType fromCode(final String code) {
		if (code == null) {
			return null;
		}
		for (final OType type : ALL_TYPES) {
			// code is non-null here, so constants with a null code simply do not match.
			if (code.equals(type.code)) {
				return type;
			}
		}
		return null;
	}

	public static OType fromString(final String str) {
		if (Stuff.isEmpty(str)) {
			return null;
		}

		for (final OType type : ALL_TYPES) {
			// For constants toString is the name, so "PENTAGON" matches PENTAGON.
			if (str.equals(type.toString())) {
				return type;
			}
		}

		// Any non-empty text that matches no constant becomes a custom type, so this method
		// returns null only for empty text. "CUSTOM:red" gives index 6 and the value "red". "FOO"
		// has no colon, so indexOf gives -1 and substring(0) keeps all of "FOO".
		int i = str.indexOf(":");
		final String v = str.substring(i + 1);

		return new OType(v);
	}

	public String getCode() {
		return code;
	}

	/**
	 * The numeric id as text, the form in which catalog settings store the type; see fromId.
	 */
	public String getId() {
		return String.valueOf(id);
	}

	/**
	 * The type whose id the text holds, among ALL_TYPES and the two thin variants; null for empty
	 * or unknown text. A custom type (id 21) keeps its value only in toString, so it is not found
	 * here.
	 */
	public static OType fromId(final String id) {
		if (Stuff.isEmpty(id)) {
			return null;
		}
		final int value;
		try {
			// Whitespace is trimmed, so " 26 " finds CROSSED_BIG_CIRCLE, and non-numeric text
			// gives null.
			value = Integer.parseInt(id.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		for (final OType type : ALL_TYPES) {
			if (type.id == value) {
				return type;
			}
		}
		if (CROSSED_RECTANGLE_THIN.id == value) {
			return CROSSED_RECTANGLE_THIN;
		}
		if (CROSSED_CIRCLE_THIN.id == value) {
			return CROSSED_CIRCLE_THIN;
		}
		return null;
	}

	/**
	 * Example trace: RECTANGLE with filled false, crossed true, number1 false and reco1 true
	 * passes the first three checks and goes to toFilled(true), which returns
	 * SMALL_FILLED_RECTANGLE.
	 */
	public OType withStyle(final boolean filled, final boolean crossed, final boolean number1, final boolean reco1) {
		// reco1 is ignored when none of the other three flags is set.
		if (!filled && !crossed && !number1) {
			return OType.EMPTY;
		}

		// Reaching this point means filled is the only one of the first three flags that is set.
		if (!crossed && !number1 && !reco1) {
			return this;
		}

		if (!crossed && !number1) {
			if (this == OType.RECTANGLE) {
				return OType.SMALL_RECTANGLE;
			} else {
				return this;
			}
		}

		// A crossed flag leads to the filled helpers, and number1 picks the filled-crossed one.
		if (crossed) {
			if (number1) {
				return toFilledCrossed();
			} else {
				return toFilled(reco1);
			}
		}

		// Here crossed is false and number1 is true, and filled picks toCrossed.
		if (filled) {
			return toCrossed(reco1);
		}

		// Reached only when number1 is the only flag set among the first three.
		return OType.CROSS;
	}

	/**
	 * Only CIRCLE, RECTANGLE and PENTAGON have variants, and any other type comes back unchanged.
	 */
	private OType toFilled(final boolean reco) {
		if (this == CIRCLE) {
			return OType.FILLED_CIRCLE;
		}

		if (this == OType.RECTANGLE) {
			if (reco) {
				return OType.SMALL_FILLED_RECTANGLE;
			}
			return OType.FILLED_RECTANGLE;
		}

		if (this == OType.PENTAGON) {
			return OType.FILLED_PENTAGON;
		}
		return this;
	}

	private OType toCrossed(final boolean reco) {
		if (this == CIRCLE) {
			return OType.CROSSED_CIRCLE;
		}

		if (this == RECTANGLE) {
			if (reco) {
				return SMALL_CROSSED_RECTANGLE;
			}
			return CROSSED_RECTANGLE;
		}

		if (this == OType.PENTAGON) {
			return CROSSED_PENTAGON;
		}
		return this;
	}

	/**
	 * RECTANGLE always maps to the small variant here, with no reco choice.
	 */
	private OType toFilledCrossed() {
		if (this == OType.CIRCLE) {
			return OType.FILLED_CROSSED_CIRCLE;
		}
		if (this == OType.RECTANGLE) {
			return OType.SMALL_FILLED_CROSSED_RECTANGLE;
		}
		return this;
	}

	public boolean isFilled() {
		return filled;
	}

	public boolean isCrossed() {
		return crossed;
	}

	/**
	 * Compares by identity, so a separately constructed OType with the same fields counts as
	 * neither big nor huge.
	 */
	public boolean isBig() {
		return this == OType.BIG_CIRCLE || this == OType.CROSSED_BIG_CIRCLE
				|| this == OType.FILLED_BIG_CIRCLE || this == OType.FILLED_CROSSED_BIG_CIRCLE;
	}

	public boolean isHuge() {
		return this == OType.HUGE_CIRCLE || this == OType.CROSSED_HUGE_CIRCLE
				|| this == OType.FILLED_HUGE_CIRCLE || this == OType.FILLED_CROSSED_HUGE_CIRCLE;
	}

	/**
	 * Examples: FILLED_BIG_CIRCLE gives 1.5, FILLED_HUGE_CIRCLE gives 2, and CIRCLE gives 1.
	 */
	public float getScaleFactor() {
		if (isBig()) {
			return 1.5f;
		}
		if (isHuge()) {
			return 2f;
		}

		return 1f;
	}
}
