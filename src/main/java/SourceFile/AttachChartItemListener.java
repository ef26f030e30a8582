/*
 * Keeps the group-chart checkbox of a result announcement tab enabled only while its attach-chart
 * checkbox is selected.
 */
package SourceFile;

class AttachChartItemListener implements java.awt.event.ItemListener {
    final ResultAnnouncementTab tab;

    AttachChartItemListener(ResultAnnouncementTab tab) {
        this.tab = tab;
    }

    @Override
    public void itemStateChanged(java.awt.event.ItemEvent evt) {
        tab.groupChartCheck.setEnabled(tab.attachChartCheck.isSelected());
    }
}
