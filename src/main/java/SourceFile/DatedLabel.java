/*
 * Represents a status text with an optional category and date, ordered for sorting and shown with
 * the date put into the text. compareWith orders by category, then date, then label. toString
 * builds the text once and caches it, which holds because every field it reads is final.
 * NOT_LINKED is one shared instance that isMapped recognises by identity.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class DatedLabel implements Comparable {
	public static final DatedLabel NOT_LINKED = new DatedLabel("nicht verknüpft", false, false);
	final boolean confirmed;
	final boolean locked;
	private final String category;
	final String label;
	final Date date;
    /**
     * Set by the first toString call and read under that method's lock afterwards.
     */
    private String cachedText;

    public DatedLabel(String label, boolean confirmed, boolean locked) {
		this.category = null;
		this.label = label;
		this.confirmed = confirmed;
		this.locked = locked;
		this.date = null;
	}

	public DatedLabel(String label, boolean confirmed, boolean locked, Date date) {
		this.category = null;
		this.label = label;
		this.confirmed = confirmed;
		this.locked = locked;
		this.date = date;
	}

	public DatedLabel(String category, String label, boolean confirmed, boolean locked, Date date) {
		this.category = category;
		this.label = label;
		this.confirmed = confirmed;
		this.locked = locked;
		this.date = date;
	}

	public int compareWith(@NotNull DatedLabel other) {
		// Labels without a category sort before labels with one; when both have one, their
		// collated order decides.
		if ((category == null) != (other.category == null)) {
			return category == null ? -1 : 1;
		}
		int sc = 0;
		if (category != null) {
			sc = Messages.compareCollated(category, other.category);
			if (sc != 0) {
				return sc;
			}
		}
		// Dates sort the other way round from categories: an undated label comes after a dated
		// one.
		if ((date == null) != (other.date == null)) {
			return date == null ? 1 : -1;
		}
		if (date != null) {
			sc = date.compareTo(other.date);
		}
		if (sc != 0) {
			return sc;
		}
		// Only when category and date both tie does the collated label text decide.
		return Messages.compareCollated(label, other.label);
	}

	@Override
	public synchronized String toString() {
		if(cachedText != null) {
			return cachedText;
		}
		String labeltxt;
		if (category != null) {
			labeltxt = category + ": " + label;
		} else {
			labeltxt = label;
		}
		String datetxt;
		if (date == null) {
			datetxt = "-";
		} else {
			datetxt = Stuff.formatDate(date);
		}

		// The date placeholder is replaced after the category prefix is joined, so the category
		// may carry it too; a null date shows as a dash.
		cachedText = Stuff.replacePlaceholder(labeltxt, "date", datetxt);
		return cachedText;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * Same as {@link #isConfirmed()}: the participant has rated the course.
	 */
	public boolean hasEvaluations() {
		return confirmed;
	}

	/**
	 * Same as {@link #isConfirmed()}: the participant has completed the course's questionnaire.
	 */
	public boolean isComplete() {
		return confirmed;
	}

	/**
	 * Whether the participant is linked to the course, that is, the status is not
	 * {@link #NOT_LINKED}.
	 */
	public boolean isMapped() {
		// Identity check: a separately built label with the same text still counts as mapped.
		return this != NOT_LINKED;
	}

	public boolean isLocked() {
		return locked;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DatedLabel that = (DatedLabel) o;

		// locked is not compared here, nor used in hashCode, so labels that differ only in locked
		// are equal and hash alike.
		if (confirmed != that.confirmed) return false;
		if (category != null ? !category.equals(that.category) : that.category != null) return false;
		if (!label.equals(that.label)) return false;
		return date != null ? date.equals(that.date) : that.date == null;
	}

	@Override
	public int hashCode() {
		int result = (confirmed ? 1 : 0);
		result = 31 * result + (category != null ? category.hashCode() : 0);
		result = 31 * result + label.hashCode();
		result = 31 * result + (date != null ? date.hashCode() : 0);
		return result;
	}

	@Override
	public int compareTo(@NotNull Object o) {
		return compareWith((DatedLabel)o);
	}
}
