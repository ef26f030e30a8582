/*
 * Turns a selection callback into a value change: each selectionChanged becomes one valueChanged
 * call on the owner.
 */
package SourceFile;

/**
 * Forwards every selection change of the language list to the owner.
 */
class LanguageSelectionListener2 implements SelectionListener
{
  final ValueChangeListener owner;

  LanguageSelectionListener2 (LanguageSelector selector, ValueChangeListener aOwner)
  {
    owner=aOwner;
  }

  public void selectionChanged ()
  {
    owner.valueChanged();
  }
}
