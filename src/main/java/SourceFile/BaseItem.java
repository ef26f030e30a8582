/*
 * Serves as a dialog item that has no content of its own and carries an ActionTask. Title, display
 * name and action text all come from the title given to the superclass, and the subtitle comes
 * from the second string. check turns a value into a label through labelFunction. The constructor
 * ends by calling doAction, so an override in a subclass runs before that subclass has assigned
 * its own fields.
 */
package SourceFile;

import java.util.function.Function;

import javax.swing.JComponent;

class BaseItem<T> extends DataDialog<T>
{
   private final String name;

   private Function<T, String> labelFunction;

   private final ActionTask action;

   /** Set once doAction has run. */
   private boolean initialized;

   public BaseItem(String actionL1, String actionL2, Function<T, String> labelFunction, ActionTask action)
   {
      super(actionL1);

      this.name= actionL2;
      this.labelFunction= labelFunction;
      this.action= action;

      // This is a virtual call, so an overriding doAction sees the subclass fields still at their
      // defaults.
      doAction();
   }

   @Override
   public ActionTask getAction()
   {
      return action;
   }

   @Override
   public String getActionText()
   {
      return getTitle();
   }

   @Override
   public JComponent createContent()
   {
      // There is nothing to show, and setVisible never displays this item.
      return null;
   }

   @Override
   public void doAction()
   {
      initialized = true;
   }

   @Override
   public String check(T conn)
   {
      // The label for a value is whatever labelFunction yields for it.
      return labelFunction.apply(conn);
   }

   @Override
   public String getDetails()
   {
      return null;
   }

   @Override
   public String getDisplayName()
   {
      return getTitle();
   }

   @Override
   public String getName()
   {
      return getTitle();
   }

   @Override
   public String getErrorMessage()
   {
      return null;
   }

   /**
    * The item has no content to show: showing it accepts it at once, so that its runner goes on
    * with its action.
    */
   @Override
   public void setVisible(boolean flag)
   {
      if (flag)
         validateInput();
   }

   @Override
   public String getNotApplicableMessage()
   {
      return null;
   }

   @Override
   public String getSubtitle() {
      return name;
   }
}
