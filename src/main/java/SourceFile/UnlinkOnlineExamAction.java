package SourceFile;

/**
 * Reset variant that skips the refresh after reset; the restart action argument is not used.
 */
class UnlinkOnlineExamAction extends ResetExamAction {
   UnlinkOnlineExamAction(OnlineExamRestartAction onlineExamRestartAction) {
   }

   @Override
   protected void refreshAfterReset() {
   }
}
