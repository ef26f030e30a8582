package SourceFile;

import net.miginfocom.layout.CC;

/**
 * A dialog variant of the result editor. It has no split pane, cards or table, and lays out the
 * question and free-text fields into the given panel.
 */
public class FreeTextResultEditor extends ResultEditor {
   public boolean saveResult() {
      return freeTextPanel.saveResult();
   }

   @Override
   protected boolean isDialogMode() {
      return true;
   }

   public void layoutFreeText(final ScrollablePanel details) {
      details.add(GuiFactory.createLabel2("Frage"), new CC().alignY("top"));
      // This moves the shared editorScroll into the dialog panel. A Swing component can belong to
      // only one parent.
      details.add(editorScroll, new CC().gapTop("unrel").maxHeight("40%").grow(1, 1).pushX());
      freeTextPanel.layoutComponents(details);
   }

   @Override
   protected void showQuestion() {
      super.showQuestion();
   }

   @Override
   protected boolean isTableEnabled() {
      return false;
   }

   /**
    * Moves the points one step up (Ctrl+Up in the scoring panel).
    */
   public void createTablePanel() {
      freeTextPanel.stepUp();
   }

   /**
    * Moves the points one step down (Ctrl+Down in the scoring panel).
    */
   public void refreshView() {
      freeTextPanel.stepDown();
   }
}
