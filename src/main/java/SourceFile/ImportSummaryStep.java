/*
 * Shows the questions the import produced, taken from the shared wizard data, as a read-only HTML
 * page in a scroll pane. The pane and panel are built once in the constructor and reused by
 * createComponent. onEnter rebuilds the text from data.items each time the step is shown, so it
 * reflects the latest import.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ImportSummaryStep extends WizardStep<QtiImportData>
{
  private ScrollablePanel contentPanel;
  private JEditorPane summaryPane;
  private PointFormatter pointsFormatter = new PointFormatter();

  public ImportSummaryStep()
  {
    summaryPane = SwingHelpers.createHtmlPane("", new String[0]);
    summaryPane.setEditable(false);
    JScrollPane scrollPane = GuiFactory.createScrollPane(summaryPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    contentPanel = new ScrollablePanel(new LC().width("600:800").height("400:600"));
    contentPanel.add(scrollPane, new CC().grow().push());
  }

  @Override
  public void onEnter()
  {
    StringBuilder html = new StringBuilder();
    html.append("<html>");
    html.append("<h2>");
    html.append("Folgende Fragen werden importiert: ");
    html.append("</h2>");

    // An empty list prints Keine in place of any question.
    if (!data.items.isEmpty())
    {
      for (int i = 0; i < data.items.size(); i++)
      {
        ImportedQuestion field = data.items.get(i);

        html.append("<br/>");

        html.append("<b>");
        html.append(field.title);
        html.append("</b>");
        html.append(" ");
        html.append("[id:" + field.ident + "]");
        if (field.answers != null && !field.answers.isEmpty())
        {
          html.append("<ul>");

          for (String answer : field.answers)
          {
            html.append("<li>");

            // Correct answers are matched by text, so every answer whose text equals a correct one
            // is shown in bold.
            if (field.correctAnswers != null && field.correctAnswers.contains(answer))
              html.append("<b>");

            html.append(answer);

            if (field.correctAnswers != null && field.correctAnswers.contains(answer))
              html.append("</b>");

            html.append("</li>");
          }

          html.append("</ul>");
        } else
        {
          // Without answers, a line break takes the place of the list, so the points still start
          // on their own line.
          html.append("<br/>");
        }
        html.append("Punktzahl: ");
        // field.points holds thousandths, as produced by the importer, and PointFormatter turns it
        // into display text.
        html.append(PointFormatter.formatPoints(field.points));
        html.append("<br/>");
      }
    } else
      html.append("Keine");

    html.append("</html>");

    summaryPane.setText(html.toString());
    SwingHelpers.resetCaretAndScroll(summaryPane);
  }

  @Override
  public String getTitle()
  {
    return "Zusammenfassung";
  }

  @Override
  public Component createComponent()
  {
    return contentPanel;
  }

  @Override
  public String getErrorMessage2()
  {
    return null;
  }

  @Override
  public ActionTask getAction()
  {
    return null;
  }
}
