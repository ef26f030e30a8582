/*
 * Table model that lists mail templates in two columns, name and type. A caller fills it through
 * applyColumnWidths, which replaces the whole list and caches its size as the row count. Rows are
 * then read back by index.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class MailTemplateTableModel extends FilteredTableModel {

	private static final Logger logger = Logger.getLogger(MailTemplateTableModel.class.getName());

	public MailTemplateTableModel() {
	}

	@Override
	protected String getConfigName() {
		return "TableModelMailTemplates";
	}

	@Override
	public int getRowCount() {
		return count;
	}

	public MailTemplate getTemplate(int row) {
		return getTemplateAt(row);
	}

	/**
	 * Copies the given templates into the internal list, replacing every previous entry, and
	 * stores the new size in count.
	 */
	public void applyColumnWidths(List<MailTemplate> templates) {
		this.templates.clear();
		this.templates.addAll(templates);
		count = this.templates.size();
	}

	/**
	 * This is the row count reported by getRowCount, and only applyColumnWidths changes it.
	 */
	private int count;

	MailTemplate getTemplateAt(int rowIndex) {
		return templates.get(rowIndex);
	}

	private List<MailTemplate> templates = new ArrayList<>();

	@Override
	public TableColumn2<?>[] getColumns() {
		if (columns == null) {
			columns = new TableColumn2[] {

					new TemplateNameColumn(this), new TemplateTypeColumn(this),

			};
		}
		return columns;
	}

	private TableColumn2<?>[] columns;

	@Override
	protected List<MailTemplate> getItems() {
		return this.templates;
	}

	@Override
	public Object getRowObject(int row) {
		return getTemplate(row);
	}

}
