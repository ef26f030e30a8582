/*
 * Base for exporting the current question group page to a document, with subclasses supplying the
 * format-specific writing steps. The constructor binds the exporter to the navigator's question
 * list and current page, and export() then runs a fixed sequence: begin, title heading, an
 * optional filter section, the questions, a summary, end. The helpers give subclasses the visible
 * questions, sample counts, histogram renderers and a diagram size choice for each question. The
 * data, view and page fields are shared by all these steps, so an exporter describes only the page
 * that was current when it was constructed.
 */
package SourceFile;

import com.lowagie.text.Font;

import de.talvano.common.Stuff;

import java.awt.Graphics2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.apache.commons.text.StringEscapeUtils;

public abstract class AbstractExporter {

	protected static final Logger logger = Logger.getLogger(AbstractExporter.class.getName());

	protected File file;

	protected ViewNavigator view;

	protected Questionnaire2 data;

	protected QuestionGroupPanel page;

	/**
	 * Sizes are in points: 10 for the large font and 8 for the small one, both in the normal
	 * style.
	 */
	protected static final FontSpec bigFont = FontSpec.of(10f, Font.NORMAL);

	protected static final FontSpec smallFont = FontSpec.of(8f, Font.NORMAL);

	protected AbstractExporter(final File file, final ViewNavigator view) {
		this.file = file;
		this.view = view;

		data = view.getQuestionList();

		// Exporting needs the per-question rows of a group page, so the constructor rejects any
		// other kind of page before any export step runs.
		QuestionPanel2 qp = view.currentPage();
		if (!(qp instanceof QuestionGroupPanel)) {
			throw new IllegalStateException("cant export from this view");
		}

		page = (QuestionGroupPanel) qp;
	}

	protected abstract void beginDocument();

	protected abstract void endDocument();

	String getDocumentTitle() {
		return "Daten-Destille: " + StringEscapeUtils.unescapeHtml4(view.currentPage().getTitle());
	}

	/**
	 * Appends the subtitle in parentheses unless Stuff.isEmpty reports it empty; title "Survey"
	 * with subtitle "A" gives "Survey (A)".
	 */
	static String getDataName(final Questionnaire2 data) {
		final String subtitle = data.getSubtitle();
		final String sestext;
		if (Stuff.isEmpty(subtitle, true)) {
			sestext = "";
		} else {
			sestext = " (" + subtitle + ")";
		}
		return data.getTitle() + sestext;
	}

	/**
	 * Without a filter only the total is returned, e.g. "100"; with a filter it returns the
	 * answered count against the total, e.g. "42 von 100".
	 */
	String getSampleInfo(final Questionnaire2 data, final QuestionnaireFilter filter) {
		ResultAggregator eval = data.getEvaluator();
		if (filter == null) {
			return String.valueOf(eval.getTotal());
		} else {
			return eval.countAnswered(filter) + " von " + eval.getTotal();
		}
	}

	/**
	 * Keeps items that have a row on the current page and whose component is visible, and keeps
	 * them in the question list's order.
	 */
	List<SurveyItem2> getVisibleQuestions() {
		List<SurveyItem2> questions = StreamEx.of(view.getQuestionList().getItemIterator())
				.filter(surveyItem2 -> {
					QuestionView rowFor = page.rowFor(surveyItem2);
					return rowFor != null && rowFor.asComponent().isVisible();
				})
				.toList();
		if (view.getDocument() != null) {
			QuestionnaireFilter doc = view.getDocument();
			// With a filter document open, matrix questions that belong to the filter are dropped,
			// while every non-matrix item is kept; the cast to Question2 is reached only for
			// matrix items.
			questions = StreamEx.of(questions).filter(SurveyItem2 -> !SurveyItem2.isMatrix() || !doc.containsQuestion((Question2) SurveyItem2)).toList();
		}
		return questions;
	}

	/**
	 * Any exception from a writing step is reported in an error dialog with its stack trace and
	 * yields false, so endDocument is not reached after a failure.
	 */
	public boolean export() {
		try {

			beginDocument();
			writeHeading(getDocumentTitle(), true);

			// The filter's own questions are written under a separate heading before the filtered
			// results, so the reader sees the selection criteria first.
			if (view.getDocument() != null) {
				writeHeading("Filter", false);
				StreamEx.of(view.getDocument().questionIterator()).forEach(this::writeQuestion);
				writeHeading("Gefilterte Fragebögen", true);
			}

			writeQuestions();

			writeSummary();

			endDocument();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			SwingHelpers.showErrorDialog("Interner Fehler", Stuff.stackTraceToString(e));
		}

		return false;
	}

	protected abstract void writeQuestions();

	protected abstract void writeQuestion(Question2 question);

	protected abstract void writeHeading(final String title, final boolean big);

	protected abstract void writeSummary();

	protected ScaledRenderer createHistogram(final Question2 question) {

		SurveyResultData dist = SurveyResultData.create(data.getEvaluator(),
				question,
				question.getDisplayAnswers());

		// Percent mode is switched on only when the ddMeanMedian setting holds exactly the
		// mean-and-standard-deviation option.
		dist.setPercentMode("Mittelwert und Standardabweichung".equals(Config.getString("ddMeanMedian")));

		ColoredRenderer bChart = new ColoredRenderer(ChartStyles.getDefaultChartOptions(), QuestionPanel4.getDefaultFont());

		if (view.getDocument() == null) {
			return new ScaledRenderer(bChart, dist);
		}

		// Reached only with an active document; without a filter no highlights are set.
		bChart.setHighlightFilters(view.getDocument().getGroupSelections(question));

		// One colour list goes with the highlight groups: with fewer than 3 groups it holds the
		// first and second subset colours, and with 4 groups it holds four entries, each the first
		// subset colour.
		List<boolean[]> groupSelections = view.getDocument().getGroupSelections(question);
		int noGroups = groupSelections.size();

		List hlcolors = new ArrayList<>();
		if (noGroups < 3) {
			hlcolors.add(ChartStyles.colorOf("histogram.first.subset"));
			hlcolors.add(ChartStyles.colorOf("histogram.second.subset"));
		} else {
			for (boolean[] is : groupSelections) {
				hlcolors.add(ChartStyles.colorOf("histogram.first.subset"));
			}
		}

		bChart.setHighlightColors(hlcolors);

		return new ScaledRenderer(bChart, dist);
	}

	/**
	 * The row for the question must be a QuestionPanel4, or the cast throws.
	 */
	protected DiagramType getDiagramType(Question2 question) {

		QuestionPanel4 panel = (QuestionPanel4) page.rowFor(question);
		if (panel instanceof GroupsQuestionPanel && ((GroupsQuestionPanel)panel).hasLargeGroups()) {
			return DiagramType.SKIP_DIAGRAMM;
		}

		// The row count comes from building the panel's table with its current column layout; 12
		// rows on an interactive panel give a wide diagram, while 12 rows on a non-interactive one
		// give a normal diagram.
		int rowCnt = panel.getTableModel().buildTable(panel.getColumnLayout(), ResetMode2.NONE, false, 0).length;
		DiagramType diat;
		if (rowCnt > 11 && panel.isInteractive()) {
			diat = DiagramType.WIDE_DIAGRAMM;
		} else {
			diat = DiagramType.NORMAL_DIAGRAMM;
		}

		return diat;
	}

	/**
	 * Only the panel's legend is painted, at the quality passed in.
	 */
	protected static void drawDiagram(final Graphics2D g, final QuestionPanel4 panel, final Quality lowQuality) {

		panel.paintLegend(g, lowQuality);
	}

}
