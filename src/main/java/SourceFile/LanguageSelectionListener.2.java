package SourceFile;

/**
 * Forwards every selection change of the language list to the owner.
 */
class LanguageSelectionListener implements SelectionListener
{
  final ValueChangeListener owner;

  LanguageSelectionListener (LanguageSelector selector, ValueChangeListener aOwner)
  {
    owner=aOwner;
  }

  public void selectionChanged ()
  {
    owner.valueChanged();
  }
}
