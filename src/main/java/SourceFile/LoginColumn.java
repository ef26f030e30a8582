/*
 * Read-only column that shows each portal account's login as returned by getLoginWithoutPrefix,
 * 100 wide by default. It only reads from the account and never writes to it.
 */
package SourceFile;

class LoginColumn extends TableColumn2<String> {
	final PortalAccountTableModel model;

	LoginColumn(PortalAccountTableModel model) {
		this.model = model;
	}

	public String getLogin(int row) {
		return model.accountAt(row).getLoginWithoutPrefix();
	}

	@Override
	public String getName3() {
		return "Login";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public int getDefaultWidth() {
		return 100;
	}

	@Override
	public String getValue(int rowIndex) {
		return getLogin(rowIndex);
	}
}
