/*
 * Shows a FreeTextResultEditor's free-text scoring controls in a larger dialog. createContent lets
 * the editor lay out its question and scoring fields into a two-column panel, and the dialog's
 * action saves through SaveAnswerAction, which calls the editor's saveResult.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.Dimension;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

class FreeTextPointsDialog extends ActionDialog {
   FreeTextResultEditor editor;

   public FreeTextPointsDialog(final FreeTextResultEditor editor) {
      super("Freitextpunkte bearbeiten");
      this.editor = editor;
   }

   @Override
   public JComponent createContent() {
      // Wraps after every second component, with a right-aligned label column and a left-aligned
      // growing content column, matching the label and field pairs that layoutFreeText adds.
      final ScrollablePanel details = new ScrollablePanel(new LC().wrapAfter(2), new AC().align("right").gap("rel").align("left").grow());

      editor.layoutFreeText(details);
      return details;
   }

   @Override
   public Dimension getPreferredSize() {
      return new Dimension(900, 800);
   }

   @Nullable
   @Override
   public String getErrorMessage() {
      // A non-null result depends only on the editor's editable flag, read through stopTimer(); no
      // field content is checked here.
      if (editor.stopTimer()) {
         return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
      }
      return null;
   }

   @Override
   public ActionTask getAction() {
      return new SaveAnswerAction(this);
   }

   @Override
   public String getName() {
      return "Größer anzeigen";
   }

   @Override
   public void doAction() {

   }

   @Override
   public String getActionText() {
      return getName();
   }
}
