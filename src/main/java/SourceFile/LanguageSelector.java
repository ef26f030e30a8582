/*
 * Offers languages as a mass-change assignment for courses through a selectable list, plus a check
 * box that widens the offered items from the database's languages to every available language.
 * Clicking the box calls resetList through ShowAllLanguagesListener, which runs only the base
 * reset. Applying sets the chosen languages on the course and keeps its response languages.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class LanguageSelector extends MassChangeAssignment<Language> {
	@Override
	public SelectableList<Language> createSelector(final ValueChangeListener owner) {
		final SelectableList<Language> tl = new SelectableList<Language>(
				getAvailableLanguages(),
				true,
				AssignmentMode.COMPARATOR
				);
		tl.addSelectionListener(new LanguageSelectionListener2(this, owner));
		return tl;
	}

	private JCheckBox showAllCheckBox;

	@Override
	public JComponent createExtraComponent(ValueChangeListener owner) {
		showAllCheckBox = ComponentFactory.createOptionBox("Alle Sprachen anzeigen",
				 owner);

		 showAllCheckBox.addActionListener(new ShowAllLanguagesListener(this));

		 return showAllCheckBox;
	}

	@Override
	protected boolean isSkipNonEditable() {
		return false;
	}

	private List<Language> getAvailableLanguages() {
		return Application.getDatabase().getAllLanguages();
	}

	@Override
	protected void applyItems(Course course, List<Language> items) {
		// bisherige Einträge "rüberretten":
    	List<Language> fav = course.getResponseLanguages();
    	// Response languages that were not chosen are appended, so they stay assigned; e.g. chosen
    	// [de] and response [de, en]: fav becomes [en], and setLanguages gets [de, en].
    	fav.removeAll(items);
    	items.addAll(fav);
		course.setLanguages(items);
	}

	@Override
	protected Collection<Language> getCurrentItems(Course course) {
		return course.getLanguages();
	}

	@Override
	public String getLabelText() {
		return "Sprachen";
	}

	@Override
	public boolean isApplicable(List<Course> courses) {
		return true;
	}

	@Override
	public void reset() {
		if (! showAllCheckBox.isSelected()) showAllCheckBox.setSelected(false);
		super.reset();
	}

	// Reset of the base class, without the check box handling above.
	void resetList() {
		super.reset();
	}

	private static final Logger LOGGER = Logger.getLogger(LanguageSelector.class
			.getName());

	@Override
	protected List<Language> getAllItems() {
		// showAllCheckBox is only created in createExtraComponent, so that must have run before
		// this is called.
		return showAllCheckBox.isSelected() ? Language.getAllAvailable() : Application.getDatabase().getAllLanguages();
	}

}
