/*
 * Table model that counts as switched on only when every item returned by items() is switched on;
 * an empty list yields true. The check is synchronized on the model.
 */
package SourceFile;

import java.util.List;

public abstract class ValidatingList<T extends Switchable> extends AbstractDataTableModel<T> {
   ValidatingList() {
   }

   ValidatingList(final boolean switchedOn) {
      super(switchedOn);
   }

   @Override
   public synchronized boolean isSwitchedOn() {
      for (final Switchable t : items()) {
         if (!t.isSwitchedOn()) return false;
      }

      return true;
   }

   protected abstract List<T> items();
}
