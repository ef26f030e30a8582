/*
 * A tab listing action groups, with one ActionGroupPanel per column stacked in a scrollable
 * container, one group per row. It keeps the owner that is told when actions finish and the
 * BasePanel on which the controllers switch reloading off. setData and refresh do nothing;
 * refreshAll updates the button states, and collectActions gathers the status buttons with a small
 * gap after each group.
 */
package SourceFile;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

public class ActionGroupsPanel<T> extends ObservableTab<T> {
   private static final Logger logger = Logger.getLogger(
         ActionGroupsPanel.class.getName()
   );
   static final Border cellBorder = BorderFactory.createLineBorder(UiConstants.LINK_BLUE);
   /**
    * The shared size group "bttn" makes every button cell the same width, and the 31% cap keeps
    * three cells in a row with their gaps.
    */
   static final CC cellConstraints = new CC().growX().sizeGroup(new String[]{"bttn"}).maxWidth("31%");
   final ActionFinishedListener owner;
   final BasePanel<?> model;
   private final ScrollablePanel container;
   private final List rows;

   public ActionGroupsPanel(List<ForwardingColumn<List<T>>> actionColumns,
         ActionFinishedListener owner, BasePanel<?> parentModule) {
      super();
      this.model = parentModule;
      this.owner = owner;
      // wrapAfter(1) puts each group on its own row, and fillX stretches the groups to the full
      // width.
      LC layoutConstraints = new LC().insetsAll("5").wrapAfter(1).fillX();
      this.container = new ScrollablePanel(layoutConstraints);
      this.rows = new ArrayList();
      for (ForwardingColumn<List<T>> column : actionColumns) {
         ActionGroupPanel<T> row = new ActionGroupPanel<>(this, column);
         this.rows.add(row);
         this.container.add(row, new CC().growX());
      }
   }

   public List<FormField> collectActions() {
      ArrayList<FormField> buttons = new ArrayList();
      for (ActionGroupPanel<T> panel : (List<ActionGroupPanel<T>>) this.rows) {
         panel.collectActions(buttons);
         // A gap follows every group, including the last one.
         buttons.add(FormField.SMALL_GAP);
      }
      return buttons;
   }

   @Override
   public JComponent getComponent() {
      // Each call builds a new scroll pane around the same container, and horizontal scrolling is
      // off, so the buttons must fit the width.
      JScrollPane scroll = GuiFactory.createScrollPane(
         this.container, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
      );
      scroll.setBorder(null);
      scroll.setMaximumSize(new Dimension(5000, 400));
      Dimension prefSize = this.container.getPreferredSize();
      scroll.setPreferredSize(prefSize);
      // The preferred size is the container's full size, the maximum height is 400 and the minimum
      // height is capped: a 600x320 container gets a minimum of 600x150.
      int minHeight = this.clampHeight(prefSize.height);
      scroll.setMinimumSize(new Dimension(prefSize.width, minHeight));
      return scroll;
   }

   /**
    * Subclasses may override this to change the 150-pixel cap on the minimum height.
    */
   protected int clampHeight(int height) {
      return Math.min(150, height);
   }

   @Override
   public String getTabName() {
      return Messages.getString("generic.ti.actions");
   }

   @Override
   public String getTooltip() {
      return Messages.getString("tableviewtab.tt.actions");
   }

   @Override
   public void setData(@Nullable T selection) {}

   @Override
   public void refresh() {}

   public void refreshAll() {
      for (ActionGroupPanel<T> row : (List<ActionGroupPanel<T>>) this.rows) {
         row.refreshStates();
      }
   }
}
