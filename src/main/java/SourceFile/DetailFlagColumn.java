/*
 * Checkbox column showing whether a portal account's report options contain one given option;
 * ticking adds the option to the account and unticking removes it, and every cell is editable.
 */
package SourceFile;

class DetailFlagColumn extends TableColumn2<Boolean> {
	private final ReportOption flag;
	final DataViewTabs parent;

	DetailFlagColumn(DataViewTabs parent, ReportOption flag) {
		super();
		this.parent = parent;
		this.flag = flag;
	}

	@Override
	public Boolean getValue(int row) {
		// parent.accountAt maps the table row to its account.
		return ReportOption.getOptions(parent.accountAt(row)).contains(flag);
	}

	@Override
	protected void setRowValue(Boolean value, int row) {
		PortalAccount account = parent.accountAt(row);
		if (value) {
			ReportOption.addOption(account, flag);
		} else {
			ReportOption.removeOption(account, flag);
		}
	}

	@Override
	protected boolean isCellEditable(int row) {
		return true;
	}

	@Override
	public String getName3() {
		return flag.getLabel();
	}

	@Override
	protected Class<Boolean> getType() {
		return Boolean.class;
	}
}
