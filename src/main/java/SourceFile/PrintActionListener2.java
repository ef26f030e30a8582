/*
 * Handles the print button of a result announcement tab. It asks for a target file, saves the
 * tab's settings and turns the current checkbox and combo states into one ResultAnnouncement. It
 * then configures the tab's generator task and queues it to write the announcement as a PDF.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.EnumSet;
import java.util.Vector;

class PrintActionListener2 implements ActionListener {
    final ResultAnnouncementTab tab;

    PrintActionListener2(ResultAnnouncementTab tab) {
        this.tab = tab;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        // The file dialog runs before saveSettings, and the settings are saved even when the
        // dialog is left without a choice.
        tab.saveFileChooser.runSelection();
        tab.saveSettings();
        String path = tab.saveFileChooser.getSelectedPath();
        // A null path means no file was chosen; only an info message is shown and nothing is
        // generated.
        if (path == null) {
            MessageBus.info(ResultAnnouncementTab.ABORTED_TEXT);
            return;
        }
        // The per-question and per-exam-part flags count only when their checkbox is both enabled
        // and selected, because updateOptionStates disables each while the other is ticked.
        ResultAnnouncement announcement = new ResultAnnouncement(tab.showPointSumCheck.isSelected(), tab.showPointSumPercentCheck.isSelected(), tab.pointsPerQuestionCheck.isEnabled() &&
                tab.pointsPerQuestionCheck.isSelected(), tab.pointsPerExamPartCheck.isEnabled() && tab.pointsPerExamPartCheck.isSelected(), tab.attachChartCheck.isSelected(), tab.groupChartCheck.isSelected(), tab.colorCheck.isSelected(), (String) tab.identComboBox.getSelectedItem(), tab.chartOptions.getSelectedVariant(), tab.isLandscape());
        // The generator takes a raw Vector of announcements; here it holds exactly one.
        Vector vector = new Vector(1);
        vector.add(announcement);
        File file = new File(path);
        // The chosen path is split into parent directory and file name; ConstantNameFileProvider
        // fixes the output name, and PDF is the only requested format.
        tab.announcementGenerator.configure(file.getParent(), vector, null, new ConstantNameFileProvider(file.getName()), EnumSet.of(ResultFormat.PDF), null, null, null, Language.CANONICAL_LANGUAGE);
        tab.announcementGenerator.setSucceededMessage(Messages.getString("examresultannouncment.it.successfully.generated"));
        tab.announcementGenerator.setFailedMessage(Messages.getString("examresultannouncment.er.error.on.writing.announcement"));
        tab.announcementGenerator.setTitle(Messages.getString("examresultannouncment.ti.generate.announcment"));
        tab.announcementGenerator.setFinishedListener(new ActionFinishedMessage(tab.saveFileChooser, Messages.getString("examresultannouncment.ti.finished.announcement.generation"), "<html>" + Messages.getString("examresultannouncment.it.announcement.generated.detail.text"), "</html>"));
        // Generation is handed to ActionRunner's queue instead of running inside the event
        // handler.
        ActionRunner.enqueueAction(tab.announcementGenerator);
    }
}
