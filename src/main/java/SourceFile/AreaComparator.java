package SourceFile;

import java.util.Comparator;

class AreaComparator implements Comparator {

	/**
	 * The list argument is not kept; ordering depends only on the evaluations.
	 */
	AreaComparator(ProjectList projectList) {
	}

	/**
	 * Vergleicht Evaluationen anhand der Evaluation-Objekt-Funktion, bei
	 * Gleichheit anhand ihrer Textdarstellung.
	 *
	 * @param left  erstes Objekt des Vergleichs
	 * @param right zweites Objekt des Vergleichs
	 * @return negativ für kleiner, positiv für grösser.
	 */
	public int compareAreas(Evaluation left, Evaluation right) {
		// Text order breaks ties so that evaluations equal under the main rule still get a
		// repeatable order.
		int compare = Evaluation.compareEvaluations(left, right, false);
		if (compare == 0) {
			return left.toString().compareTo(right.toString());
		} else {
			return compare;
		}
	}

	/**
	 * Delegiert an die typisierte Vergleichsfunktion.
	 */
	@Override
	public int compare(Object first, Object second) {
		// Raw types: anything other than an Evaluation causes a ClassCastException.
		return compareAreas((Evaluation) first, (Evaluation) second);
	}
}
