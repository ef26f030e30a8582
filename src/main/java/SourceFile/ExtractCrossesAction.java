/*
 * Loads the thumbnails for the view's current shape and state into its crosses model, then updates
 * the back button and repaints the preview strip. RecoCrossesView enqueues this one instance after
 * each cursor change.
 */
package SourceFile;

import de.talvano.common.pdf.OType;
import de.talvano.zensus.paper.RecoState;

import java.util.List;
import java.util.logging.Level;

class ExtractCrossesAction extends ActionTask {
   final RecoCrossesView view;

   ExtractCrossesAction(RecoCrossesView view) {
      this.view = view;
   }

   @Override
   public void execute() {
      RecoCrossesView.logger.log(Level.FINE, "Extracting crosses");
      OType type = this.view.pageTypes.get(this.view.typeIndex);
      List<RecoState> states = this.view.statesByType.get(type);
      this.view.crossesModel.updateItems(type, states.get(this.view.stateIndex), this);
      // After stepping back into an earlier state, that state opens at its last page; clearing the
      // flag makes later loads start at the front.
      if (this.view.rewindPending) {
         this.view.crossesModel.lastPage();
         this.view.rewindPending = false;
      }

      // Only the very first group can run out of earlier pages, so everywhere else back stays
      // enabled.
      if (this.view.typeIndex == 0 && this.view.stateIndex == 0) {
         this.view.backButton.setEnabled(this.view.crossesModel.hasPrevious());
      } else {
         this.view.backButton.setEnabled(true);
      }

      this.view.previewStrip.repaint();
   }

   @Override
   public String getName() {
      return Messages.getString("extractcrossesaction.name", new Object[0]);
   }

   @Override
   public DuplexMode progressDialogLevel() {
      return DuplexMode.DELAYED;
   }
}
