/*
 * Settings dialog whose whole content is one options view bound to the
 * FilteredSingleAnswerSettings and EvalMode instances. The constructor calls build, which obtains
 * the view from createContent. onShow refreshes the view from those settings, and validateInput
 * accepts any state.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;

public class DisplayOptionsDialog extends ZensusDialog
{
    /**
     * Field initializers run before the constructor body, so this view already exists when build
     * calls createContent.
     */
    private ParamSettingsView optionsPanel =
            new DisplayOptionsInspector(this, this,
                    DetailLevel.SIMPLE_ONLY_INSPECTOR,
                    FilteredSingleAnswerSettings.getInstance(),
                    EvalMode.getInstance());

    /**
     * Creates the Dialog.
     */
    public DisplayOptionsDialog()
    {
        build();
    }

    @Override
    public String createTitle()
    {
        return "Darstellungsoptionen";
    }

    @Override
    public boolean validateInput()
    {
        return true;
    }

    @Override
    public JComponent createContent()
    {
        return optionsPanel;
    }

    @Override
    public void onShow()
    {
        optionsPanel.refresh();
    }
}
