/*
 * Forwards each selection change on the catalogue panel to the owner's valueChanged callback.
 */
package SourceFile;

class CatalogueSelectionListener implements SelectionListener
{
  final ValueChangeListener owner;

  CatalogueSelectionListener (CatalogueSelector selector, ValueChangeListener aOwner)
  {
    owner=aOwner;
  }

  public void selectionChanged ()
  {
    owner.valueChanged();
  }
}
