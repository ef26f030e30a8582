/*
 * Compact documents panel at the simple inspector detail level that builds its table model on
 * demand and forwards attach events to a supplied handler. onLeave creates a GroupMembershipLoader
 * for Application.getProject() once and returns that same instance on later calls. onAttach calls
 * the handler's clicked method.
 */
package SourceFile;

import java.util.List;

public class ClickHandlerPanel extends DocumentsPanel {
    private final ClickHandler clickHandler;

   public ClickHandlerPanel(final ClickHandler clickHandler) {
      super(DetailLevel.SIMPLE_ONLY_INSPECTOR);
      this.clickHandler = clickHandler;
   }

   @Override
   public AbstractDataTableModel<DocumentEntry> onLeave() {
      // Only the first call builds a loader; later calls reuse the stored model instead of
      // creating and reloading a new one.
      if (this.documentSource == null) {
         this.documentSource = new GroupMembershipLoader(this, Application.getProject(), false);
      }

      return this.documentSource;
   }

   @Override
   protected List<DataSection<List<DocumentEntry>>> getExtraActions() {
      return null;
   }

   @Override
   public AbstractModelEditor<DocumentEntry> getTitle() {
      return null;
   }

   @Override
   protected void onAttach() {
      this.clickHandler.clicked();
   }

   @Override
   protected int getSelectionMode() {
      return 0;
   }

   @Override
   protected boolean isCompact() {
      return true;
   }
}
