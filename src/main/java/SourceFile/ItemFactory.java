/*
 * Builds dialog items for import steps. Every overload ends in the form taking a result function
 * and a consumer. That form wraps the step in an ActionWrapper2 and creates a FunctionItem from
 * the step's action text and subtitle, passing the same result function as both label functions.
 */
package SourceFile;

import java.util.function.Consumer;
import java.util.function.Function;

public class ItemFactory
{
   public static <T> DataDialog<T> createItem(ImportStepBase<?> action)
   {
      // The label function yields null for every value.
      return createItem(action, (t) -> null);
   }

   public static <T> DataDialog<T> createItem(ImportStepBase<?> action, Function<T, String> resultFunction,
         Consumer<T> applyFunction)
   {
      return new FunctionItem(action.getActionText(), action.getSubtitle(), resultFunction, new ActionWrapper2(action),
            resultFunction, applyFunction);
   }

   public static <T> DataDialog<T> createItem(ImportStepBase<?> action,
         Function<T, String> resultFunction)
   {
      return createItem(action, resultFunction, null);
   }

   public static <T> DataDialog<T> createItem(ImportStepBase<?> action,
         ActionFinishedListener action2)
   {
      // Passes a null result function.
      return createItem(action, action2, null);
   }

   public static <T> DataDialog<T> createItem(ImportStepBase<?> action,
         ActionFinishedListener action2, Function<T, String> resultFunction)
   {
      // A null listener is skipped, and the step is wrapped without one.
      if (action2 != null)
         action.addActionFinishedListener(action2);

      return createItem(action, resultFunction, null);
   }
}
