/*
 * Job log table model that puts a subarea column and a questionnaire column before the inherited
 * columns, building new column objects on each call.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

class SystemwideJoblogTableModel extends JobLogTableModel {

	@Override
	public TableColumn2<?>[] getColumns() {
		TableColumn2<?>[] cols = super.getColumns();
		List<TableColumn2<?>> cols2 = new ArrayList<>(cols.length + 1);
		cols2.add(new SubareaColumn2(this));
		cols2.add(new QuestionnaireColumn(this));
		CollectionUtils.addAll(cols2, cols);
		return cols2.toArray(new TableColumn2[0]);
	}

	@Override
	protected String getConfigName() {
		return "SystemwideJoblog";
	}

}
