package SourceFile;

import java.util.List;

/*
 * Hilfklasse: Installiert Zugriffsmethoden auf Eigenschaft der Keys, nach denen alle 
 * Veranstaltung gruppiert werden.
 * 
 */

interface KeyAccessor<T> {

	/**
	 * Key by which courses are grouped. Keys must have consistent equals and hashCode, since
	 * ComparisonCache deduplicates them in a HashSet.
	 */
	T keyOf(Course va);

	List<Course> coursesFor(Evaluation eval, T key);

}
