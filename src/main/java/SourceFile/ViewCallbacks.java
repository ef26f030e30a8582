/*
 * Callbacks a view offers for reloading, refreshing, reacting to selection changes and creating
 * its action.
 */
package SourceFile;

public interface ViewCallbacks
{
   void reload();
   ActionTask createAction();
   void onSelectionChanged();
   void refresh();
}
