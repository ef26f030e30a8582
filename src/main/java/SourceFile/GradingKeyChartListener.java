/*
 * Button listener that asks its ChartPrintPanel to generate the grading-key chart on every press.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GradingKeyChartListener implements ActionListener {

    final ChartPrintPanel chartTab;

    GradingKeyChartListener(ChartPrintPanel chartTab) {
        this.chartTab = chartTab;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        chartTab.generateChart(ChartType.BY_GRADING_KEY);
    }
}
