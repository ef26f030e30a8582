/*
 * Represents a finding that answers to one question differ noticeably when the survey is narrowed
 * to a single group picked by answers to other questions. Both constructors build the HTML
 * description once, from the filter, the target question and the direction flag. They take the
 * priority from the p-value's statistic. The filter is kept for getGrouping and for
 * createComponent, which renders the target question as a histogram with the filter applied.
 * getDetails supplies the HTML legend for that chart.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JComponent;

/** Eine auffaellige Aussage darueber, dass eine Frage in einer Gruppe deutlich
 * anders beantwortet wurde. */
public class FilterGroupStatement extends Statement2 implements GroupProvider {
    private QuestionnaireFilter group;
    private Question2 question;

    /**
     * Variant without heading titles: the empty strings make buildDescription leave out both "aus"
     * parts.
     */
    public FilterGroupStatement(QuestionnaireFilter group, Question2 question,
            PValue pvalue, boolean firsthigher) {
        super(buildDescription(group, question, firsthigher, "", ""), pvalue
                .getStatistic());
        this.group = group;
        this.question = question;
    }

    /**
     * Each non-empty title is inserted after the question text it belongs to, as the section that
     * question falls under.
     */
    public FilterGroupStatement(QuestionnaireFilter group, Question2 question,
            PValue pvalue, boolean firsthigher, String firsttitle,
            String secondtitle) {
        super(buildDescription(group, question, firsthigher, firsttitle,
                secondtitle), pvalue.getStatistic());
        this.group = group;
        this.question = question;
    }

    @Override
    public QuestionnaireFilter getGrouping() {
        return group;
    }

    /**
     * Composes a sentence of the form "Wer bei Q mit A geantwortet hat, dessen Antwort war bei T
     * deutlich besser als die der anderen." Only ONE_GROUP filters produce text; for any other
     * grouping type the result is an empty string.
     */
    private static String buildDescription(QuestionnaireFilter group,
            Question2 question, boolean firsthigher, String firsttitle,
            String secondtitle) {
        StringBuilder description = new StringBuilder("");
        if (group.getGroupingType() == GroupingType.ONE_GROUP) {
            description.append("Wer ");
            // Each filter question adds one clause, and clauses are separated by commas. Question
            // texts are truncated to 200 characters.
            Iterator<Question2> questions = group.questionIterator();
            while (questions.hasNext()) {
                Question2 compareQuestion = questions.next();
                description.append("bei <em>\"");
                description.append(Stuff.truncate(compareQuestion.getTypeDisplay(), 200));
                if (!firsttitle.isEmpty()) {
                    description.append("\"</em> aus \"<em>");
                    description.append(firsttitle);
                }
                description.append("\"</em> mit <em>\"");
                // Holds the index of the first answer marked true in group 0's selection. If
                // several answers are selected, only the first is named: for example, selection
                // [false, true, true] names answer 1.
                int 答案 = -1;
                boolean[] selected = group.getGroupSelection(compareQuestion, 0);
                for (int i = 0; i < selected.length; ++i) {
                    if (selected[i]) {
                        答案 = i;
                        break;
                    }
                }
                // The answer label is stripped of markup so it does not nest inside the
                // surrounding em tags.
                description.append(MarkupFormatter
                        .stripAllMarkup(compareQuestion.getAnswers().get(
                                答案)));
                description.append("\"</em>");
                if (questions.hasNext()) {
                    description.append(", ");
                }
            }
            description
                    .append(" geantwortet hat, dessen Antwort war bei <em>\"");
            description.append(Stuff.truncate(question.getTypeDisplay(), 200));
            if (!secondtitle.isEmpty()) {
                description.append("\"</em> aus \"<em>");
                description.append(secondtitle);
            }
            description.append("\"</em> deutlich ");
            // comparisonWord turns the direction flag into an adverb that fits the question's
            // optimum or data type.
            description.append(comparisonWord(question, firsthigher));
            description.append(" als die der anderen.");
        }
        return description.toString();
    }

    @Override
    public void showQuestion(MainWindow2 handler) {
        handler.hideQuestion(question);
    }

    @Override
    public JComponent createComponent(Questionnaire2 survey) {
        // Renders the target question with the histogram factory and the stored filter, so the
        // chart shows the filter group against the rest.
        return buildPanel(question, HistogramFactory
                .getInstance(), survey, group);
    }

    @Override
    public String getDetails() {
        // Builds a fixed HTML list explaining the chart. The blue and gray colors come from the
        // same chart style keys the histogram forks use, so text and chart match. The link hrefs
        // are plain keywords rather than URLs.
        StringBuffer details = new StringBuffer();
        String bluecolor = Stuff.toHtmlColor(ChartStyles
                .colorOf("histogram.first.fork"));
        String graycolor = Stuff.toHtmlColor(ChartStyles
                .colorOf("histogram.rest.fork"));

        details
                .append("Zusätzlich zu den Antworthäufigkeiten für die Filtergruppe (siehe links) sehen Sie unten für die zweite Frage");
        details.append("<ul>");
        details
                .append("<li>in <span style='color:"
                        + bluecolor
                        + "'>blau</span> für die <em>Filtergruppe</em>: die <a href='"
                        + "median"
                        + "'>mittlere Antworttendenz</a> und die <a href='"
                        + "quartilsabstand"
                        + "'>Streuung</a> der Antworten (falls der Fragetyp dies zulässt)</li>");
        details.append("<li>in <span style='color:").append(graycolor).append(
                "'>grau</span> für die <em>restlichen Fragebögen</em>: die " +
                "mittlere Antworttendenz und die Streuung</li>");
        details.append("<li>ob die <a href='").append(Significance.getTitle()).append("'>Abweichung</a> der" +
                " mittleren Antworttendenzen voneinander <a href='")
                .append("signifikanzniveau").append("'>statistisch auffällig</a>" +
                        " ist</li>");
        details.append("</ul>");
        return details.toString();
    }

    @Override
    public String getComparisonLabel() {
        return "Filtern";
    }

    @Override
    public Icon getIcon() {
        return ImageLoader.loadIcon("dd_stapelhistogramm");
    }
}
