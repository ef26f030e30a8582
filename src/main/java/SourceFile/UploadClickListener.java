package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Click handler for the upload button; it only queues work so the upload runs through
 * ActionRunner.
 */
class UploadClickListener implements ActionListener {
    final UploadView view;

    UploadClickListener(UploadView view2) {
        view = view2;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With the upload lock set the perspective must be unlocked first; a refused unlock cancels the
        // upload.
        if (KlausApplication.isUploadFunctionLocked()) {
            if (!KlausApplication.unlockPerspectiveWithMessage(Messages.getString("recouploadview.er.uploading.locked"))) {
                return;
            }
        }
        ActionRunner.enqueueAction(new StartUploadTask(this));
    }
}
