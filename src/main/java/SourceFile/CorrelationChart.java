/*
 * Presents the correlation between the first question of a filter and a paired question as a
 * statement. The constructor builds a German HTML sentence of the form "Je ... desto ..." and
 * passes it to Statement2 along with the significance value. The title is set once through
 * super.setTitle, because this class overrides setTitle to ignore every later change. The chart
 * panel comes from buildPanel, using the pair, the choice render strategy and the stored filter.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.Icon;
import javax.swing.JComponent;

public class CorrelationChart extends Statement2 implements GroupProvider {
	private Question2 pair;
	private QuestionnaireFilter dataSet;

	/**
	 * Same as the five-argument constructor, but with empty source labels, so the sentence gets no
	 * "aus" clauses.
	 */
	public CorrelationChart(QuestionnaireFilter filter, Question2 pair, CorrelationResult result) {
		super(buildDescription(filter, pair, result, "", ""), result.getSignificanceValue());
		this.dataSet = filter;
		this.pair = pair;
		// The super call is needed because this class's own setTitle discards its argument.
		super.setTitle("Zusammenhang");
	}

	public CorrelationChart(QuestionnaireFilter filter, Question2 pair, CorrelationResult result, String toolTip2,
			String toolTip3) {
		super(buildDescription(filter, pair, result, toolTip2, toolTip3), result.getSignificanceValue());
		this.dataSet = filter;
		this.pair = pair;
		super.setTitle("Zusammenhang");

	}

	@Override
	public QuestionnaireFilter getGrouping() {
		return dataSet;
	}

	/**
	 * x is the first question the filter's iterator yields, so the filter must provide at least
	 * one question. The second comparison word is requested with true only when the significance
	 * value is above zero; zero or a negative value requests it with false.
	 */
	private static String buildDescription(QuestionnaireFilter filter, Question2 y, CorrelationResult result, String tt2,
			String tt3) {
		StringBuilder builder = new StringBuilder();
		Question2 x = filter.questionIterator().next();
		builder.append("Je ");
		builder.append(comparisonWord(x, true));
		builder.append(" die ");
		// "Antwort" when the question has no defined optimum, otherwise "Bewertung"; the same
		// choice is made for y further down.
		builder.append(x.getOptimum() == Optimum.OPTIMUM_UNDEFINED ? "Antwort" : "Bewertung");
		builder.append(" bei <em>\"");
		// The question's display text goes through Stuff.truncate with a limit of 200 before it is
		// put into the quotes.
		builder.append(Stuff.truncate(x.getTypeDisplay(), 200));
		// A non-empty source label closes the quoted question and adds "aus" with the label, which
		// is inserted as given; an empty one leaves the sentence without it.
		if (!tt2.isEmpty()) {
			builder.append("\"</em> aus \"<em>");
			builder.append(tt2);
		}
		builder.append("\"</em>, desto ");
		builder.append(comparisonWord(y, result.getSignificanceValue() > 0));
		builder.append(" ist im Mittel die ");
		builder.append(y.getOptimum() == Optimum.OPTIMUM_UNDEFINED ? "Antwort" : "Bewertung");
		builder.append(" bei <em>\"");
		builder.append(Stuff.truncate(y.getTypeDisplay(), 200));
		if (!tt3.isEmpty()) {
			builder.append("\"</em> aus \"<em>");
			builder.append(tt3);
		}
		builder.append("\"</em>.");
		return builder.toString();
	}

	/**
	 * Makes the title keep the value "Zusammenhang" that the constructor set.
	 */
	@Override
	public void setTitle(String title) {
		// änderung nicht erlaubt
	}

	@Override
	public String getDetails() {
		StringBuilder builder = new StringBuilder(
				"Die erste Frage (siehe links; im Diagramm horizontal aufgetragen) wird mit der zweiten Frage in Beziehung gesetzt. Es wird angezeigt");
		// The link targets 'streudiagramm', 'korrelationskoeffizient' and
		// CorrelationStrength.getTypeName() are embedded in the details HTML.
		builder.append("<ul><li>ein <a href='streudiagramm'>Streudiagramm</a> - jeder Punkt entspricht einem Fragebogen</li><li>wie <a href='"
				+ "korrelationskoeffizient'>stark</a> die beiden Fragen in einer <em>\"je mehr, desto mehr/weniger\""
				+ "</em>-<a href='" + CorrelationStrength.getTypeName() + "'>Beziehung</a> stehen</li></ul>");
		builder.append("Es werden nur diejenigen Fragebögen berücksichtigt, auf denen beide Fragen beantwortet wurden.");
		return builder.toString();
	}

	@Override
	public void showQuestion(MainWindow2 mainWindow) {
		// Refreshes with the paired question, not with the filter's first question.
		mainWindow.refreshQuestion(pair);
	}

	@Override
	public JComponent createComponent(Questionnaire2 data) {
		return buildPanel(pair, ChoiceRenderStrategy.getInstance(), data, dataSet);
	}

	@Override
	public String getComparisonLabel() {
		return "Korrelationen";
	}

	@Override
	public Icon getIcon() {
		return IconLoader.loadIcon("dd_streudiagramm");
	}
}
