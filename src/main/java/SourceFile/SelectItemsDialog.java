/*
 * Lets the user choose courses for an action on a list of participants, using a checkbox list with
 * a toggle button for selecting all or none. buildPanel fills the list with all courses checked.
 * doAction then narrows the list to the courses where at least one applicable participant is
 * visible and mapped. getErrorMessage refuses an empty choice, and checkMappingNotice gives the
 * reason, if any, why no mapping can be used.
 */
package SourceFile;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

public abstract class SelectItemsDialog extends DataDialog<List<Participant>> {

	/**
	 * The items to be selected from.  
	 */
	CheckboxList<Course>	itemPanel;

	/**
	 * Constructs.
	 * @param title the title.
	 */
	SelectItemsDialog(String title) {
		super(title);
	}

	@Override
	public String getErrorMessage() {
		if (itemPanel.getSelectedItems().isEmpty()) {
			return "Keine " + Course.getTermName() + " ausgewählt";
		}
		return null;
	}

	protected JComponent buildPanel(String verb, String subject) {
		// Labels each entry by getName15; an object that is not a Course shows an error text
		// instead of failing.
		Formatter formatter = item -> {
			if (item instanceof Course) {
				return ((Course) item).getName15();
			}
			return "ERROR: Not a survey.";
		};
		IconButton toggleCheckboxesButton = GuiFactory
				.createButton("");
		itemPanel = new CheckboxList<>(formatter,
				toggleCheckboxesButton,
				"Keine wählen", "Alle wählen");
		List<Course> visibleSurveys = Application.getDatabase()
				.getCourses();
		// Every course starts checked.
		Set<Course> selectedSurveys = new HashSet<>(
				visibleSurveys);
		itemPanel.setItems(visibleSurveys, selectedSurveys);
		JComponent scrollPanel = itemPanel
				.getComponent();
		JScrollPane scrollPane = GuiFactory
				.createScrollPane(scrollPanel);
		ScrollablePanel panel = new ScrollablePanel();

		SwingHelpers.addHeading(panel, "<html>Bitte wählen Sie die "
				+ Course.getTermNamePlural() + ", für die Sie die "
				+ verb + "<br>der gewählten "
				+ Participant.getPluralLabelAccusative() + " " + subject + " wollen:");
		panel.add(toggleCheckboxesButton, new CC().spanX().wrap());
		panel.add(scrollPane, new CC().grow().push());
		setMinimumSize(new Dimension(400, 300));
		return panel;
	}

	/**
	 * Gathers the courses that are visible to and mapped for at least one participant in value
	 * that passes isApplicable.
	 */
	protected Set<Course> collectMatchingItems() {
		Set<Course> result = new HashSet<>();
		List<Course> allItems = Application.getDatabase()
				.getCourses();
		// walk through all selected persons
		for (Participant p : value) {
			if (isApplicable(p)) {
				// walk through all courses
				for (Course course : allItems) {
					if (course.isVisibleFor(p) && hasMapping(p, course)) {
						result.add(course);
					}
				}
			}
			// The result only holds courses from allItems, so equal size means every course has
			// matched and no later participant can add more. Example: with 5 courses all found
			// after the first participant, the rest are skipped.
			if (result.size() == allItems.size()) {
				return result;
			}
		}
		return result;
	}

	/**
	 * By default only participants with a mapping count; subclasses can override this check and
	 * hasMapping.
	 */
	protected boolean isApplicable(Participant p) {
		return p.hasMapping();
	}

	protected boolean hasMapping(Participant p, Course course) {
		return p.getStatus(course)
				.isMapped();
	}

	/**
	 * True when any of the participants has votes or comments in any course of the database.
	 */
	protected boolean hasParticipants(List<Participant> p, Evaluation db) {
		List<Course> courses = db.getCourses();
		return VoteRepository.hasVotes(p, courses)
				|| ExtraSources.hasComments(p, courses);
	}

	@Override
	public void doAction() {
		Set<Course> itemsToSelect = collectMatchingItems();

		List<Course> allItems = new ArrayList<>(itemsToSelect);
		// Sorting relies on the natural order of Course.
		Collections.sort(allItems);
		Set<Course> selectedItems;
		// If exactly one course matches, it is checked even if it was unchecked before; with two
		// or more, the previous checks are kept.
		if (allItems.size() == 1) {
			// only one item is available: select it
			selectedItems = itemsToSelect;
		} else {
			// otherwise: preserve current selection
			selectedItems = new HashSet<>(itemPanel
					.getSelectedItems());
		}
		itemPanel.setItems(allItems, selectedItems);
		pack();
	}

	/**
	 * Returns null when a mapping can be used, otherwise a message. The project type is checked
	 * first, the invisible-mapping case only when displayContext is set, and participation last.
	 */
	protected String checkMappingNotice(List<Participant> forItems, boolean displayContext) {
		// check that some mapping exists anyway
		Evaluation db = Application.getDatabase();
		ParticipantType t = db.getParticipantType();
		if (t == ParticipantType.KNOWN_NO_MAPPING) {
			return "In diesem Projekt wird die Zuordnung zwischen Befragten und Antworten nicht gespeichert.";
		}
		if (displayContext && t == ParticipantType.KNOWN_INVISIBLE_MAPPING) {
			return "In diesem Projekt wird die Zuordnung zwischen Befragten und Antworten nicht angezeigt.";
		}
		if (!hasParticipants(forItems, db)) {
			return "Die gewählten "+ Participant.getPluralLabelAccusative()+" haben an keiner Befragung teilgenommen.";
		}
		return null;
	}
}
