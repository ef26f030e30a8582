/*
 * Represents a finding that a question is answered differently in the two groups of a filter built
 * on another question. The constructors compose the German HTML text from both questions and
 * optional heading titles. They take the priority from the p-value statistic and set the title
 * "Auffälliger Unterschied". createComponent renders the question with the histogram factory and
 * the stored filter, and getGrouping exposes that filter.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Eine auffaellige Aussage darueber, dass eine Frage in zwei Gruppen deutlich
 * unterschiedlich beantwortet wurde.
 */
public class TwoGroupsStatement extends Statement2 implements GroupProvider {
    private Question2 question;
    private QuestionnaireFilter group;

    /**
     * Histogram factory that createComponent passes to buildPanel.
     */
    private ViewFactory2 renderer = HistogramFactory.getInstance();

    public TwoGroupsStatement(Question2 question, QuestionnaireFilter group,
            PValue pvalue) {
        // The empty titles leave the "aus" parts out of the text.
        super(buildDescription(question, group, "", ""), pvalue.getStatistic());
        this.question = question;
        this.group = group;
        setTitle("Auffälliger Unterschied");
    }

    public TwoGroupsStatement(Question2 question, QuestionnaireFilter group,
            PValue pvalue, String firsttitle, String secondtitle) {
        super(buildDescription(question, group, firsttitle, secondtitle), pvalue
                .getStatistic());
        this.question = question;
        this.group = group;
        setTitle("Auffälliger Unterschied");
    }

    private static String buildDescription(Question2 question,
            QuestionnaireFilter group, String firsttitle, String secondtitle) {
        // The compared question is the first one in the filter; an empty filter would make next()
        // throw NoSuchElementException.
        Question2 compareQuestion = group.questionIterator().next();
        StringBuilder description = new StringBuilder();
        description.append("Das Antwortverhalten bei \"<em>");
        description.append(Stuff.truncate(question.getTypeDisplay(), 200));
        if (!firsttitle.isEmpty()) {
            description.append("</em>\"  aus \"<em>");
            description.append(firsttitle);
        }
        description
                .append("</em>\" unterscheidet sich deutlich je nachdem, ob die Antwort bei \"<em>");
        description.append(Stuff.truncate(compareQuestion.getTypeDisplay(), 200));
        if (!secondtitle.isEmpty()) {
            description.append("</em>\"  aus \"<em>");
            description.append(secondtitle);
        }
        description.append("</em>\" über- oder unterdurchschnittlich ");
        // Ends with "hoch" when the compared question has no defined optimum, and with "gut"
        // otherwise. Filters from findTwoGroupStatements only hold questions with a defined
        // optimum, so their texts read "gut".
        description.append(compareQuestion.getOptimum() == Optimum.OPTIMUM_UNDEFINED ? "hoch"
                : "gut");
        description.append(" ist.");
        return description.toString();
    }

    @Override
    public void showQuestion(MainWindow2 handler) {
        // Delegates to the window's hideQuestion with this statement's question.
        handler.hideQuestion(question);
    }

    @Override
    public JComponent createComponent(Questionnaire2 survey) {
        // The filter makes a group-aware view show the question split into the two groups.
        return buildPanel(question, renderer, survey, group);
    }

    @Override
    public QuestionnaireFilter getGrouping() {
        return group;
    }

    @Override
    public String getDetails() {
        // The legend names both group colors, taken from the chart style keys for the first and
        // second histogram fork, followed by the significance link.
        String bluecolor = Stuff.toHtmlColor(ChartStyles
                .colorOf("histogram.first.fork"));
        String orangecolor = Stuff.toHtmlColor(ChartStyles
                .colorOf("histogram.second.fork"));

        StringBuffer details = new StringBuffer();
        details
                .append("Zusätzlich zu den Antworthäufigkeiten für die beiden links festgelegten Gruppen der ersten Frage sehen Sie unten für die zweite Frage");
        details.append("<ul>");
        details.append("<li>für die beiden Gruppen (in <span style='color:")
                .append(bluecolor).append("'>blau</span> bzw. <span style='color:")
                .append(orangecolor).append("'>orange</span>): die <a href='")
                .append("median")
                .append("'>mittlere Antworttendenz</a> und die <a href='")
                .append("quartilsabstand")
                .append("'>Streuung</a> der Antworten</li>");
        details
                .append("<li>ob die <a href='"
                        + Significance.getTitle()
                        + "'>Abweichung</a> der mittleren Antworttendenzen voneinander <a href='"
                        + "signifikanzniveau"
                        + "'>statistisch auffällig</a> ist</li>");
        details.append("</ul>");
        return details.toString();
    }

    @Override
    public String getComparisonLabel() {
        return "2 Gruppen im Vergleich";
    }

    @Override
    public Icon getIcon() {
        return ImageLoader.loadIcon("dd_nebeneinanderhistogramm");
    }
}
