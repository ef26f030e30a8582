/*
 * Survey table for print and questionnaire status whose columns are built in a fixed order.
 * Several of them appear only when the showCategories flag, the database's participant and survey
 * types, or an enabled feature call for them.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collection;

public class PrintQuestStatusTableModel extends SurveyTableModel {

	private boolean showCategories;

	public PrintQuestStatusTableModel(Collection<Course> surveys, boolean showCategories) {
		super();
		this.showCategories = showCategories;
	}

	@Override
	protected String getConfigName() {
		return "de.talvano.zensus.gui.views.TableModelPrintQuestStatus";
	}

	@Override
	protected ArrayList<TableColumn2<?>> buildColumns() {
		ArrayList<TableColumn2<?>> cols = new ArrayList<>();
		boolean nameEditable = false;
		// The name column is shown read-only.
		cols.add(new SurveyNameColumn(this, nameEditable));
		// Here the showCategories flag controls only whether the end-date column is added.
		if (showCategories) {
			cols.add(new SurveyEndDateColumn(this));
		}
		Evaluation database = Application.getDatabase();
		// The participant limit column appears for anonymous subtypes or for survey types that
		// require assignment. The printed count column further down is left out only for
		// ANONYMOUS_NOGROUPS.
		if (database.getParticipantType().isAnonymousSubtype() || database.getSurveyType().requiresAssignment()) {
			cols.add(new ParticipantLimitColumn2(this));
		}
		cols.add(new KeyedValueColumn(this, true, ResponseCountType.ALL));
		cols.add(new RatingSummaryColumn(this, false, true));
		cols.add(new PrintedFormsColumn(this, false));
		cols.add(new PrintDateColumn(this, false));
		if (database.getParticipantType() != ParticipantType.ANONYMOUS_NOGROUPS) {
			cols.add(new PrintedCountColumn(this));
		}
		cols.add(new FormIdColumn(this, true));
		if (Initializer.isFeatureAllowed(Feature.USER_DESIGNED_QUESTIONNAIRES)) {
			cols.add(new UserDesignedColumn(this));
		}
		return cols;
	}
}
