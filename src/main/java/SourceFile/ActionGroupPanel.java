/*
 * One row of the actions tab for a single ForwardingColumn: a bold title with the column's icon,
 * then one left-aligned button per action in a three-column grid. Each action gets an
 * ActionButtonController bound to the column's selection source. Finishing, failing or cancelling
 * an action is reported to the parent's owner when one is set. refreshStates re-checks every
 * controller against the current selection, and collectActions hands out their status buttons.
 */
package SourceFile;

import de.talvano.common.actions.CancelListener;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class ActionGroupPanel<S> extends ScrollablePanel {
   final ActionGroupsPanel parent;
   /**
    * Raw list of ActionButtonController, one per action, in the column's order.
    */
   private final List buttons;
   private final SelectionSource<List<S>> dataSource;

   public ActionGroupPanel(ActionGroupsPanel parent,
         ForwardingColumn<List<S>> column) {
      // Three cells per row, with 4-pixel horizontal and 2-pixel vertical gaps.
      super(new LC().wrapAfter(3).gridGap("4", "2").flowX(), new AC().grow());
      this.parent = parent;
      // A highlighted column uses the highlight color and, further down, a white title.
      if (column.isHighlighted()) {
         this.setBackground(Application.getConfig().getHighlightColor());
      } else {
         this.setBackground(Application.getConfig().getPanelColor());
      }

      this.setBorder(ActionGroupsPanel.cellBorder);
      JLabel nameLabel = new JLabel(
            column.getTitle(),
            IconLoader.loadIconSized(
                  column.getIconName(),
                  SwingHelpers.TOOLBAR_ICON_SIZE
            ),
            SwingConstants.CENTER
      );
      nameLabel.setFont(SwingHelpers.BOLD_FONT);
      if (column.isHighlighted()) {
         nameLabel.setForeground(Color.WHITE);
      }
      // The title spans every column and wraps, so the buttons start on the next row.
      this.add(nameLabel, new CC().gapTop("0").alignX("left").spanX().newline().wrap());
      // Cancel and error both report the action as finished to the owner, when one is set.
      CancelListener canceled = event -> {
         if (parent.owner != null) {
            parent.owner.actionFinished();
         }
      };
      ErrorListener errored = (message,
            sender) -> {
         if (parent.owner != null) {
            parent.owner.actionFinished();
         }
      };
      this.buttons = new ArrayList();
      this.dataSource = column.getSelectionSource();
      for (DataDialog<S> feature : (List<DataDialog<S>>) (List) column.getActions()) {
         // The finished listener is registered only when an owner exists, while the error and
         // cancel listeners are always added and check for the owner themselves.
         if (parent.owner != null) {
            feature.addActionFinishedListener(parent.owner);
         }
         feature.addActionErrorListener(errored);
         feature.addActionCanceledListener(canceled);
         // The subtitle is used as the icon name for both the button and its status button, with
         // "tb_set_as_standard" when it is null.
         String buttonIcon = feature.getSubtitle();
         if (buttonIcon == null) {
            buttonIcon = "tb_set_as_standard";
         }

         JButton button = new JButton(
               feature.getDisplayName(),
               IconLoader.loadIconSized(
                     buttonIcon,
                     SwingHelpers.TINY_ICON_SIZE
               )
         );
         button.setName(feature.getDisplayName());
         button.setToolTipText(feature.getDetails());
         button.setHorizontalAlignment(SwingConstants.LEFT);
         // Status counterpart with the same icon and tooltip; it is not added to this panel and is
         // reachable only through collectActions.
         IconButton2 state = new IconButton2(buttonIcon, feature.getDetails());
         this.buttons.add(
               new ActionButtonController<>(
                     parent, feature, button, state, this.dataSource
               )
         );
         // Shared constraints: the size group gives every button the same width, capped at 31% of
         // the row.
         this.add(button, ActionGroupsPanel.cellConstraints);
      }
      // pad the grid with empty cells
      for (int i = 0; i < this.buttons.size() % 3; i++) {
         this.add(new JLabel(), ActionGroupsPanel.cellConstraints);
      }
   }

   public void collectActions(ArrayList<FormField> buttons) {
      for (ActionButtonController<S> controller : (List<ActionButtonController<S>>) this.buttons) {
         buttons.add(controller.statusView);
      }
   }

   public void refreshStates() {
      // The selection is cast to a List, and forceEnabled is false, so each action's own check
      // applies.
      List selection = (List) this.dataSource.getSelection();
      for (ActionButtonController controller : (List<ActionButtonController>) this.buttons) {
         controller.updateState(selection, false);
      }
   }
}
