package SourceFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Auflistung der verfügbaren Fächer. Lädt Auswertungen für jedes Fach nach.
 *
 *
 */
class ProjectList {

	/**
	 * Fächer des Nutzers.
	 */
	List<Area2> subAreas;

	/**
	 * Auswertungen.
	 */
	private List<Evaluation> areas;

	final ProjectSelectionDialog dialog;

	/**
	 * Erzeugen der Liste.
	 *
	 * @param dialog
	 *            aktueller Dialog
	 */
	ProjectList(ProjectSelectionDialog dialog) {
		this.dialog = dialog;
		// Both lists stay null until the first access, which loads them lazily.
		areas = null;
		subAreas = null;
	}

	/**
	 * Befüllt die Listen beim ersten Aufruf.
	 */
	private void loadLists() {
		// Without a database managers also get the root area and coordinators the published
		// evaluations.
		boolean withEmptyAreas = !Application.hasDatabase();
		// Loads only once; later changes are not seen until a new ProjectList is made.
		if (areas == null) {
			subAreas = new ArrayList<>();
			areas = new ArrayList<>();
			List<Area2> assignedSubAreas = dialog.currentUser.getFachs(false);
			if (withEmptyAreas && dialog.currentUser.isManager()) {
				// Changes the list returned by getFachs, which must therefore be modifiable.
				assignedSubAreas.add(Area2.getRoot());
			}
			subAreas.addAll(assignedSubAreas);
			// Only subareas are sorted; evaluations keep load order until sortAreas.
			subAreas.sort((o1,o2) -> ComparatorUtil.compareNames(o1.getName6(), o2.getName6()));
			// Iterates the unsorted list, so evaluation order follows getFachs order.
			assignedSubAreas.forEach(subArea -> {
				areas.addAll(Evaluation.listForArea(false, subArea));
				if (withEmptyAreas && dialog.currentUser.isFachCoordination()) {
					areas.add(subArea.getPublishedEvaluations());
				}
			});
		}
	}

	/**
	 * Holt die gecachte Auswertung an der Stelle. Falls noch keine Liste geladen wurde erfolgt hier der Nachladen.
	 *
	 * @param index
	 *            Index der Auswertung
	 *
	 * @return Auswertung
	 */
	public Evaluation getArea(int index) {
		loadLists();
		return areas.get(index);
	}

	public boolean hasSingleSubArea() {
		loadLists();
		return subAreas.size() == 1;
	}

	public Area2 getSingleSubArea() {
		loadLists();
		// Expects at least one subarea; an empty list throws.
		return subAreas.iterator().next();
	}

	boolean hasMultipleSubAreas() {
		loadLists();
		return (subAreas.size() > 1);
	}

	public Evaluation getSingleArea() {
		loadLists();
		// Null unless exactly one evaluation exists.
		return areas.size() == 1 ? areas.get(0) : null;
	}

	/**
	 * Soriert die Liste der Auswertungen.
	 */
	public void sortAreas() {
		loadLists();
		areas.sort(new AreaComparator(this));
	}

	public Collection<Area2> getSubAreas() {
		loadLists();
		return subAreas;
	}

	public int getAreaCount() {
		loadLists();
		return areas.size();
	}
}
