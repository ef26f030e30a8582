package SourceFile;

import de.talvano.common.Stuff;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Daten einer Kategorie.
 */
public class CategoryData implements Serializable {
	/**
	 * ID der Kategorie (primärer Schlüssel).
	 * Das Feld ist {@code null} solange die Kategorie noch nicht in der Datenbank eingetragen ist.
	 */
	Integer id;
	/**
	 * Kategorie-Name.
	 */
	String name;
	/**
	 * Evaluierung, die der Kategorie zugeordnet ist.
	 */
	Evaluation evaluation;
	/**
	 * Ordnungszahl der Kategorie.
	 */
	int order;
	/**
	 * Freifelder
	 */
	String[] freeValues;

	/**
	 * Konstruktor mit Kategoriedaten (ohne Ordnungsflag).
	 *
	 * @param name       Name der Kategorie
	 * @param evaluation Evaluierung
	 */
	public CategoryData(String name, Evaluation evaluation) {
		// Order -1 lets the creator compute the order on insert.
		this(name, evaluation, -1);
	}

	/**
	 * Konstruktor mit Kategoriedaten (mit Ordnungsflag).
	 *
	 * @param name       Name der Kategorie
	 * @param evaluation Evaluierung
	 * @param order      Ordnungsflag
	 */
	public CategoryData(String name, Evaluation evaluation, int order) {
		this(name, evaluation, order, null);
	}

	/**
	 * Konstruktor mit Kategoriedaten vollständig
	 *
	 * @param name       Name der Kategorie
	 * @param evaluation Evaluierung
	 * @param order      Ordnungsflag
	 * @param freeValues Freifelder
	 */
	public CategoryData(String name, Evaluation evaluation, int order, @Nullable String[] freeValues) {
		this.name = name;
		this.evaluation = evaluation;
		this.order = order;
		if (freeValues != null) {
			// Cloned so later changes to the caller's array do not affect this object.
			this.freeValues = freeValues.clone();
		}
	}

	/**
	 * Konstruktor ohne Kategoriedaten. Diese werden anschließend direkt in den Feldern gesetzt.
	 */
	CategoryData() {
	}

	public int getOrder() {
		return order;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CategoryData)) {
			return false;
		}
		CategoryData a = (CategoryData) o;

		// Without an id no two instances are equal, not even two unsaved ones with the same name.
		if (id == null) {
			// Dummy kann nie gleich einem existierenden sein
			return false;
		} else if (!id.equals(a.id)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// All unsaved instances hash to 0; this agrees with equals.
		return id != null ? id.hashCode() : 0;
	}

	public void trimName() {
		this.name = Stuff.truncate(name, 50);
	}

	/**
	 * Prüft, ob keine Reihenfolge vorgegeben ist.
	 *
	 * @return {@code true} wenn die Reihenfolge erst beim Anlegen ermittelt werden muss
	 */
	public boolean isNew() {
		// -1 marks an order still to be computed.
		return order == -1;
	}

	/**
	 * One-based index; out of range or no array yields null.
	 */
	public String getFree(int i) {
		if (freeValues == null || i < 1 || i > freeValues.length) {
			return null;
		}
		return freeValues[i - 1];
	}
}
