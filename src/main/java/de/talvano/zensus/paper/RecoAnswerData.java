/*
 * Holds the recognition result for one answer: a checkbox and an optional text field, with their
 * areas, recognized and user-set states, pixel and gray metrics, and digit or character
 * classifications. State getters return the user-set state when there is one and otherwise the
 * recognized state; the user-state setters stamp a change date. write and read handle the same
 * fields by name through jsonbeans, storing OType as its string and dates as epoch milliseconds,
 * so a new field must be added to both. Static comparators order answers by id or by the rating
 * metrics, and checkEquals reports the first difference between two results, labelled with a test
 * name.
 */
package de.talvano.zensus.paper;

import SourceFile.RecFile;
import SourceFile.WildcardRecoClass;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.JsonSerializable;
import com.esotericsoftware.jsonbeans.JsonValue;

import de.talvano.common.pdf.OType;
import de.talvano.zensus.model.RecoDigitClass;
import de.talvano.zensus.model.VerifyDigitMarkValue;

import java.awt.Rectangle;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class RecoAnswerData implements JsonSerializable, Cloneable {
	private String questionId;
	/**
	 * Package-private so the comparators and the messages can read it directly;
	 * COMPARE_BY_ANSWERID calls compareTo on it, so it must be non-null for every answer being
	 * sorted that way.
	 */
	Integer id;
	private DoubleRectangle checkboxArea;
	private Rectangle checkboxCalcArea;
	// the state we did recognize
	private RecoState recognizedCheckboxState = RecoState.EMPTY;
	// the state the user set manually, overwrites recognized state
	private RecoState currentCheckboxState;
	private OType oType;

	private Date userChangedStateDate;

	/**
	 * Package-private for the comparators; getCombined derives the combined score from both
	 * values.
	 */
	double grayRating, innerWhite;
	private int innerWhiteCompCount;

	private DoubleRectangle textFieldArea;
	// the state we recognized
	private RecoState recognizedTextFieldState = RecoState.EMPTY;
	// the state the user set manually, overwrites recognized state
	private RecoState currentTextFieldState;

	private Date textFieldStateChangeDate;

	/**
	 * Defaults to -1 rather than 0 until setBlackPixelsInTextField or read assigns it.
	 */
	private int blackPixelsInTextField = -1;

	private int blackPixelsMarkThreshold;
	private int additionalBlackPixels;

	/**
	 * Only assigned together with the base threshold, and only used to scale additionalBlackPixels
	 * in getBlackPixelsMarkThreshold.
	 */
	private int resolution;

	private boolean visitedInCrossesView;

	private WildcardRecoClass wildcardRecoCharClass = WildcardRecoClass.NOT_CLASSIFIED;
	private RecoDigitClass numberRecoDigitClass = RecoDigitClass.NOT_CLASSIFIED;
	private VerifyDigitMarkValue digitMarkValue;

	private boolean ignoreInnerWhite;
	private boolean numReco;
	private boolean charReco;

	/**
	 * Leaves questionId and id null; an instance built this way gets its fields only from read.
	 */
	private RecoAnswerData() {
	}

	public RecoAnswerData(String questionId, Integer id) {
		this.questionId = questionId;
		this.id = id;
	}

	@Override
	public RecoAnswerData clone() {
		// Object.clone copies fields shallowly, so the clone shares the Date and rectangle objects
		// with the original; the catch cannot be reached because the class implements Cloneable.
		try {
			return (RecoAnswerData) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public void write(Json json) {
		json.writeField(this, "questionId");
		json.writeField(this, "id");
		json.writeField(this, "checkboxArea");
		json.writeField(this, "checkboxCalcArea");
		json.writeField(this, "recognizedCheckboxState");
		json.writeField(this, "currentCheckboxState");
		// OType is stored as its string form and rebuilt with OType.fromString in read; null stays
		// null.
		json.writeValue("oType", oType == null ? null : oType.toString());
		// Dates are stored as epoch milliseconds, and read turns them back into Date objects.
		json.writeValue("userChangedStateDate", userChangedStateDate == null ? null : userChangedStateDate.getTime());
		json.writeField(this, "grayRating");
		json.writeField(this, "innerWhite");
		json.writeField(this, "innerWhiteCompCount");
		json.writeField(this, "textFieldArea");
		json.writeField(this, "recognizedTextFieldState");
		json.writeField(this, "currentTextFieldState");
		json.writeValue("textFieldStateChangeDate", textFieldStateChangeDate == null ? null : textFieldStateChangeDate.getTime());
		json.writeField(this, "blackPixelsInTextField");
		json.writeField(this, "blackPixelsMarkThreshold");
		json.writeField(this, "additionalBlackPixels");
		json.writeField(this, "resolution");
		json.writeField(this, "visitedInCrossesView");
		json.writeField(this, "wildcardRecoCharClass");
		json.writeField(this, "numberRecoDigitClass");
		json.writeField(this, "digitMarkValue");
		json.writeField(this, "ignoreInnerWhite");
		json.writeField(this, "numReco");
		json.writeField(this, "charReco");
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		json.readField(this, "questionId", jsonData);
		json.readField(this, "id", jsonData);
		json.readField(this, "checkboxArea", jsonData);
		json.readField(this, "checkboxCalcArea", jsonData);
		json.readField(this, "recognizedCheckboxState", jsonData);
		json.readField(this, "currentCheckboxState", jsonData);
		String oTypeName = json.readValue("oType", String.class, jsonData);
		if (oTypeName == null) {
			oType = null;
		} else {
			oType = OType.fromString(oTypeName);
		}
		Long userChangedMillis = json.readValue("userChangedStateDate", Long.class, jsonData);
		if (userChangedMillis == null) {
			userChangedStateDate = null;
		} else {
			userChangedStateDate = new Date(userChangedMillis);
		}
		json.readField(this, "grayRating", jsonData);
		json.readField(this, "innerWhite", jsonData);
		json.readField(this, "innerWhiteCompCount", jsonData);
		json.readField(this, "textFieldArea", jsonData);
		json.readField(this, "recognizedTextFieldState", jsonData);
		json.readField(this, "currentTextFieldState", jsonData);
		// Logs at FINE only for answers that have a text field area.
		if (textFieldArea != null) {
			Logger.getLogger(this.getClass().getSimpleName()).log(Level.FINE, "reading: "
					+ questionId + "/" + id + ": " + currentTextFieldState);
		}
		Long changeDateMillis = json.readValue("textFieldStateChangeDate", Long.class, jsonData);
		if (changeDateMillis == null) {
			textFieldStateChangeDate = null;
		} else {
			textFieldStateChangeDate = new Date(changeDateMillis);
		}
		json.readField(this, "blackPixelsInTextField", jsonData);
		json.readField(this, "blackPixelsMarkThreshold", jsonData);
		json.readField(this, "additionalBlackPixels", jsonData);
		json.readField(this, "resolution", jsonData);
		json.readField(this, "visitedInCrossesView", jsonData);
		// If the value is missing or null, the field becomes NOT_CLASSIFIED, so it is never null
		// after read.
		wildcardRecoCharClass = Objects.requireNonNullElse(json.readValue("wildcardRecoCharClass", WildcardRecoClass.class, jsonData), WildcardRecoClass.NOT_CLASSIFIED);
		json.readField(this, "numberRecoDigitClass", jsonData);
		json.readField(this, "digitMarkValue", jsonData);
		json.readField(this, "ignoreInnerWhite", jsonData);
		json.readField(this, "numReco", jsonData);
		json.readField(this, "charReco", jsonData);
	}

	public String getQuestionId() {
		return questionId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setCheckboxArea(DoubleRectangle checkboxArea) {
		this.checkboxArea = checkboxArea;
	}

	public DoubleRectangle getCheckboxArea() {
		return checkboxArea;
	}

	public void setCheckboxCalcArea(Rectangle checkboxCalcArea) {
		this.checkboxCalcArea = checkboxCalcArea;
	}

	public Rectangle getCheckboxCalcArea() {
		return checkboxCalcArea;
	}

	/**
	 * The date changes only on a real change of state. Passing null removes the user override and
	 * clears the date, so getCheckboxState falls back to the recognized state.
	 */
	public void setCheckboxState(@Nullable RecoState currentCheckboxState) {
		if (this.currentCheckboxState != currentCheckboxState) {
			this.currentCheckboxState = currentCheckboxState;
			if (currentCheckboxState == null) {
				this.userChangedStateDate = null;
			} else {
				this.userChangedStateDate = new Date();
			}
		}
	}

	/**
	 * Same change check as setCheckboxState, but userChangedStateDate keeps its value, for example
	 * when a state is restored.
	 */
	public void setCheckboxStateWithoutDate(@Nullable RecoState currentCheckboxState) {
		if (this.currentCheckboxState != currentCheckboxState) {
			this.currentCheckboxState = currentCheckboxState;
		}
	}

	/**
	 * A user-set state always wins; for example, recognized EMPTY with a user-set state returns
	 * the user-set state.
	 */
	public RecoState getCheckboxState() {
		if (currentCheckboxState != null) {
			return currentCheckboxState;
		}
		return recognizedCheckboxState;
	}

	public Date getUserChangedStateDate() {
		return userChangedStateDate;
	}

	public void setRecognizedCheckboxState(RecoState recognizedCheckboxState) {
		this.recognizedCheckboxState = recognizedCheckboxState;
	}

	public RecoState getRecognizedCheckboxState() {
		return recognizedCheckboxState;
	}

	public void setTextFieldArea(DoubleRectangle textFieldArea) {
		this.textFieldArea = textFieldArea;
	}

	public DoubleRectangle getTextFieldArea() {
		return textFieldArea;
	}

	/**
	 * Unlike setCheckboxState, a change to null still stamps a new date instead of clearing it.
	 */
	public void setTextFieldState(RecoState currentTextFieldState) {
		if (this.currentTextFieldState != currentTextFieldState) {
			this.currentTextFieldState = currentTextFieldState;
			this.textFieldStateChangeDate = new Date();
		}
	}

	public RecoState getTextFieldState() {
		if (currentTextFieldState != null) {
			return currentTextFieldState;
		}
		return recognizedTextFieldState;
	}

	public Date getTextFieldStateChangeDate() {
		return textFieldStateChangeDate;
	}

	public void setRecognizedTextFieldState(RecoState recognizedTextFieldState) {
		this.recognizedTextFieldState = recognizedTextFieldState;
	}

	public RecoState getRecognizedTextFieldState() {
		return recognizedTextFieldState;
	}

	public void setGrayRating(double grayRating) {
		this.grayRating = grayRating;
	}

	public double getGrayRating() {
		return grayRating;
	}

	public void setInnerWhite(double innerWhite) {
		this.innerWhite = innerWhite;
	}

	public double getInnerWhite() {
		return innerWhite;
	}

	public void setInnerWhiteCompCount(int innerWhiteCompCount) {
		this.innerWhiteCompCount = innerWhiteCompCount;
	}

	public int getInnerWhiteCompCount() {
		return innerWhiteCompCount;
	}

	/**
	 * Inner white is weighted four times: grayRating 0.5 and innerWhite 0.1 give 0.5 * (1 - 0.4) =
	 * 0.3; an innerWhite above 0.25 makes the result negative.
	 */
	public double getCombined() {
		return grayRating * (1. - innerWhite * 4);
	}

	public void setNumberRecoDigitClass(RecoDigitClass numberRecoDigitClass) {
		this.numberRecoDigitClass = numberRecoDigitClass;
	}

	public RecoDigitClass getNumberRecoDigitClass() {
		return numberRecoDigitClass;
	}

	/**
	 * Only WRONG has a side effect: it marks the class of the active recognizer as
	 * WRONGLY_CLASSIFIED. Number recognition is checked first, so when both flags are set only the
	 * digit class changes; other values leave the classes untouched.
	 */
	public void setDigitMarkValue(VerifyDigitMarkValue digitMarkValue) {
		this.digitMarkValue = digitMarkValue;
		if (digitMarkValue == VerifyDigitMarkValue.WRONG) {
			if (isNumReco()) {
				setNumberRecoDigitClass(RecoDigitClass.WRONGLY_CLASSIFIED);
			} else if (isCharReco()) {
				setWildcardRecoCharClass(WildcardRecoClass.WRONGLY_CLASSIFIED);
			}
		}
	}

	public VerifyDigitMarkValue getDigitMarkValue() {
		return digitMarkValue;
	}

	public void setWildcardRecoCharClass(WildcardRecoClass wildcardRecoCharClass) {
		this.wildcardRecoCharClass = wildcardRecoCharClass;
	}

	public WildcardRecoClass getWildcardRecoCharClass() {
		return wildcardRecoCharClass;
	}

	public void setBlackPixelsInTextField(int blackPixelsInTextField) {
		this.blackPixelsInTextField = blackPixelsInTextField;
	}

	public int getBlackPixelsInTextField() {
		return blackPixelsInTextField;
	}

	public void setAdditionalBlackPixels(int additionalBlackPixels) {
		this.additionalBlackPixels = additionalBlackPixels;
	}

	/**
	 * Resolution is set here because the threshold scaling depends on it.
	 */
	public void setBlackPixelsMarkThreshold(int blackPixelsMarkThreshold, int resolution) {
		this.blackPixelsMarkThreshold = blackPixelsMarkThreshold;
		this.resolution = resolution;
	}

	/**
	 * Example: base 50, additional 100, resolution 600 gives 50 + 100 * 360000 / 90000 = 450; with
	 * the default resolution 0 only the base remains.
	 */
	public int getBlackPixelsMarkThreshold() {
		// additional pixels scale with the square of the resolution, relative to 300 dpi
		return blackPixelsMarkThreshold + (int) (additionalBlackPixels * resolution * resolution / 90000.);
	}

	public void setOType(OType oType) {
		this.oType = oType;
	}

	public OType getOType() {
		return oType;
	}

	/**
	 * True when there is no checkbox, when the answer was already visited, or when it uses digit
	 * or character recognition.
	 */
	public boolean shouldNotShowInCrossesView() {
		return checkboxArea == null || visitedInCrossesView || numReco || charReco;
	}

	public void setVisitedInCrossesView(boolean visitedInCrossesView) {
		this.visitedInCrossesView = visitedInCrossesView;
	}

	@NonNls
	public String checkEquals(RecoAnswerData o2, String testName) {
		// Returns null when no comparison is made: either side is DONT_CARE, or this answer uses a
		// recognizer whose class is NOT_CLASSIFIED on either side. The numReco and charReco flags
		// are taken from this object only.
		if (getCheckboxState() == RecoState.DONT_CARE || o2.getCheckboxState() == RecoState.DONT_CARE
				|| (numReco && (getNumberRecoDigitClass() == RecoDigitClass.NOT_CLASSIFIED
				|| o2.getNumberRecoDigitClass() == RecoDigitClass.NOT_CLASSIFIED))
				|| (charReco && (getWildcardRecoCharClass() == WildcardRecoClass.NOT_CLASSIFIED
				|| o2.getWildcardRecoCharClass() == WildcardRecoClass.NOT_CLASSIFIED))) {
			return null;
		}
		// Checks run in this order and return the first mismatch; this object's value is reported
		// as expected and o2's as found, with this object's id.
		if (getCheckboxState() != o2.getCheckboxState()) {
			return "Mismatching answer states; "
					+ testName + "; answerId: " + id + ", expected: "
					+ getCheckboxState() + ", found: " + o2.getCheckboxState() + "\n";
		}
		if (getTextFieldState() != o2.getTextFieldState()) {
			return "Mismatching text field states; "
					+ testName + "; answerId: " + id + ", expected: "
					+ getTextFieldState() + ", found: " + o2.getTextFieldState() + "\n";
		}
		if (getNumberRecoDigitClass() != o2.getNumberRecoDigitClass()) {
			return "Mismatching number reco class; "
					+ testName + "; answerId: " + id + ", expected: "
					+ getNumberRecoDigitClass() + ", found: " + o2.getNumberRecoDigitClass() + "\n";
		}
		if (getWildcardRecoCharClass() != o2.getWildcardRecoCharClass()) {
			return "Mismatching char reco class; "
					+ testName + "; answerId: " + id + ", expected: "
					+ getWildcardRecoCharClass() + ", found: " + o2.getWildcardRecoCharClass() + "\n";
		}
		return null;
	}

	@Override
	public String toString() {
		return questionId + "/" + id + ": "
				+ RecFile.decimalFormat.format(grayRating) + "; "
				+ RecFile.decimalFormat.format(innerWhite)
				+ " (" + innerWhiteCompCount + ")"
				+ " -> " + RecFile.decimalFormat.format(getCombined());
	}

	/**
	 * Uses Integer.compareTo, so a null id in either answer throws a NullPointerException.
	 */
	public static Comparator<RecoAnswerData> COMPARE_BY_ANSWERID = new Comparator<>() {
		@Override
		public int compare(RecoAnswerData o1, RecoAnswerData o2) {
			return o1.id.compareTo(o2.id);
		}
	};

	public static Comparator<RecoAnswerData> COMPARE_BY_BLACKNESS = new Comparator<>() {
		@Override
		public int compare(RecoAnswerData o1, RecoAnswerData o2) {
			// Ratings closer than 1e-8 count as equal; otherwise signum maps the difference to -1
			// or 1.
			if (Math.abs(o1.grayRating - o2.grayRating) < 1e-8) {
				return 0;
			} else {
				return (int) Math.signum(o1.grayRating - o2.grayRating);
			}
		}
	};

	/**
	 * Same 1e-8 tolerance as COMPARE_BY_BLACKNESS, applied to the inner white ratio.
	 */
	public static Comparator<RecoAnswerData> COMPARE_BY_INNER_WHITE_RATIO = new Comparator<>() {
		@Override
		public int compare(RecoAnswerData o1, RecoAnswerData o2) {
			if (Math.abs(o1.innerWhite - o2.innerWhite) < 1e-8) {
				return 0;
			}
			return o1.innerWhite - o2.innerWhite < 0 ? -1 : 1;
		}
	};

	/**
	 * Recomputes getCombined for each operand on each comparison, with the same 1e-8 tolerance.
	 */
	public static Comparator<RecoAnswerData> COMPARE_BY_COMBINED = new Comparator<>() {
		@Override
		public int compare(RecoAnswerData o1, RecoAnswerData o2) {
			if (Math.abs(o1.getCombined() - o2.getCombined()) < 1e-8) {
				return 0;
			}
			return o1.getCombined() - o2.getCombined() < 0 ? -1 : 1;
		}
	};

	/**
	 * Only stored and serialized here; no method of this class reads it.
	 */
	public void setIgnoreInnerWhite(boolean ignoreInnerWhite) {
		this.ignoreInnerWhite = ignoreInnerWhite;
	}

	public boolean isIgnoreInnerWhite() {
		return ignoreInnerWhite;
	}

	/**
	 * Affects shouldNotShowInCrossesView, setDigitMarkValue and whether checkEquals skips
	 * unclassified digits.
	 */
	public void setNumReco(boolean numReco) {
		this.numReco = numReco;
	}

	public boolean isNumReco() {
		return numReco;
	}


	/**
	 * Checked after numReco in setDigitMarkValue, so it takes effect there only when numReco is
	 * false.
	 */
	public void setCharReco(boolean charReco) {
		this.charReco = charReco;
	}

	public boolean isCharReco() {
		return charReco;
	}
}
