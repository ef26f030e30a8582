/*
 * Runs the language selector's base reset each time the show-all-languages check box is clicked.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowAllLanguagesListener implements ActionListener
{
  final LanguageSelector chooser;

  ShowAllLanguagesListener (LanguageSelector chooser1)
  {
    chooser=chooser1;
  }

  public void actionPerformed (ActionEvent event)
  {
    chooser.resetList();
  }
}
