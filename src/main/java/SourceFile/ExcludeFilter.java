/*
 * Abstract predicate whose test delegates to the subclass's matches. Every helper here passes this
 * predicate or its negation to StreamEx or removeIf, so all of them follow that one rule.
 * rejectAll keeps the elements that do not match and selectAll the ones that do, each as a new
 * list in the collection's iteration order. removeMatching changes the given list in place.
 * describe and describeAll return null unless a subclass overrides them.
 */
package SourceFile;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import one.util.streamex.StreamEx;

/**
 * Prädikat mit Hilfsmethoden zum Auswählen und Entfernen passender Elemente aus Sammlungen.
 *
 * @param <U> Typ der geprüften Elemente
 */
public abstract class ExcludeFilter<U> implements Predicate<U> {

	@Override
	public final boolean test(final U input) {
		return matches(input);
	}

	public abstract boolean matches(U input);

	public String describe(U input) {
		return null;
	}

	public String describeAll(List<U> inputs) {
		return null;
	}

	public <T extends U> List<T> rejectAll(final Collection<T> collection) {
		return StreamEx.of(collection)
				.filter(negate())
				.toList();
	}

	public <T extends U> List<T> selectAll(Collection<T> collection) {
		return StreamEx.of(collection)
				.filter(this)
				.toList();
	}

	public <T extends U> boolean containsMatch(Collection<T> collection) {
		return StreamEx.of(collection).anyMatch(this);
	}

	public <T extends U> boolean noneMatch(Collection<T> collection) {
		return StreamEx.of(collection).allMatch(this.negate());
	}

	public <T extends U> boolean allMatch2(Collection<T> collection) {
		return StreamEx.of(collection).allMatch(this);
	}

	public void removeMatching(List<? extends U> list) {
		list.removeIf(this);
	}
}
