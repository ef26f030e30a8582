/*
 * Wizard page that, when prepared, builds an HTML log from the owner's items, errors and warnings
 * and shows it in a read-only scrolling pane. When the wizard finishes, getPage reuses the file
 * page's task, switches it from preview to the real import and attaches a listener for its end.
 * getName returns an error text when no rows were read, and null otherwise.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Second page of the CSV import wizard: shows what the preview read from the file and runs the
 * import when the wizard is finished.
 */
@Deprecated(forRemoval = true)
class ImportResultStep extends DeprecatedStepAdapter {
	/**
	 * Shared with the file page: its items, errors, warnings and texts are read here, and its
	 * filePanel provides the import task.
	 */
	final AbstractFileImport owner;
	private final JEditorPane summaryPane;
	private final ScrollablePanel panel;

	ImportResultStep(AbstractFileImport owner) {
		this.owner = owner;
		summaryPane = SwingHelpers.createHtmlPane("", new String[0]);
		summaryPane.setEditable(false);
		JScrollPane scrollPane = GuiFactory.createScrollPane(summaryPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		panel = new ScrollablePanel(new LC().width("600:800").height("400:600"));
		panel.add(scrollPane, new CC().grow().push());
	}

	@Override
	@SuppressWarnings("unchecked")
	public void prepare() {
		// Read fresh on each prepare, so the log reflects the latest preview run.
		List<?> items = owner.items;
		List<String> errors = owner.errors;
		List<String> warnings = owner.warnings;
		StringBuilder html = new StringBuilder("<html>");
		// Null items count as zero, so the imported-rows line still appears while the summary part
		// is skipped.
		int count = items == null ? 0 : items.size();
		html.append(HtmlTags.wrapParagraph(owner.getImportedRowsText(count)));
		if (errors != null && !errors.isEmpty()) {
			// Example: three error lines give the owner's text for 3, followed by a bullet list of
			// the three messages.
			html.append(HtmlTags.wrapParagraph(owner.getErrorLinesText(errors.size())));
			html.append(toList(errors));
		}
		if (warnings != null && !warnings.isEmpty()) {
			html.append(HtmlTags.wrapParagraph(owner.getWarningText(warnings.size())));
			html.append(toList(warnings));
		}
		if (count > 0) {
			// The summary, the optional note and the next-step text appear only when at least one
			// item was read.
			html.append(owner.buildImportSummary(items));
			String note = owner.getListNote(items);
			if (note != null) {
				html.append(HtmlTags.wrapParagraph(note));
			}
			html.append(HtmlTags.wrapParagraph(owner.getImportNextStepText()));
		}
		html.append("</html>");
		summaryPane.setText(html.toString());
		SwingHelpers.resetCaretAndScroll(summaryPane);
	}

	private static String toList(List<String> lines) {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			// Each message is escaped before wrapping, so angle brackets from the file show as
			// text instead of breaking the list markup.
			sb.append(HtmlTags.wrapListItem(Stuff.escapeHtml(line)));
		}
		return HtmlTags.wrapUnorderedList(sb.toString());
	}

	/**
	 * Page 1 is the import itself: the file page's task, read again without the preview flag.
	 */
	@Override
	public ActionTask getPage(int which) {
		if (which == 0) {
			// Page 0 has no task of its own.
			return null;
		}
		CsvImportTask importer = (CsvImportTask) owner.filePanel.getPage(which);
		// The task object comes from the file page, where it may have run as a preview, so the
		// flag is cleared before the task is returned.
		importer.setPreviewOnly(false);
		// The listener gets both this step and the task, so it can act on this page when the
		// import ends.
		importer.addVolatileFinishedListener(new ImportFinishedListener(this, importer));
		return importer;
	}

	@Override
	public JComponent getView() {
		return panel;
	}

	@Override
	public String getHint() {
		return Messages.getString("importfile.ti.importlog");
	}

	/**
	 * Without a readable row there is nothing to import.
	 */
	@Override
	public String getName() {
		if (owner.items == null || owner.items.isEmpty()) {
			return Messages.getString("importfile.er.no.rows");
		}
		return null;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
}
