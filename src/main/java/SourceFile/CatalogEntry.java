/*
 * Holds a catalog entry with a name, an optional display text and an evaluation. Equality and hash
 * code rest only on the database id: two entries with the same non-null id are equal, and an entry
 * without an id equals only itself.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.Serializable;

public class CatalogEntry implements Serializable {
	Integer id;
	String name;
	String text;
	Evaluation evaluation;

	PaperSettings2 paperSettings;

	CatalogEntry() {
	}

	public CatalogEntry(final String name, final Evaluation evaluation) {
		this(name, null, evaluation);
	}

	public CatalogEntry(final String name, String text,
			final Evaluation evaluation) {
		super();
		this.name = name;
		this.text = text;
		this.evaluation = evaluation;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns text unless Stuff.isEmpty judges it empty; in that case it falls back to name.
	 */
	public String getDisplayName() {
		if (Stuff.isEmpty(text, true))
			return name;
		else
			return text;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o)
			return true;
		if (!(o instanceof CatalogEntry))
			return false;
		// Unsaved entries never equal another instance, which fits their shared hash code of 0.
		if (id == null)
			return false;
		final CatalogEntry entry = (CatalogEntry) o;
		if (!id.equals(entry.id))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	/**
	 * Cuts both name and text to 120 with Stuff.truncate before they are stored.
	 */
	public void truncateTexts() {
		this.name = Stuff
				.truncate(name, 120);
		this.text = Stuff
				.truncate(text, 120);
	}
}
