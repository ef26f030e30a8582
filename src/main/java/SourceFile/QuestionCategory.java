/*
 * Holds one category of a question in memory and mirrors it onto a stored number question in the
 * question block. A category is built either from a loaded number question, taking its label,
 * bounds and code plan, or from new values. update, setDetached and the copies change only memory.
 * apply then writes that state at a block position: it creates the number question when it is
 * missing and the call may write, or deletes it when the category is detached. The category value
 * is both the index passed to setCategorized and the suffix of the automatic key, so value 3 gives
 * "kat3".
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.Objects;

/**
 * A category of a free-text or multiple-choice question. Each category is stored as a number
 * question that follows its question in the block and points back to it through
 * {@link Frage#setCategorized(Frage, int)}, with the category value as index.
 * A detached category is no longer in use: it is not shown, and its number question is deleted
 * on the next {@link #apply(int, QuestionBlock3, Frage, boolean)}.
 */
public class QuestionCategory {

	/** The largest maximum value a category may have. */
	private static final int MAX_COUNT = 999;

	/** The prefix of a category's automatic key, followed by the category value. */
	private static final String KEY_PREFIX = "kat";

	/** The record id of the number question, null while none is stored. */
	private Integer id;
	/**
	 * The label of the category, written as the number question's text.
	 */
	private String text;
	/**
	 * Lower bound of the number question, 0 when the stored question has none.
	 */
	private long rangeStart;
	/**
	 * Upper bound of the number question, 0 when the stored question has none.
	 */
	private long rangeEnd;
	/**
	 * The category value, used both as the categorization index and in the automatic key.
	 */
	private int value;
	/** The code plan value, null for the automatic key. */
	private String variableName;
	/**
	 * True for a category that apply deletes instead of storing; only the constructor and the
	 * setter set it, and update clears it.
	 */
	private boolean detached;

	/**
	 * An empty, detached category that keeps the place of an answer without category.
	 */
	public QuestionCategory(MultipleChoiceQuestion question) {
		this.detached = true;
	}

	/**
	 * The category stored in the number question frage, at category value pos.
	 */
	public QuestionCategory(Frage frage, Language language, int pos, MultipleChoiceQuestion question) {
		// The given position becomes the category value, whatever index the stored question
		// carries.
		this(frage, language, pos);
	}

	/**
	 * The category stored in the number question frage.
	 */
	public QuestionCategory(Frage frage, Language language, FreeTextQuestion question) {
		// A stored question without a category index is read as value 0.
		this(frage, language, frage.getCategoryIndex() == null ? 0 : frage.getCategoryIndex());
	}

	/**
	 * A new category, stored on the next {@link #apply(int, QuestionBlock3, Frage, boolean)}.
	 */
	public QuestionCategory(String text, int rangeStart, int rangeEnd, int value, FreeTextQuestion question) {
		this(text, rangeStart, rangeEnd, value);
	}

	/**
	 * Reads label, bounds and plan from the stored question and keeps its record id, so that apply
	 * updates this record instead of creating one.
	 */
	private QuestionCategory(Frage frage, Language language, int value) {
		this.id = frage.getRecordId();
		this.text = frage.getLabel(language);
		// Missing bounds become 0, so a question stored without limits reads as the range 0 to 0.
		this.rangeStart = frage.getMinValue() == null ? 0 : frage.getMinValue();
		this.rangeEnd = frage.getMaxValue() == null ? 0 : frage.getMaxValue();
		this.value = value;
		String codeplan = frage.getCodeplanValue();
		// Like the questions, a blank plan value or the default one means the automatic key.
		if (Stuff.isNullOrBlank(codeplan, true) || Messages.equalsCollated(codeplan.trim(), keyFor(frage))) {
			this.variableName = null;
		} else {
			this.variableName = codeplan;
		}
	}

	private QuestionCategory(String text, long rangeStart, long rangeEnd, int value) {
		this.text = text;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.value = value;
	}

	/**
	 * The automatic key of a category question: the category prefix and its category value, or
	 * the question's default code plan when it is no category question.
	 */
	public static String keyFor(Frage frage) {
		// Without a category index the question is not a category question, so its own default
		// code plan is the key.
		Integer index = frage.getCategoryIndex();
		if (index == null) {
			return frage.getDefaultCodeplan();
		}
		return KEY_PREFIX + index;
	}

	/**
	 * Upper limit for a category's maximum value, given to callers that check input against it.
	 */
	public static int getMaxCount() {
		return MAX_COUNT;
	}

	/**
	 * The automatic key of this category, see {@link #keyFor(Frage)}.
	 */
	public String getKey() {
		// Built from this category's value rather than from a stored index, so it follows update
		// at once, before any apply.
		return KEY_PREFIX + value;
	}

	public String getText() {
		return text;
	}

	public long getRangeStart() {
		return rangeStart;
	}

	public long getRangeEnd() {
		return rangeEnd;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public boolean isDetached() {
		return detached;
	}

	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	/**
	 * Sets the values of the category and takes it into use again.
	 */
	public void update(String text, int rangeStart, int rangeEnd, int value) {
		this.text = text;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.value = value;
		this.detached = false;
	}

	/**
	 * A copy of this category for a copy of its question. The copy has no number question yet.
	 */
	public QuestionCategory copyFor(FreeTextQuestion question) {
		return copy();
	}

	/**
	 * A copy of this category for a copy of its question. The copy has no number question yet.
	 */
	public QuestionCategory copyFor(MultipleChoiceQuestion question) {
		return copy();
	}

	private QuestionCategory copy() {
		QuestionCategory copy = new QuestionCategory(text, rangeStart, rangeEnd, value);
		copy.variableName = variableName;
		copy.detached = detached;
		return copy;
	}

	/**
	 * Deletes the number question of this category, if one is stored.
	 */
	public void deleteQuestion() {
		if (id == null) {
			return;
		}
		// A record that no longer loads is skipped, but the id is still cleared, so that a later
		// apply after update creates a fresh number question.
		Frage frage = Frage.loadFromDB2(id);
		if (frage != null) {
			frage.delete();
		}
		id = null;
	}

	/**
	 * Stores this category as the number question at position pos of the block, categorizing
	 * question. A question that may not be written only gets the position of an existing number
	 * question.
	 *
	 * @return whether the category has a number question at pos; false for a detached category,
	 *         whose number question is deleted
	 */
	public boolean apply(int pos, QuestionBlock3 block, Frage question, boolean writable) {
		if (detached) {
			deleteQuestion();
			return false;
		}
		// An id whose record no longer loads is handled like a missing number question.
		Frage frage = id == null ? null : Frage.loadFromDB2(id);
		if (frage == null) {
			// A read-only call never creates a question; false tells the caller that nothing
			// stands at pos.
			if (!writable) {
				return false;
			}
			// Creates the number question with the text and bounds at pos in block, taking the
			// tutor flag from question, and keeps its record id so that later calls reuse it.
			frage = Frage.createNumber(text, 0, block, pos, question.isTutor(), false, rangeStart, rangeEnd);
			id = frage.getRecordId();
		}
		// The order is set even on read-only calls, so an existing number question follows the
		// reordering of its category.
		frage.setOrder(pos);
		if (writable) {
			frage.setTextRep(text);
			frage.setMinValue(rangeStart);
			frage.setMaxValue(rangeEnd);
			frage.setCodeplanValue(variableName);
			frage.setQuestionBlock(block);
			// Links the number question back to the categorized question with the value as index,
			// which keyFor and the loading constructors read again.
			frage.setCategorized(question, value);
		}
		// Saved in every case, since at least the order may have changed.
		frage.save();
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		QuestionCategory that = (QuestionCategory) o;
		// Compares content only and leaves out the record id, so a fresh copy equals its source.
		return rangeStart == that.rangeStart && rangeEnd == that.rangeEnd && value == that.value
			&& detached == that.detached && Objects.equals(text, that.text)
			&& Objects.equals(variableName, that.variableName);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, the id excluded.
		return Objects.hash(text, rangeStart, rangeEnd, value, variableName, detached);
	}
}
