/*
 * Category table built on the survey-table machinery, with its own name column and the participant
 * category field shown read-only. After a row is saved, every participant still carrying the
 * remembered old category value is renamed to the row's new value.
 */
package SourceFile;

import java.util.Collection;
import java.util.List;

public class CategoriesTableModel extends SurveyTableModel {

	/**
	 * Old category value that is remembered until the next row update. While it is non-null,
	 * the participants that carry it are renamed.
	 */
	private String pendingCategory = null;

	public CategoriesTableModel(Collection<Course> courses) {
	}

	@Override
	protected String getConfigName() {
		return "de.talvano.zensus.gui.views.TableModelParticipantsCategories";
	}

	@Override
	protected void onRowUpdated(Course survey) {
		super.onRowUpdated(survey);

		// Runs once per remembered value. Participants whose category field equals the old value
		// get the updated row's value for that field and are saved one by one. Then the database's
		// categories are refreshed and the value is cleared, so later updates skip this block.
		if (pendingCategory != null) {
			Evaluation database = Application.getDatabase();
			String categoryField = database.getCategoryField();
			int fieldIndex = database.getFieldIndex(categoryField);
			String newCategoryName = survey.getFreeAttribute(fieldIndex);
			List<Participant> modified = Participant.queryParticipants(database, null, fieldIndex, pendingCategory);
			for (Participant participant : modified) {
				participant.setFreeValue(fieldIndex, newCategoryName);
				participant.save();
			}
			database.refreshCategories();
			pendingCategory = null;
		}
	}

	@Override
	protected TableColumn2<?> createNameColumn() {
		return new CategoryNameColumn(this);
	}

	@Override
	protected TableColumn2<?> createWaveColumn(int index, String name) {
		// Only the column whose name equals the database's category field is swapped for the
		// read-only variant; every other field column comes from the base class.
		if (name.equals(Application.getDatabase().getCategoryField())) {
			return new ParticipantCategoryColumn(this, index, name);
		} else {
			return super.createWaveColumn(index, name);
		}
	}
}
