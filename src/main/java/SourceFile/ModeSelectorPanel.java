/*
 * Forwards every mode change, after the base panel has updated its key panel, to the dialog's
 * refreshHint.
 */
package SourceFile;

class ModeSelectorPanel extends CategorySelectionPanel
{
  final ChooseSurveyModeDialog d;

  ModeSelectorPanel(ChooseSurveyModeDialog d)
  {
    this.d = d;
  }

  @Override
  public void updateKeyPanel(SurveyType newMode)
  {
    super.updateKeyPanel(newMode);
    d.refreshHint(newMode);
  }
  }
