/*
 * Opens a dialog listing both grading tables from GradingScale as HTML: the one for scores above
 * the minimum score and the one for scores below it. The editor passed in is not kept.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GradeLevelsAction implements ActionListener {
   GradeLevelsAction(final ResultEditor editor) {
   }

   @Override
   public void actionPerformed(final ActionEvent e) {
      StringBuilder builder = new StringBuilder();
      builder.append("<strong>Notenpunktzahl bei einer Punktzahl höher als die Mindestpunktzahl:</strong><br>");
      builder.append(GradingScale.upperTableHtml());
      builder.append("<br><br><strong>Notenpunktzahl bei einer Punktzahl niedriger als die Mindestpunktzahl:</strong><br>");
      builder.append(GradingScale.lowerTableHtml());

      SwingHelpers.showFrameDialog(Messages.getString("klaus.dynamicgradelevels.title"), HtmlTags.wrapHtml(builder.toString()), true, KlausApplication.getMainFrame());
   }
}
