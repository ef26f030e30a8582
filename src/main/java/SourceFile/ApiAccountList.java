/*
 * Portal account table model whose only extra column is a RightsColumn bound back to this model.
 */
package SourceFile;

import java.util.Collection;
import java.util.List;

public class ApiAccountList extends PortalAccountTableModel
{

	protected ApiAccountList()
	{
	}

	@Override
	Collection<? extends TableColumn2<?>> createExtraColumns()
	{
		return List.<TableColumn2<?>>of(new RightsColumn(this));
	}
}
