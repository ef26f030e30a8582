/*
 * Button listener that asks its ChartPrintPanel to generate the points-per-exam-part chart on
 * every press.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExamPartChartListener implements ActionListener {
    final ChartPrintPanel chartTab;

    ExamPartChartListener(ChartPrintPanel chartTab) {
        this.chartTab = chartTab;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        chartTab.generateChart(ChartType.BY_EXAM_PART);
    }
}
