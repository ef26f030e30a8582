/*
 * Status tile listed in place of the online tiles. It shows the non-calibration answer count from
 * AnswerDao under the printed label and the answering course count from ScoreCache under the
 * recognized label.
 */
package SourceFile;

import javax.swing.JComponent;

class QuestionnaireStatus extends ActivatableView {
    private InfoPanel infoPanel;

    public QuestionnaireStatus(LayoutMode mode) {
        String level = Messages.getString("klausstate.ti.questionnaires");
        infoPanel = new InfoPanel(level, mode);
    }

    @Override
    public JComponent createComponent() {
        return infoPanel;
    }

    @Override
    protected void onUpdate() {
        infoPanel.setLabels(Messages.getString("klausstate.printed", AnswerDao.countNonCalibration()),
                Messages.getString("klausstate.recognized", ScoreCache.countAnsweringCourses()), null);
    }
}
