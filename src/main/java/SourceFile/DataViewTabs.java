/*
 * Portal account table model that adds four editable checkbox columns, one per report option:
 * details, detail summary, raw data and Destille data, in that order.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collection;

public class DataViewTabs extends PortalAccountTableModel {


	protected DataViewTabs() {
		super();
	}

	@Override
	Collection<? extends TableColumn2<?>> createExtraColumns() {
		Collection<TableColumn2<?>> result = new ArrayList<>();
		result.add(new DetailFlagColumn(this, ReportOption.DETAILS));
		result.add(new DetailFlagColumn(this, ReportOption.DETAIL_SUMMARY));
		result.add(new DetailFlagColumn(this, ReportOption.RAW_DATA));
		result.add(new DetailFlagColumn(this, ReportOption.DESTILLE));
		return result;
	}

}
