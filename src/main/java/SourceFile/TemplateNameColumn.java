/*
 * Column of the mail template table that shows each template's name. When SwingHelpers reports
 * dialogs as suppressed, the id of the template's evaluation is appended in parentheses.
 */
package SourceFile;

class TemplateNameColumn extends TableColumn2 {

	final MailTemplateTableModel table;

	TemplateNameColumn(MailTemplateTableModel table) {
		this.table = table;
	}

	@Override
	public String getValue(int r) {
		String idtext = "";
		// For example, a template named "Reminder" with evaluation id 42 then shows "Reminder
		// (evalid: 42)".
		if (SwingHelpers.getSuppressDialogs()) {
			idtext = " (evalid: " + table.getTemplateAt(r).getEvaluation().getId() + ")";
		}
		return table.getTemplateAt(r).getName() + idtext;
	}

	@Override
	public String getName3() {
		return "Name der Vorlage";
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
		return 2000;
	}

	@Override
	public int getMaxWidth() {
		return 100;
	}
}
