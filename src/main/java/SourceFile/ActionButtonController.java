/*
 * Binds one DataDialog action to a toolbar button and to a status IconButton2. Both components
 * send their clicks to actionPerformed, and updateState enables or disables both and sets their
 * tooltips from the action's check against a selection. A click reads the selection from the
 * SelectionSource, switches off reloading on the parent's BasePanel and hands the selection to
 * ActionRunner.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

class ActionButtonController<S> implements ActionListener {
   final ActionGroupsPanel parent;
   DataDialog<S> action;
   JButton button;
   IconButton2 statusView;
   private final SelectionSource<S> model;

   public ActionButtonController(ActionGroupsPanel parent,
         DataDialog<S> action, JButton button, IconButton2 view,
         SelectionSource model) {
      this.parent = parent;
      this.action = action;
      this.button = button;
      this.statusView = view;
      this.model = model;
      // Both components must be non-null here, since listeners are added to them directly, even
      // though updateState checks each for null.
      button.addActionListener(this);
      view.addActionListener(this);
   }

   public void updateState(S data, boolean forceEnabled) {
      String reasonAbsence;
      // Null data yields the action's not-applicable message, forceEnabled skips the check, and
      // otherwise check(data) decides, with null meaning the action can run.
      if (data == null) {
         reasonAbsence = this.action.getNotApplicableMessage();
      } else if (forceEnabled) {
         reasonAbsence = null;
      } else {
         reasonAbsence = this.action.check(data);
      }

      String tooltip;
      boolean isEnabled;
      if (reasonAbsence == null) {
         isEnabled = true;
         tooltip = this.action.getDetails();
         // An enabled action shows its details, or its name when the details are null or empty.
         if (tooltip == null || tooltip.isEmpty()) {
            tooltip = this.action.getName();
         }
      } else {
         isEnabled = false;
         // marker reason: disabled without a dedicated error text
         if (reasonAbsence.equals("DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER")) {
            tooltip = this.action.getDetails();
            // With the marker reason an empty details text is kept, and only null falls back to
            // the name.
            if (tooltip == null) {
               tooltip = this.action.getName();
            }
         } else {
            tooltip = Stuff.toTooltipText(reasonAbsence);
         }
      }

      if (this.button != null) {
         this.button.setEnabled(isEnabled);
         this.button.setToolTipText(tooltip);
      }
      if (this.statusView != null) {
         this.statusView.setActionEnabled(isEnabled);
         if (!isEnabled) {
            // Disabled status tooltips get the action name in front, so "<html>reason" becomes
            // "<html>Name - reason" and plain text is wrapped as HTML around "Name - reason".
            if (tooltip.startsWith("<html>")) {
               tooltip = "<html>"
                     + this.action.getName()
                     + " - "
                     + tooltip.substring("<html>".length());
            } else {
               tooltip = HtmlTags.wrapHtml(
                     this.action.getName() + " - " + tooltip
               );
            }
         }
         this.statusView.setToolTip(tooltip);
      }
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      Object selection = this.model.getSelection();
      // Reloading is switched off before the selection count is read and the action starts.
      this.parent.model.setReloadEnabled(false);
      int requiredSelectionSize = this.model.getSelectionCount();
      // Above 10 selected items the disabled reason is checked before running; above 50 the
      // rows of the parent's model are preloaded first.
      if (requiredSelectionSize > 10) {
         if (requiredSelectionSize > 50) {
            this.parent.model.onLeave().preload();
         }
         // A failed check shows its message and the action does not run; with 10 or fewer items no
         // check happens at this point.
         String errorMsg = this.action.check((S) selection);
         if (errorMsg != null) {
            GuiFactory.showErrorDialog(errorMsg);
            return;
         }
      }
      ActionRunner.showDialogWithValue(this.action, (S) selection);
   }
}
