/*
 * Keeps the current page's ignored flag in line with the editor's ignore-page button. It saves the
 * file status only when the flag actually flips.
 */
package SourceFile;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class IgnoreToggleListener implements ItemListener {
    final RecoPanel editor;

    IgnoreToggleListener(RecoPanel recoPanel) {
        this.editor = recoPanel;
    }

    @Override // java.awt.event.ItemListener
    public void itemStateChanged(ItemEvent itemEvent) {
        if (this.editor.currentPage == null) {
            return;
        }
        boolean changed = false;
        ProcessingStage processingStage = null;
        // When ignoring, the stage is recorded before the flag changes and passed to
        // saveFileStatus.
        if (this.editor.ignorePageButton.isSelected() && !this.editor.currentPage.isIgnored()) {
            processingStage = ScanDirectories.stateOf(this.editor.currentPage);
            this.editor.currentPage.setIgnored(true);
            changed = true;
        } else if (!this.editor.ignorePageButton.isSelected() && this.editor.currentPage.isIgnored()) {
            // When un-ignoring, the previous stage is always IGNORED.
            processingStage = ProcessingStage.IGNORED;
            this.editor.currentPage.setIgnored(false);
            // A page that belongs to several pages also loses its clustered flag, and
            // updateCluster then runs after the save.
            if (this.editor.currentPage.getTotalPages() > 1) {
                this.editor.currentPage.setIsClustered(false);
            }
            changed = true;
        }
        if (changed) {
            this.editor.saveFileStatus(processingStage);
            if (this.editor.currentPage.getTotalPages() > 1) {
                this.editor.updateCluster();
                // If the listener reports a cluster change, the list repaint and selection refresh
                // are skipped.
                if (this.editor.listener.clusterChanged()) {
                    return;
                }
            }
            this.editor.pageList.repaint();
            this.editor.refreshSelection();
        }
    }
}
