package SourceFile;

import java.util.HashMap;
import java.util.Map;

public interface ViewRegistry {
   /**
    * Interface fields are static, so this single map is shared by all implementations.
    */
   Map<HelpTextItem, IconToggleButton2> viewBindings = new HashMap<>();

   default void bindView(HelpTextItem item, IconToggleButton2 button) {
      viewBindings.put(item, button);
   }

   default void refreshViews() {
      // Updates each bound button on the event dispatch thread from its view's enabled state,
      // heading, lines and tooltip.
      SwingHelpers.runOnEdt(() -> {
         for (Map.Entry<HelpTextItem, IconToggleButton2> e : viewBindings.entrySet()) {
            HelpTextItem item = e.getKey();
            IconToggleButton2 button = e.getValue();
            button.setEnabled(item.isEnabled());
            button.configure(item.getHeading(), item.getLines(), item.getToolTipText());
         }

      });
   }

   /**
    * The views' states and counts change when pages are sorted or processed; each of these
    * notifications brings the bound buttons up to date.
    */
   default void refreshAll() {
      this.refreshViews();
   }

   default void pageDone() {
      this.refreshViews();
   }

   default void countsChanged() {
      this.refreshViews();
   }

   default void refresh3() {
      this.refreshViews();
   }

   default void onVerificationStateChanged() {
      this.refreshViews();
   }

   /**
    * Brings the bound buttons up to date after the page cluster changed.
    *
    * @return whether the registry took over the page view; it only refreshes its buttons, so the
    *         caller goes on to repaint its own view
    */
   default boolean clusterChanged() {
      this.refreshViews();
      return false;
   }

   void start();

   void stop();

   boolean isActive2();

   void dispose();
}
