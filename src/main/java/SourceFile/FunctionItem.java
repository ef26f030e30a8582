/*
 * Extends BaseItem with a second label function, which check uses, and a consumer that doAction
 * feeds with the inherited value before marking the item initialized.
 */
package SourceFile;

import java.util.function.Consumer;
import java.util.function.Function;

class FunctionItem extends BaseItem
{
   final Function labelFunction2;
   final Consumer applyConsumer;

   FunctionItem(String actionL1, String actionL2, Function labelFunction, ActionTask action, Function labelFunction2, Consumer applyConsumer)
   {
      super(actionL1, actionL2, labelFunction, action);

      // Der Superkonstruktor ruft doAction() auf, bevor die Felder gesetzt sind: den Consumer hier nachholen
      this.labelFunction2= labelFunction2;
      this.applyConsumer= applyConsumer;
      if (applyConsumer != null)
         applyConsumer.accept(value);
   }

   @Override
   public String check(Object evaluation)
   {
      // Returns null when no second label function was given; check never uses the first label
      // function held by the superclass.
      return labelFunction2 == null ? null : (String) labelFunction2.apply(evaluation);
   }

   @Override
   public void doAction()
   {
      if (applyConsumer != null)
         applyConsumer.accept(value);

      super.doAction();
   }
}
