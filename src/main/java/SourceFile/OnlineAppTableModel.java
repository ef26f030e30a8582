/*
 * Survey table with two columns, the survey name and its online state, stored under its own
 * configuration name.
 */
package SourceFile;

import java.util.ArrayList;

public class OnlineAppTableModel extends SurveyTableModel {

	@Override
	protected String getConfigName() {
		return "TableModelAppOnline";
	}

	@Override
	protected ArrayList<TableColumn2<?>> buildColumns() {
		ArrayList<TableColumn2<?>> result = new ArrayList<>();
		result.add(new SurveyNameColumn(this, false));
		result.add(new OnlineStateColumn(this));
		return result;
	}

}
