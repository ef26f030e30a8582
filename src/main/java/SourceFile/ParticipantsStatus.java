/*
 * Status tile showing the participant count and the average points; the average is shown as a dash
 * when no scored set exists yet.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.JComponent;

class ParticipantsStatus extends ActivatableView {
    private InfoPanel infoPanel;

    public ParticipantsStatus(LayoutMode mode) {
        String label = Messages.getString("klausstate.ti.participants");
        infoPanel = new InfoPanel(label, mode);
    }

    @Override
    public JComponent createComponent() {
        return infoPanel;
    }

    @Override
    protected void onUpdate() {
        int averageSet;
        int numberOfParticipants;

        // online mode counts the checked participants instead
        if (!KlausApplication.isOnlineMode()) {
            numberOfParticipants = Application.getDatabase().countParticipants();
        } else {
            numberOfParticipants = KlausApplication.getCheckedParticipants().size();
        }

        // This count only decides whether an average exists; in both branches the value comes from
        // ScoreCache.averagePoints.
        if (KlausApplication.hasPdfFormFirstParticipant()) {
            averageSet = KlausApplication.getScoredParticipants().size();
        } else {
            averageSet = ScoreCache.countAnsweringCourses();
        }

        final String average;
        if (averageSet == 0) {
            average = "-";
        } else {
            // Stored points are divided by 1000 for display, so 12500 becomes 12.5.
            average = Stuff.formatNumber(ScoreCache.averagePoints().doubleValue() / 1000.0);
        }
        String primaryText = Messages.getString("klausstate.participants", numberOfParticipants);
        infoPanel.setLabels(primaryText, Messages.getString("klausstate.avgpoints", average), null);
    }
}
