/*
 * Abstract toggle-button perspective over a list of ResultPrintTab views, one per print style,
 * which subclasses hand over through setQuestionnaires. Each tab becomes its own single-view
 * group, and its position selects the icon key prefix. On refresh, and as the fallback view, the
 * tab whose print type matches KlausApplication.getPrintMode() is chosen, or else the empty view.
 * createPrintTask checks the active tab, saves its sections and asks its exporter for a
 * PDF-generation task.
 */
package SourceFile;

import de.talvano.common.actions.CancelListener;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * The super-control-panel for {@link ResultPrintTab}s.
 */
public abstract class PrintExamPerspective extends ToggleButtonPerspective {
	/**
	 * Must be set before the perspective is built, because getButtonCount and getViewGroups read
	 * it directly.
	 */
	protected List<ResultPrintTab> questionnaires;

	@Override
	protected int getButtonCount() {
		return questionnaires.size();
	}

	@Override
	protected String getHeaderText() {
		return Messages.getString("printexam.co.questionnaires.style");
	}

	@Override
	@NonNls
	protected String getButtonKey(int index) {
		// Keys follow the position of the tabs in questionnaires, so the list order must match
		// this mapping; any other index yields null.
		switch (index) {
		case 0:
			return "integrated_sheets";
		case 1:
			return "integrated_forms";

		case 2:
			return "splitted_sheets";
		case 3:
			return "splitted_table_sheets";

		case 4:
			return "fixed_sheets";

		default:
			return null;
		}
	}

	@Override
	protected AbstractView[][] getViewGroups() {
		AbstractView[][] groups = new AbstractView[questionnaires.size()][];
		for (int i = 0; i < questionnaires.size(); i++) {
			groups[i] = new AbstractView[] { questionnaires.get(i) };
		}
		return groups;
	}

	@Override
	public String getShortTitle() {
		return Messages.getString("printexam.ti.short"); //$NON-NLS-1$
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getTitle() {
		return getShortTitle();
	}

	@Override
	public String getKey() {
		return "klaus_icon_drucken";
	}

	@Override
	public void refresh() {
		AbstractView view = getActiveView();
		// If the active tab no longer matches the global print mode, the matching tab is switched
		// in before the base refresh runs.
		if (view instanceof ResultPrintTab && !((ResultPrintTab) view).getPrintType().equals(KlausApplication.getPrintMode())) {
			switchView(getFallbackView());
		}
		super.refresh();
	}

	@Override
	public void reload() {
		super.reload();
		getActiveView().reload();
		Application.refreshAll();
	}

	@Override
	protected AbstractView getFallbackView() {
		ExamLayout currentPrintMode = KlausApplication.getPrintMode();
		for (ResultPrintTab printTab : questionnaires) {
			if (printTab.getPrintType().equals(currentPrintMode)) {
				return printTab;
			}
		}
		return getEmptyView();
	}

	/**
	 * Creates a task that generates pdf exam data.
	 * 
	 * @return a runnable task, or {@code null} if the print settings are invalid
	 */
	public ActionTask createPrintTask(File into, List<Course> courses, ActionFinishedListener finishedListener,
			CancelListener cancelListener, OutputMode outputMode, PreviewMessageSource previewMessages) {
		// Assumes the active view is a ResultPrintTab. A non-null disabled reason shows an error
		// and returns null without saving anything.
		ResultPrintTab tab = (ResultPrintTab) getActiveView();
		String error = tab.getDisabledReason();
		if (error != null) {
			SwingHelpers.showErrorMessage(error);
			return null;
		}

		tab.saveSections();

		SheetExporter exporter = tab.createGenerator();
		// The sequence limit is checked only for NORMAL output with a course list; other output
		// modes and a null course list skip it.
		if (null != courses && OutputMode.NORMAL == outputMode && !KlausMain.isWithinSequenceLimit(courses.size())) {
			GuiFactory.showErrorDialog(Messages.getString("printexam.er.no.id.left")); //$NON-NLS-1$
			return null;
		}

		// Editing is blocked in the PDF unless the unlocked-PDF feature is allowed or the preview
		// messages are the solution-sample ones.
		ActionTask task = exporter
				.generate(outputMode, into, cancelListener, courses, !Initializer.isFeatureAllowed(Feature.KLAUS_UNLOCKED_PDFS)
						&& previewMessages != PdfPreviewAction.solutionSampleMessages ? PrintOption.NO_EDITING : PrintOption.NONE,
						isEditingLocked());
		task.addVolatileFinishedListener(finishedListener);
		return task;
	}

	protected boolean isEditingLocked() {
		return false;
	}

	protected void setQuestionnaires(List<ResultPrintTab> questionnaires) {
		this.questionnaires = questionnaires;
	}
}
