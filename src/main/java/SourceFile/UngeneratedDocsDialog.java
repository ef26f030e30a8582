/*
 * Report panel that adds a section listing documents that could not be generated, placed before
 * the inherited protocol details. The data is a nested map from course to person to report type to
 * error message. It is shown as an HTML table in the panel and appended as plain text to the
 * buffer passed in.
 */
package SourceFile;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;

/**
 * Report panel that additionally lists the documents which could not be generated.
 */
public class UngeneratedDocsDialog extends ProtocolReportPanel {

	//course -> owner -> settings -> errorMessage
	private Map<Course, Map<Person, Map<ReportType, String>>> ungeneratedDocs;

	public UngeneratedDocsDialog(String details, Vector<String> warnings,
			HashMap<String, String> errors,
			Map<Course, Map<Person, Map<ReportType, String>>> ungeneratedDocs) {

		super(details, warnings, errors);
		this.ungeneratedDocs = ungeneratedDocs;
	}

	/**
	 * Appends the details to the detail area.
	 */
	@Override
	protected void appendDetails(ScrollablePanel detailArea, StringBuilder sb) {
		// The section appears only for a non-empty map. The map is cleared afterwards, which
		// empties the caller's map, so a later call adds no second copy.
		if (ungeneratedDocs != null && !ungeneratedDocs.isEmpty()) {
			JEditorPane scrollTable = new JEditorPane(
					"text/html", ReportMessageBuilder.buildReport(ungeneratedDocs, OutputFormat.HTML, ReportType3.REPORT));
			scrollTable.setEditable(false);
			JScrollPane scrollPane = GuiFactory.createScrollPane((Component) scrollTable);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			JLabel explanationLabel = new JLabel("Nicht erzeugte Dokumente:");
			detailArea.add(explanationLabel, new CC().gapTop("unrel"));
			// The table's height is capped at 150, and it scrolls in both directions as needed.
			detailArea.add(scrollPane, new CC().growX().maxHeight("150"));
			sb.append("\nNicht erzeugte Dokumente\n");
			sb.append(ReportMessageBuilder.buildReport(ungeneratedDocs, OutputFormat.PLAIN, ReportType3.REPORT));
			ungeneratedDocs.clear();
		}
		super.appendDetails(detailArea, sb);
	}
}
