/*
 * Column of the mail template table that shows each template's type as text. Shared templates get
 * a fixed label when the Application is both initialized and available.
 */
package SourceFile;

class TemplateTypeColumn extends TableColumn2 {

	final MailTemplateTableModel table;

	TemplateTypeColumn(MailTemplateTableModel table) {
		this.table = table;
	}

	@Override
	public String getValue(int r) {
		// In every other case the type's toString is shown, shared templates included.
		if (Application.isInitialized()&&Application.isAvailable()) {
			if (table.getTemplateAt(r).getType() == TemplateType.SHARED) {
				return "Freigegeben";
			}
		}
		return table.getTemplateAt(r).getType().toString();
	}

	@Override
	public String getName3() {
		return "Art der Vorlage";
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	@Override
	public int getDefaultWidth() {
		return 300;
	}

	@Override
	public int getScreenWidth() {
		return 1000;
	}
}
