/*
 * Base panel for views that build their contents once. initView installs a MigLayout, the
 * configured background, a border, an optional header and the content component, then sets
 * initialized. createInitTask wraps this in a ViewInitTask while the view is still unbuilt, and
 * that task checks the flag again before calling initView. Subclasses supply the content, title
 * key, icon name, action text and refresh and reload behaviour, while the defaults here return
 * null for header, error, pre-task, action and subtitle. When SwingHelpers.getSuppressDialogs() is
 * true, each build time is recorded per class, and printInitTimes reports these times in a dialog.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

public abstract class AbstractView extends JPanel implements ViewCallbacks {
   private static final Logger logger = Logger.getLogger(
         AbstractView.class.getName()
   );
   /**
    * Milliseconds of the latest initView per concrete view class, so a second instance of a class
    * overwrites the first one's entry. It is filled only while dialogs are suppressed, and it is
    * static while initView's lock is per instance.
    */
   private static final HashMap<Class<?>, Integer> initTimes = new HashMap();
   /**
    * Created on first use from the configured highlight color and then shared by every view that
    * keeps the default createBorder.
    */
   private static LineBorder sharedBorder;
   protected boolean initialized = false;
   private Border customBorder;

   protected AbstractView() {}

   public static Border getSharedBorder() {
      if (sharedBorder == null) {
         Color c = Application.getConfig().getHighlightColor();
         sharedBorder = new LineBorder(c, 7);
      }
      return sharedBorder;
   }

   /**
    * Synchronized on the view, so a second concurrent call on the same view waits, then sees
    * initialized as true and builds nothing.
    */
   protected synchronized void initView() {
      CC fill0;
      if (this.initialized) {
         // A repeated call is logged with a fresh exception's stack trace only while dialogs are
         // suppressed; otherwise it returns without output.
         if (SwingHelpers.getSuppressDialogs()) {
            String msg = "AbstractView.init() called more than once in ".concat(this.getClass().getName()).concat(
                  ". Superfluous initialization will be aborted."
            );
            logger.log(
                  Level.SEVERE, msg, new IllegalStateException()
            );
         }
      } else {
         long startTime = System.currentTimeMillis();
         this.setLayout(this.createLayout());
         Color config = Application.getConfig().getBackgroundColor();
         this.setBackground(config);
         // Drops any existing children, so after a build that failed part way the panel holds only
         // what this build adds.
         this.removeAll();
         // A border given through setCustomBorder before the build takes precedence over
         // createBorder; one set afterwards is not applied here.
         if (this.customBorder != null) {
            this.setBorder(this.customBorder);
         } else {
            this.setBorder(this.createBorder());
         }

         JComponent header = this.createHeader(config);
         if (header != null) {
            // The header grows across the width and wrap ends its row, so the content goes into
            // the row below it.
            this.add(header, new CC().growX().wrap());
         }

         fill0 = new CC();
         fill0 = fill0.grow();

         // grow plus pushY gives the content all remaining space, vertically as well as
         // horizontally.
         this.add(this.createContent(), fill0.pushY());
         if (SwingHelpers.getSuppressDialogs()) {
            long duration = System.currentTimeMillis() - startTime;
            initTimes.put(this.getClass(), (int) duration);
         }
         // Set last, so if createContent throws, the flag stays false and a later call builds
         // again.
         this.initialized = true;
      }
   }

   /**
    * Lists classes slowest first with each time and its share of the sum, for example times of 300
    * and 100 ms give a sum of 400 and shares of 75 and 25 percent.
    */
   public static void printInitTimes() {
      List<Class<?>> list = new ArrayList(initTimes.keySet());
      list.sort((c1, c2) -> initTimes.get(c2).compareTo(initTimes.get(c1)));
      int total = 0;

      for (Integer value : initTimes.values()) {
         total += value;
      }

      int finalTotal = total;
      StringBuilder sb = new StringBuilder();
      sb.append("Sum: ").append(finalTotal).append(" ms\n\n");

      for (Class<?> c : list) {
         Integer t = initTimes.get(c);
         sb.append(t)
            .append("ms").append(" (")
            .append(Stuff.formatNumber(100.0 * t / finalTotal))
            .append("%): ")
            .append(c.getName())
            .append("\n");
      }
      GuiFactory.showTitledDialog("AbstractView init times", sb.toString());
   }

   protected MigLayout createLayout() {
      // Fills the panel with top inset 0, other insets 5 and no grid gaps, so the header sits
      // directly on the content.
      return new MigLayout(new LC().fill().insets("0", "5", "5", "5").gridGap("0", "0"));
   }

   protected JComponent createHeader(Color bgColor) {
      return null;
   }

   protected Border createBorder() {
      return getSharedBorder();
   }

   public void setCustomBorder(Border border) {
      this.customBorder = border;
   }

   protected abstract JComponent createContent();

   protected abstract String isShowErrorDialog();

   public abstract String getFinishError();

   public String getViewClassName() {
      return this.getClass().getName();
   }

   public abstract String getTitleKey();

   public abstract @NonNls String getIconName();

   public abstract String getAction();

   public String getErrorMessage() {
      return null;
   }

   /**
    * Why the view cannot be shown now, or null when it can. By default it can: its error message
    * checks the inputs of a view that is built and shown, and is asked when the view is left.
    */
   String getDisabledReason() {
      return null;
   }

   /**
    * The tooltip of the view's button, see {@link #getAction()}.
    */
   public String getTooltip() {
      return this.getAction();
   }

   public ActionTask getPreTask() {
      return null;
   }

   @Override
   public abstract void refresh();

   @Override
   public abstract void reload();

   @Override
   public ActionTask createAction() {
      return null;
   }

   /**
    * By default a selection change triggers a full reload.
    */
   @Override
   public void onSelectionChanged() {
      this.reload();
   }

   public void onShow() {}

   public ActionTask createInitTask() {
      // Returns null once the view is built, so no init task is scheduled for it.
      return (ActionTask)(this.initialized ? null : new ViewInitTask(this));
   }

   public String getSubtitle() {
      return null;
   }

   /**
    * The passed button is cast to IconToggleButton2, so a non-null button of another type throws
    * ClassCastException.
    */
   public IconToggleButton2 createButtonAction(AbstractButton button) {
      return new IconToggleButton2(
            this.getIconName(),
            SwingHelpers.TOOLBAR_ICON_SIZE,
            this.getFinishError(),
            this.getAction(),
            (IconToggleButton2)button
      );
   }

   /**
    * White title label on the given background in a row that grows across the panel; callers add
    * their controls after it, with insets of 10 top, 5 left, 10 bottom and 0 right.
    */
   protected ScrollablePanel createTitledPanel(String name, Color bg) {
      ScrollablePanel controlPanel = new ScrollablePanel(new LC().fillX().insets("10", "5", "10", "0"));
      controlPanel.setBackground(bg);
      JLabel title = GuiFactory.createLabel2(name);
      title.setForeground(Color.white);
      title.setBackground(bg);
      controlPanel.add(title, new CC().growX());
      return controlPanel;
   }
}
