/*
 * Main application window: it shows one page at a time in a scroll pane under a toolbar and
 * records the pages on a ViewNavigator page stack. Each navigation method sets a busy cursor,
 * creates or reuses a cached panel, rebuilds that panel's HTML subtitle and passes it to
 * showComponent. showComponent exits the other group panels, pushes the page and puts it in the
 * viewport. The grouping methods build or reuse a QuestionnaireFilter as the navigator's document,
 * then open the chooser page with a listener that jumps to the matching result page. setSession
 * must run before any navigation or export call, because only setSession assigns the navigator
 * they read.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Also serves as ActionRunner's progress listener: accept and run swap a progress panel in and out
 * as the glass pane.
 */
public class MainFrame extends JFrame implements Callback, MainWindow2
{
	/**
	 * Navigator for the current session; it holds the page stack, the current document (a filter
	 * grouping) and the selected page view. It is null until setSession runs.
	 */
	private ViewNavigator view;
	/**
	 * The panels below are created on first use and reused afterwards; setSession sets all of them
	 * except definitionPanel back to null.
	 */
	private QuestionGroupPanel detailPanel;
	private QuestionChooserPage groupPanel;
	private CheckboxGroupPanel filterPanel;
	private MoreActionsPage overviewPanel;
	private DidYouKnowPanel didYouKnowPanel;
	private QuestionGroupPanel correlationPanel;
	private QuestionGroupPanel crosstabPanel;
	private StatementDetailPanel definitionPanel;
	private QuestionPopupPanel toolBar;
	private JScrollPane scrollPane;
	private FileSelector pdfSaveDialog;
	private FileSelector docxSaveDialog;
	/**
	 * Default size plus window decorations. It is also the minimum size that WindowResizeListener
	 * enforces.
	 */
	public final Dimension windowSize;
	/**
	 * Glass pane that was replaced by a progress panel in accept and is put back in run.
	 */
	private Component savedGlassPane;

	/**
	 * Start page; it is rebuilt on every setSession and is the only page that hides the toolbar.
	 */
	private OverviewPage welcomePanel;

	public MainFrame()
	{
		super("Daten-Destille" + MainFrame2.getTitleSuffix());
		pdfSaveDialog = new SaveFileDialog(FileDialogMode.SAVE_FILE, "pdf", "ddSaveDir", "Daten-Destille");
		docxSaveDialog = new SaveFileDialog(FileDialogMode.SAVE_FILE, "docx", "ddSaveDir", "Daten-Destille");

		// Registers this frame with ActionRunner as its progress listener (see accept and run).
		ActionRunner.setProgressListener2(this);
		// A throwaway frame is packed so it becomes displayable and reports real decoration
		// insets; this frame is not yet displayable at this point and would report zero insets.
		final JFrame frame = new JFrame();
		frame.pack();
		final Insets insets = frame.getInsets();
		windowSize = SwingHelpers.getDefaultWindowSize(960, 720);
		// Adds the borders so the content area, not the outer window, gets the default size; e.g.
		// 960x720 with insets of 8, 8, 31 and 8 gives 976x759.
		windowSize.width += insets.left + insets.right;
		windowSize.height += insets.top + insets.bottom;
		setSize(windowSize);
		// Using the same value as the minimum keeps the window from shrinking below the default
		// size.
		setMinimumSize(windowSize);
		addComponentListener(new WindowResizeListener(this));

		toolBar = new QuestionPopupPanel(this);
		scrollPane = SwingHelpers.createSizedEmptyScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// hideMode(2) gives an invisible component zero size and no gaps, so hiding the toolbar on
		// the start page leaves no empty strip above the scroll pane.
		getContentPane().setLayout(new MigLayout(new LC().fill().insetsAll("0").hideMode(2)));
		getContentPane().add(toolBar, new CC().dockNorth().growX().pushX());
		getContentPane().add(scrollPane, new CC().grow().push());
	}

	/**
	 * Always reports the fixed window size, whatever the content would prefer.
	 */
	@Override public Dimension getPreferredSize()
	{
		return windowSize;
	}

	/**
	 * Pops a page off the navigator using flag b and shows the page that is now on top. This goes
	 * through setMainView, not showComponent, so nothing is pushed and no onEnter or onExit runs.
	 * A null top leaves the current view as it is.
	 */
	@Override public void setWaiting(boolean b)
	{
		try {
			setCursor(SwingHelpers.CROSSHAIR_CURSOR);
			final QuestionPanel2 top = this.view.popPage(b);
			if(top != null) {
				setMainView(top);
				validate();
			}
		} finally {
			// The finally block resets the cursor even when building a page throws; the same
			// pattern recurs in every navigation method below.
			setCursor(null);
		}
	}

	/**
	 * Only group panels get the exit/enter calls. Every page is pushed onto the navigator stack,
	 * so going back through setWaiting can pop it again.
	 */
	private void showComponent(final QuestionPanel2 comp)
	{
		if (comp instanceof QuestionGroupPanel)
		{
			final QuestionGroupPanel group = (QuestionGroupPanel)comp;
			hideOtherPanels(group);
			group.onEnter();
		}
		view.pushPage(comp);
		setMainView(comp);
		// Scrolls a reused panel back to its top-left corner. Callers that focus a question must
		// do so after this call, or this scroll would undo theirs.
		comp.scrollRectToVisible(new Rectangle(0, 0, 10, 10));
		validate();
	}

	private void hideOtherPanels(final QuestionGroupPanel group)
	{
		// Covers the four panels that show questions with statistics; definitionPanel and the
		// chooser are not group panels and are left alone.
		for (final QuestionGroupPanel page : new QuestionGroupPanel[]{this.detailPanel, this.filterPanel, this.correlationPanel, this.crosstabPanel})
		{
			// Null entries are panels that have not been created yet or were dropped by
			// setSession. If group itself is null, every existing panel exits.
			if (page != null && page != group)
				page.onExit();
		}
	}

	private void setMainView(final QuestionPanel2 comp)
	{
		scrollPane.setViewportView(comp);
		comp.requestFocusInWindow();
		if (comp instanceof OverviewPage)
			toolBar.setVisible(false);
		else
			toolBar.setVisible(true);
		validate();
	}

	@Override public void showQuestion(final SurveyItem2 column)
	{
		try {
			setCursor(SwingHelpers.CROSSHAIR_CURSOR);
			// Closing the document drops any filter grouping, so the detail page shows the whole
			// dataset.
			hideOtherPanels(detailPanel);
			this.view.closeDocument();
			String title = "Auswertung im Detail";
			final Statement2 view = this.view.getPageView();
			if (view != null)
				title = view.getTitle();
			// The panel loads the navigator only once, when it is created; on reuse only the
			// active row and the title are reset.
			if (this.detailPanel == null) {
				this.detailPanel = new QuestionGroupPanel(this, title, HistogramFactory.getInstance(), new DeviationStatistics());
				this.detailPanel.load(this.view);
			} else
			{
				this.detailPanel.clearActiveRow();
				this.detailPanel.setTitle(title);
			}
			// The subtitle is HTML. The href values are keys of linked explanations, not web
			// addresses.
			final StringBuilder info = new StringBuilder("Zusätzlich zu den Antworthäufigkeiten sehen Sie unten für jede Frage<ul>");
			info.append("<li>in <span style='color:");
			info.append(Stuff.colorToHtml(ChartStyles.colorOf("histogram.first.fork")));
			info.append("'>blau</span> für <em>");
			info.append("diese " + MainFrame2.getTitle(MainFrame2.hasMultipleDatasets()));
			info.append("</em>: die <a href='");
			info.append("median");
			info.append("'>mittlere Antworttendenz</a> und die <a href='");
			info.append("quartilsabstand");
			info.append("'>Streuung</a> der Antworten (falls der Fragetyp dies zulässt)</li>");
			// The comparison-group (orange) and significance bullets are added only when the
			// question list reports isPublished.
			if (this.view.getQuestionList().isPublished())
			{
				final String documentColor = Stuff.colorToHtml(ChartStyles.colorOf("histogram.second.fork"));
				info.append("<li>in <span style='color:");
				info.append(documentColor);
				info.append("'>orange</span> für die <em>Vergleichsgruppe</em>");
				final String note = this.view.getQuestionList().getNote();
				// The note is shown in brackets only when it is non-null and non-empty.
				if (note != null && note.length() > 0) {
					info.append(" (");
					info.append(note);
					info.append(")");
				}
				info.append(": die mittlere Antworttendenz und die Streuung</li>");
				info.append("<li>ob die <a href='").append(Significance.getTitle()).append("'>Abweichung</a> der mittleren Antworttendenzen voneinander <a href='")
						.append("signifikanzniveau").append("'>statistisch auffällig</a> ist</li>");
			}
			info.append("</ul>");
			this.detailPanel.setSubtitle(info.toString());
			showComponent(this.detailPanel);
			// This runs after showComponent so the scroll to the question is not undone by the
			// scroll to the top.
			if (column != null) // focus the selected column
				this.detailPanel.scrollToQuestion(column);
		} finally {
			setCursor(null);
		}
	}

	/**
	 * Creates the tips panel only once, from the top 20 statements of the view state. If the view
	 * state is not yet computed, it queues a computation and returns at once.
	 */
	@Override public synchronized void clearView()
	{
		try {
			setCursor(SwingHelpers.CROSSHAIR_CURSOR);
			this.view.closeDocument();
			if (this.didYouKnowPanel == null)
			{
				if (!this.view.getViewState().isComputed())
				{
					final ActionTask action = this.view.getViewState().createTask();
					// When the computation finishes with tips, the panel is built and clearView is
					// called again, which now skips straight to showComponent. With no tips, a
					// dialog is shown and the panel stays null. In both cases the welcome page's
					// tip list is refreshed.
					action.setFinishedListener(() -> {
						final List tips = this.view.getViewState().getTopStatements(20);
						if (!tips.isEmpty())
						{ // create panel
							this.didYouKnowPanel = new DidYouKnowPanel(this, tips);
							clearView();
						} else
						{ // show "no anomalies" dialog
							SwingHelpers.showFrameDialog("Keine Auffälligkeiten gefunden", "Die Berechnung hat ergeben, dass sich in den Daten keine signifikanten Auffälligkeiten befinden.", true, this);
						}
						welcomePanel.updateTipsList(this.view.getViewState());
					});
					// On cancel, the panel is set back to null so the next call tries again.
					action.setCanceledListener(task -> this.didYouKnowPanel = null);
					ActionRunner.enqueueAction(action);
					// Returns before showComponent; the page appears only when the queued task
					// calls back.
					return;
				}
				final List tips = this.view.getViewState().getTopStatements(20);
				didYouKnowPanel = new DidYouKnowPanel(this, tips);
			}
			showComponent(this.didYouKnowPanel);
		} finally {
			setCursor(null);
		}
	}

	/**
	 * The listener is set before update and setAnswerEnabled, so the refreshed chooser reports
	 * selections to this caller's listener and not to a previous one.
	 */
	@Override public void selectQuestions(final QuestionType4[] filterTypes, final String note, final QuestionSelectListener selectedListener)
	{
		try {
			setCursor(SwingHelpers.CROSSHAIR_CURSOR);
			if (this.groupPanel == null)
				this.groupPanel = new QuestionChooserPage(this);
			this.groupPanel.setQuestionListener(selectedListener);
			this.groupPanel.update(this.view);
			this.groupPanel.setAnswerEnabled(filterTypes, note);
			showComponent(this.groupPanel);
		} finally {
			setCursor(null);
		}
	}

	/**
	 * Reuses the navigator's current grouping only when both its type and its maxQuestions match.
	 * For example, a ONE_GROUP document with max 1 followed by a call with TWO_GROUPS and 2 gets a
	 * fresh filter.
	 */
	@Override public void showPageAt(final GroupingType type, final int maxQuestions)
	{
		try {
			setCursor(SwingHelpers.CROSSHAIR_CURSOR);
			hideOtherPanels(filterPanel);
			// Becomes true when the existing document is kept; only a new filter is stored in the
			// navigator.
			boolean replaced;
			QuestionnaireFilter grouping = this.view.getDocument();
			if (grouping == null || grouping.getGroupingType() != type || grouping.getMaxQuestions() != maxQuestions) {
				grouping = new QuestionnaireFilter(type, maxQuestions, view.getQuestionList());
				replaced = false;
			} else
				replaced = true;
			final QuestionType4[] filterTypes;
			final String filterNote;
			// Two-group comparison leaves out MULTIPLE_CHOICE_QUESTION and gives a note explaining
			// why; every other type also allows it.
			if (type == GroupingType.TWO_GROUPS)
			{
				filterTypes = new QuestionType4[]{
						QuestionType4.NUMERIC_QUESTION,
						QuestionType4.DATE_QUESTION,
						QuestionType4.SCALED_QUESTION,
						QuestionType4.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS,
						QuestionType4.SINGLE_CHOICE_QUESTION,};
				filterNote = "Multiple-Choice Fragen mit Mehrfachauswahl können hier nicht gewählt werden";
			} else
			{
				filterTypes = new QuestionType4[]{
						QuestionType4.MULTIPLE_CHOICE_QUESTION,
						QuestionType4.NUMERIC_QUESTION,
						QuestionType4.DATE_QUESTION,
						QuestionType4.SCALED_QUESTION,
						QuestionType4.SINGLE_CHOICE_QUESTION,
						QuestionType4.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS};
				filterNote = null;
			}

			// Final copy so the lambda can capture it, because grouping is reassigned above.
			final QuestionnaireFilter effectiveGrouping = grouping;
			effectiveGrouping.setLayout(filterTypes, filterNote);
			// define listener for question selection to add question to group and switch view
			final QuestionSelectListener selectedListener = column1 -> {
				effectiveGrouping.addQuestion(column1);
				hideQuestion(null);
			};
			if (!replaced)
				this.view.setDocument(effectiveGrouping);

			selectQuestions(filterTypes, filterNote, selectedListener);
		} finally {
			setCursor(null);
		}
	}

	/**
	 * Same flow as showPageAt for a correlation grouping with exactly one question. Only
	 * ordinal-style types can be chosen, and a selection opens the correlation page.
	 */
	@Override public void updateView()
	{
		try {
			setCursor(SwingHelpers.CROSSHAIR_CURSOR);
			hideOtherPanels(this.correlationPanel);
			boolean replaced;
			QuestionnaireFilter grouping = this.view.getDocument();
			if (grouping == null || grouping.getGroupingType() != GroupingType.CORRELATION || grouping.getMaxQuestions() != 1) {
				grouping = new QuestionnaireFilter(GroupingType.CORRELATION, 1, view.getQuestionList());
				replaced = false;
			} else
				replaced = true;
			final QuestionType4[] filterTypes = new QuestionType4[]{
					QuestionType4.SCALED_QUESTION,
					QuestionType4.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS,
					QuestionType4.NUMERIC_QUESTION,
					QuestionType4.DATE_QUESTION};
			final String filterNote = "Es sind nur Fragen mit Ordinalskala wählbar.";

			final QuestionnaireFilter effectiveGrouping = grouping;
			effectiveGrouping.setLayout(filterTypes, filterNote);
			// define listener for question selection to add question to group and switch view
			final QuestionSelectListener selectedListener = column1 -> {
				effectiveGrouping.addQuestion(column1);
				updateQuestion(null);
			};
			if (!replaced)
				this.view.setDocument(effectiveGrouping);

			selectQuestions(filterTypes, filterNote, selectedListener);
		} finally {
			setCursor(null);
		}
	}

	/**
	 * Same flow for the crosstab page. An existing document is kept only when it is
	 * GROUPS_FLEXIBLE with max 1; otherwise a new filter is built with the single-argument
	 * constructor.
	 */
	@Override public void saveState()
	{
		try {
			setCursor(SwingHelpers.CROSSHAIR_CURSOR);
			hideOtherPanels(this.crosstabPanel);
			boolean replaced;
			QuestionnaireFilter grouping = this.view.getDocument();
			if (grouping == null || grouping.getGroupingType() != GroupingType.GROUPS_FLEXIBLE || grouping.getMaxQuestions() != 1) {
				grouping = new QuestionnaireFilter(view.getQuestionList());
				replaced = false;
			} else
				replaced = true;
			final QuestionType4[] filterTypes = new QuestionType4[]{
					QuestionType4.SINGLE_CHOICE_QUESTION,
					QuestionType4.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS,
					QuestionType4.MULTIPLE_CHOICE_QUESTION,
					QuestionType4.SCALED_QUESTION,
					QuestionType4.NUMERIC_QUESTION,
					QuestionType4.DATE_QUESTION};
			final String filterNote = null;

			final QuestionnaireFilter effectiveGrouping = grouping;
			effectiveGrouping.setLayout(filterTypes, filterNote);
			// define listener for question selection to add question to group and switch view
			final QuestionSelectListener selectedListener = column1 -> {
				effectiveGrouping.addQuestion(column1);
				// A selection opens the crosstab page.
				showCrosstabView();
			};
			if (!replaced)
				this.view.setDocument(effectiveGrouping);

			selectQuestions(filterTypes, filterNote, selectedListener);
		} finally {
			setCursor(null);
		}
	}

	@Override public void showStatus()
	{
		try {
			setCursor(SwingHelpers.CROSSHAIR_CURSOR);
			// On first creation, the navigator is registered as the listener for the page's
			// further actions.
			if (this.overviewPanel == null)
			{
				this.overviewPanel = new MoreActionsPage(this);
				overviewPanel.addMoreActionsListener(view);
			}
			// Closes a pending grouping so leaving for this page discards it.
			if (this.view.getDocument() != null)
				this.view.closeDocument();
			showComponent(this.overviewPanel);
		} finally {
			setCursor(null);
		}
	}

	/**
	 * Switching to a new session discards the cached panels so they reload against the new
	 * navigator. The definition panel is not reset here.
	 */
	public void setSession(final ViewNavigator view)
	{
		this.view = view;
		this.correlationPanel = null;
		this.crosstabPanel = null;
		this.detailPanel = null;
		this.filterPanel = null;
		this.groupPanel = null;
		this.didYouKnowPanel = null;
		this.overviewPanel = null;

		// set title of main frame
		final StringBuilder title = new StringBuilder(this.view.getQuestionList().getTitle());
		final String subtitle = this.view.getQuestionList().getSubtitle();
		if (subtitle != null && !subtitle.isEmpty())
		{
			title.append(" (");
			title.append(subtitle);
			title.append(")");
		}
		title.append(" - ");
		title.append("Daten-Destille").append(MainFrame2.getTitleSuffix());
		setTitle(title.toString());

		// The toolbar gets the new navigator before the welcome page is pushed, so it reflects the
		// new session.
		toolBar.setSession(view);
		this.welcomePanel = new OverviewPage(this);
		welcomePanel.update(this.view);
		showComponent(this.welcomePanel);
	}

	/**
	 * Shows the filter result page. Title and help text come from the selected page view's
	 * grouping when there is a page view, and otherwise from the navigator's current document.
	 */
	@Override public void hideQuestion(final SurveyItem2 deselectItem)
	{
		try {
			setCursor(SwingHelpers.CROSSHAIR_CURSOR);
			String title = "Evaluation mit Filter";
			final Statement2 view = this.view.getPageView();
			final StringBuilder info = new StringBuilder();
			if (view != null)
			{
				title = view.getTitle();
				QuestionnaireFilter grouping = null;
				// Only a page view that is a GroupProvider contributes a grouping. Without one, or
				// with a grouping type other than ONE_GROUP or TWO_GROUPS, the subtitle stays
				// empty.
				if (view instanceof GroupProvider)
				{
					final GroupProvider provider = (GroupProvider)view;
					grouping = provider.getGrouping();
				}
				if (grouping != null)
				{
					final String documentColor = Stuff.colorToHtml(ChartStyles.colorOf("histogram.first.fork"));
					if (grouping.getGroupingType() == GroupingType.ONE_GROUP)
					{
						final String noneColor = Stuff.colorToHtml(ChartStyles.colorOf("histogram.rest.fork"));
						info.append("Zusätzlich zu den Antworthäufigkeiten für die Filtergruppe (siehe links) sehen Sie unten für jede Frage");
						info.append("<ul><li>in <span style='color:");
						info.append(documentColor);
						info.append("'>blau</span> für die <em>Filtergruppe</em>: die <a href='");
						info.append("median");
						info.append("'>mittlere Antworttendenz</a> und die <a href='");
						info.append("quartilsabstand");
						info.append("'>Streuung</a> der Antworten (falls der Fragetyp dies zulässt)</li>");
						info.append("<li>in <span style='color:");
						info.append(noneColor);
						info.append("'>grau</span> für die <em>restlichen Fragebögen</em>: die mittlere Antworttendenz und die Streuung</li>");
						info.append("<li>ob die <a href='").append(Significance.getTitle()).append("'>Abweichung</a> der mittleren Antworttendenzen voneinander <a href='")
								.append("signifikanzniveau").append("'>statistisch auffällig</a> ist</li></ul>");
					} else if (grouping.getGroupingType() == GroupingType.TWO_GROUPS)
					{
						final String pageColor = Stuff.colorToHtml(ChartStyles.colorOf("histogram.second.fork"));
						info.append("Zusätzlich zu den Antworthäufigkeiten für die beiden links festgelegten Gruppen sehen Sie unten für jede Frage");
						info.append("<ul><li>für die beiden Gruppen (in <span style='color:");
						info.append(documentColor);
						info.append("'>blau</span> bzw. <span style='color:");
						info.append(pageColor);
						info.append("'>orange</span>): die <a href='");
						info.append("median");
						info.append("'>mittlere Antworttendenz</a> und die <a href='");
						info.append("quartilsabstand");
						info.append("'>Streuung</a> der Antworten (falls der Fragetyp dies zulässt)</li>");
						info.append("<li>ob die <a href='").append(Significance.getTitle()).append("'>Abweichung</a> der mittleren Antworttendenzen voneinander <a href='")
								.append("signifikanzniveau").append("'>statistisch auffällig</a> ist</li></ul>");
					}
				}
			} else
			{ // view == null
				// Without a page view, the grouping is still being defined, so the titles and text
				// tell the user what to set up on the left.
				final QuestionnaireFilter grouping = this.view.getDocument();
				if (grouping != null)
				{
					final String documentColor = Stuff.colorToHtml(ChartStyles.colorOf("histogram.first.fork"));
					if (grouping.getGroupingType() == GroupingType.ONE_GROUP)
					{
						final String noneColor = Stuff.colorToHtml(ChartStyles.colorOf("histogram.rest.fork"));
						title = "Eine Gruppe von Fragebögen betrachten";
						info.append("Links können Sie angeben, welche Antworten auf die ausgewählte Frage in den Filter mit einbezogen werden.<br>");
						info.append("Zusätzlich zu den Antworthäufigkeiten für die Filtergruppe sehen Sie dann");
						info.append("<ul><li>in <span style='color:");
						info.append(documentColor);
						info.append("'>blau</span> für die <em>Filtergruppe</em>: die <a href='");
						info.append("median");
						info.append("'>mittlere Antworttendenz</a> und die <a href='");
						info.append("quartilsabstand");
						info.append("'>Streuung</a> der Antworten (falls der Fragetyp dies zulässt)</li>");
						info.append("<li>in <span style='color:");
						info.append(noneColor);
						info.append("'>grau</span> für die <em>restlichen Fragebögen</em>: die mittlere Antworttendenz und die Streuung");
						info.append("</li><li>ob die <a href='").append(Significance.getTitle()).append("'>Abweichung</a> der mittleren Antworttendenzen voneinander <a href='")
								.append("signifikanzniveau").append("'>statistisch auffällig</a> ist</li></ul>");
					} else if (grouping.getGroupingType() == GroupingType.TWO_GROUPS)
					{
						final String pageColor = Stuff.colorToHtml(ChartStyles.colorOf("histogram.second.fork"));
						title = "Zwei Gruppen von Fragebögen vergleichen";
						info.append("Links können Sie die beiden Gruppen festlegen.<br>");
						info.append("Zusätzlich zu den Antworthäufigkeiten für diese beiden Gruppen sehen Sie dann");
						info.append("<ul><li>für die beiden Gruppen (in <span style='color:");
						info.append(documentColor);
						info.append("'>blau</span> bzw. <span style='color:");
						info.append(pageColor);
						info.append("'>orange</span>): die <a href='");
						info.append("median");
						info.append("'>mittlere Antworttendenz</a> und die <a href='");
						info.append("quartilsabstand");
						info.append("'>Streuung</a> der Antworten (falls der Fragetyp dies zulässt)</li>");
						info.append("<li>ob die <a href='").append(Significance.getTitle()).append("'>Abweichung</a> der mittleren Antworttendenzen voneinander <a href='")
								.append("signifikanzniveau").append("'>statistisch auffällig</a> ist</li></ul>");
					}
				}
			}
			// Created and loaded only once; on later calls only the active row and the title are
			// refreshed.
			if (this.filterPanel == null)
			{
				this.filterPanel = new CheckboxGroupPanel(this, title, HistogramFactory.getInstance(), new DeviationStatistics());
				this.filterPanel.load(this.view);
			} else
			{
				this.filterPanel.clearActiveRow();
				this.filterPanel.setTitle(title);
			}
			this.filterPanel.setSubtitle(info.toString());
			showComponent(this.filterPanel);
			if (deselectItem != null) // focus the selected column
				this.filterPanel.scrollToQuestion(deselectItem);
		} finally {
			setCursor(null);
		}
	}

	/**
	 * The statement is stored in the navigator first, because showStatement reads it from there.
	 */
	@Override public void setPageView(final Statement2 view)
	{
		try {
			setCursor(SwingHelpers.CROSSHAIR_CURSOR);
			this.view.setPageView(view);
			if (this.definitionPanel == null)
				this.definitionPanel = new StatementDetailPanel(this);
			this.definitionPanel.showStatement(this.view);
			showComponent(this.definitionPanel);
		} finally {
			setCursor(null);
		}
	}

	/**
	 * Suggests "Daten-Destille_<title turned into a file name>". The report is written only when a
	 * path was chosen, and the file is opened only when export returns true.
	 */
	public void savePdf()
	{
		try {
			setCursor(SwingHelpers.CROSSHAIR_CURSOR);
			final String fileName = Stuff.toFileName(this.view.getQuestionList().getTitle());
			pdfSaveDialog.setFileName(String.format("%s_%s", "Daten-Destille", fileName));
			pdfSaveDialog.runSelection();
			final String resultFile = pdfSaveDialog.getSelectedPath();
			if (resultFile != null && new PdfReport(new File(resultFile), this.view).export())
				Stuff.openFile(resultFile);
		} finally {
			setCursor(null);
		}
	}

	/**
	 * Same flow as savePdf, but it writes a Word document through its own dialog.
	 */
	public void saveDocx()
	{
		try {
			setCursor(SwingHelpers.CROSSHAIR_CURSOR);
			final String fileName = Stuff.toFileName(this.view.getQuestionList().getTitle());
			docxSaveDialog.setFileName(String.format("%s_%s", "Daten-Destille", fileName));
			docxSaveDialog.runSelection();
			final String resultFile = docxSaveDialog.getSelectedPath();
			if (resultFile != null && new WordReportGenerator(new File(resultFile), this.view).export())
				Stuff.openFile(resultFile);
		} finally {
			setCursor(null);
		}
	}

	@Override public void updateQuestion(final SurveyItem2 deselectedItem)
	{
		try {
			setCursor(SwingHelpers.CROSSHAIR_CURSOR);
			String title = "Korrelationen";
			final Statement2 view = this.view.getPageView();
			if (view != null)
				title = view.getTitle();
			if (this.correlationPanel == null)
			{
				// Unlike the detail and filter pages, this page uses the choice render strategy
				// and correlation statistics.
				this.correlationPanel = new CheckboxGroupPanel(this, title, ChoiceRenderStrategy.getInstance(), new CorrelationStatistic());
				this.correlationPanel.load(this.view);
			} else
			{
				this.correlationPanel.clearActiveRow();
				this.correlationPanel.setTitle(title);
			}
			// The text states that only questionnaires with both questions answered are counted.
			final StringBuilder info = new StringBuilder("Die ausgewählte Frage (siehe links; in den Diagrammen horizontal aufgetragen) wird mit jeder anderen Frage (außer Multiple-Choice-Fragen mit Mehrfachauswahl) in Beziehung gesetzt. Es wird jeweils angezeigt");
			info.append("<ul><li>ein <a href='");
			info.append("streudiagramm");
			info.append("'>Streudiagramm</a> - jeder Punkt entspricht einem Fragebogen</li>");
			info.append("<li>wie <a href='");
			info.append("korrelationskoeffizient");
			info.append("'>stark</a> die beiden Fragen in einer <em>\"je mehr, desto mehr/weniger\"</em>-<a href='");
			info.append(CorrelationStrength.getTypeName());
			info.append("'>Beziehung</a> stehen (falls der Fragetyp dies zulässt)</li>");
			info.append("</ul>");
			info.append("Es werden jeweils nur diejenigen Fragebögen berücksichtigt, auf denen beide Fragen beantwortet wurden.");
			this.correlationPanel.setSubtitle(info.toString());
			showComponent(this.correlationPanel);
			if (deselectedItem != null) // focus the selected column
				this.correlationPanel.scrollToQuestion(deselectedItem);
		} finally {
			setCursor(null);
		}
	}

	public void showCrosstabView()
	{
		try {
			setCursor(SwingHelpers.CROSSHAIR_CURSOR);
			String title = "Kreuztabellen";
			final Statement2 view = this.view.getPageView();
			if (view != null)
				title = view.getTitle();
			if (this.crosstabPanel == null)
			{
				// Crosstab variant: NullQuestionType as renderer and combination significance as
				// statistic. There is no question to focus afterwards.
				this.crosstabPanel = new CheckboxGroupPanel(this, title, NullQuestionType.getInstance(), new CombinationSignificanceStatistic());
				this.crosstabPanel.load(this.view);
			} else
			{
				this.crosstabPanel.clearActiveRow();
				this.crosstabPanel.setTitle(title);
			}
			final StringBuilder info = new StringBuilder("Die ausgewählte Frage (siehe links; in den Tabellen horizontal eingetragen) wird mit jeder anderen Frage in Beziehung gesetzt. Es wird jeweils angezeigt");
			info.append("<ul><li>eine <a href='");
			info.append("kreuztabelle");
			info.append("'>Kreuztabelle</a></li>");
			info.append("<li>wie <a href='");
			info.append("kontingenzkoeffizient");
			info.append("'>stark</a> der Zusammenhang zwischen den Fragen ist</li>");
			info.append("<li>welche Antwortmöglichkeiten <a href='");
			info.append("signifikante antwortkombinationen");
			info.append("'>auffällig</a> häufig oder selten auftreten</ul>");
			info.append("Bei Fragen mit vielen Antwortmöglichkeiten müssen Sie Antworten zu Gruppen zusammenfassen, damit die Kreuztabelle angezeigt werden kann.");
			info.append("<br>Es werden jeweils nur diejenigen Fragebögen berücksichtigt, auf denen beide Fragen beantwortet wurden.");
			this.crosstabPanel.setSubtitle(info.toString());
			showComponent(this.crosstabPanel);
		} finally {
			setCursor(null);
		}
	}

	@Override public void accept(final ProgressPanel progress)
	{
		// Saves the current glass pane so run can put it back; the progress panel takes its place.
		this.savedGlassPane = getGlassPane();
		setGlassPane(progress);
	}

	@Override public void run()
	{
		// Without an earlier accept there is nothing to restore.
		if (this.savedGlassPane == null)
			return;
		setGlassPane(this.savedGlassPane);
	}

	public Questionnaire2 getSession()
	{
		return this.view.getQuestionList();
	}
}
