/*
 * Action that opens a HelpPerspectivePage found in its list through the application's
 * openPerspective; if the list contains none, it does nothing.
 */
package SourceFile;

import java.util.List;

import one.util.streamex.StreamEx;

class HelpPerspectiveAction extends ActionTask {
   final List perspectives;
    final Application application;

   HelpPerspectiveAction(Application application, List perspectives) {
      this.application = application;
      this.perspectives = perspectives;
   }

   @Override
   public void execute() {
      // findAny takes any matching element, not necessarily the first, and the page opens with no
      // follow-up action.
      StreamEx.of(this.perspectives)
              .findAny(obj -> obj instanceof HelpPerspectivePage)
              .ifPresent(obj -> this.application.openPerspective((MainScreenPage)obj, false, (ActionTask)null));
   }

   @Override
   public String getName() {
      return "Open help perspective";
   }

   @Override
   public DuplexMode progressDialogLevel() {
      return DuplexMode.SINGLE;
   }
}
