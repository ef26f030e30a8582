/*
 * Offers question catalogues as a mass-change assignment for courses: a manual panel picks them,
 * and CatalogueSelectionListener passes its selection changes to the owner. Applying adds the
 * chosen catalogues to the course as additional groups, leaving out those its course type already
 * provides.
 */
package SourceFile;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public class CatalogueSelector extends MassChangeAssignment<FragenkatalogQuestionCatalog> {
	@Override
	public AssignmentPanel2<FragenkatalogQuestionCatalog> createSelector(final ValueChangeListener owner) {
		final AssignmentPanel2<FragenkatalogQuestionCatalog> tl = AssignmentPanels
				.createManualPanel();
		tl.addSelectionListener(new CatalogueSelectionListener(this, owner));
		return tl;
	}

	@Override
	protected void applyItems(Course course,
			List<FragenkatalogQuestionCatalog> items) {
    	// This drops catalogues the course type already has, so addGroups receives only extras; it
    	// changes the passed list in place.
    	items.removeAll(course.getType().getItems());
		course.addGroups(items);
	}

	@Override
	protected boolean isSkipNonEditable() {
		return true;
	}

	@Override
	protected Collection<FragenkatalogQuestionCatalog> getCurrentItems(Course course) {
		return course.getAdditionalGroups();
	}
	@Override
	public String getLabelText() {
		return "Kataloge";
	}

	@Override
	public boolean isApplicable(List<Course> courses) {
		return true;
	}

	private static final Logger LOGGER = Logger.getLogger(CatalogueSelector.class
			.getName());

	@Override
	protected List<FragenkatalogQuestionCatalog> getAllItems() {
		return Application.getDatabase().getCatalogues();
	}

}
