/*
 * Clears the participant and answer caches when a reset task finishes, so later reads reload.
 */
package SourceFile;

class ResetFinishedListener implements ActionFinishedListener {
    ResetFinishedListener(ResetModeAction resetModeAction) {
    }

    @Override
    public void actionFinished() {
        Participant.clearCache();
        AnswerDao.clearCache();
    }
}
