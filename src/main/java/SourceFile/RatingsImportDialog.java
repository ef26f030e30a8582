/*
 * Imports ratings for exactly one selected course, whose selection arrives in value as a List of
 * Course. check validates that selection. getAction does not return a task: it configures the raw
 * data import page with the columns from a lazily created export task, runs the page directly, and
 * returns null. A button exports the header files for the course into a chosen directory.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.io.File;
import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;

public class   RatingsImportDialog extends DataDialog {
	private ScanInputFileSetting fileSetting;
	private RawDataExportTask2 exportTask;

	private final RawDataImportPage importPage = new RawDataImportPage();

	public RatingsImportDialog() {
		super("Bewertungen importieren");
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	/**
	 * The export task is created on first use and shared by the import path and the header export.
	 */
	private void ensureExportTask() {
		if (exportTask == null) {
			exportTask = new RawDataExportTask2();
			exportTask.setVoteCountProvider(BaseEvalData.create(false));
		}
	}

	@Override
	public ActionTask getAction() {
		ensureExportTask();
		exportTask.createQuestions(((List<Course>) value).get(0));
		// Person-name mode is on only when exactly one course is selected, and the returned column
		// list configures the import page.
		List columns = exportTask.setPersonNameMode(((List<Course>) value).size() == 1);
		importPage.configure(ImportSource.DOGFOOD, this, (List<Course>) value, columns);
		ActionRunner.execute(importPage);
		// Null is returned because the import page has already been started above.
		return null;
	}

	@Override
	public String getName() {
		return "Bewertungen importieren";
	}

	@Override
	public String getSubtitle() {
		return "tb_import";
	}

	@Override
	public String getActionText() {
		return null;
	}

	@Override
	public JComponent createContent() {
		final ActionButton exportButton = GuiFactory.createButton("Kopfzeile exportieren");
		exportButton.addActionListener(e -> {
			fileSetting.showChooser();
			File file = fileSetting.getFile();
			// The export only proceeds when a directory was chosen and exactly one course is
			// selected.
			if (file != null && ((List<Course>) value).size() == 1) {
				ensureExportTask();
				exportTask.createQuestions(((List<Course>) value).get(0));
				exportTask.prepareSyntaxFiles(file);
				ActionRunner.enqueueAction(exportTask);
			}
		});

		fileSetting = new ScanInputFileSetting(FileDialogMode.SAVE_DIR, "rawdata-import");
		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1), new AC().align("right"));
		panel.add(exportButton);
		return panel;
	}

	public String validateSelection(List<Course> value) {
		// An empty or multi-course selection is rejected first. Then the course's own error and
		// its wave difference check run, and the first message found is returned, or null if there
		// is none.
		if (value.isEmpty()) {
			return "Nichts gewählt";
		}
		if (value.size() > 1) {
			return "Es darf nur genau 1 " + Course.getTermName() + " gewählt sein";
		}
		for (Course q : value) {
			String error = q.getErrorMessage(true);
			if (error != null) {
				return error;
			}
			// checkWaveDifference receives both messages: one for a course that has a P code but
			// must not, and one for a course that lacks a P code but must have one.
			String result = Course.checkWaveDifference(q,
					Messages.getString("setonlineaction.er.hasPCodeButMustNot", Course.getTermName(),
							q.getName15(), Course.getTermNamePlural()),
					Messages.getString("setonlineaction.er.doesNotHavePCodeButMustHave",
							Course.getTermName(), q.getName15(), Course.getTermNamePlural()));
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public void doAction() {
		// irrelevant - handlded via getAction mechanism
	}

	@Override
	public String check(Object o) {
		return validateSelection((List<Course>) o);
	}
}
