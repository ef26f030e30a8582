/*
 * Button listener that asks its ChartPrintPanel to generate the summed-points chart on every
 * press.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PointSumChartListener implements ActionListener {
    final ChartPrintPanel chartTab;

    PointSumChartListener(ChartPrintPanel chartTab) {
        this.chartTab = chartTab;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        chartTab.generateChart(ChartType.BY_POINT_SUM);
    }
}
