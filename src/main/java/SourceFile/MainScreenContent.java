/*
 * Main-screen page contract with defaults. updateState only refreshes labels, and a selection
 * change calls reload, which does nothing by default. The page offers no action, key or
 * description, its title and short title share one message, and its heading is the class name.
 * Implementors supply init, getView and updateLabels.
 */
package SourceFile;

import java.awt.Component;

public interface MainScreenContent extends MainScreenPage
{
    @Override
    void updateLabels();

    void init();

    Component getView();

    @Override
    default void updateState()
    {
        updateLabels();
    }

    @Override
    default void reload()
    {
    }

    @Override
    default void onSelectionChanged()
    {
        reload();
    }

    @Override
    default ActionTask createAction()
    {
        return null;
    }

    @Override
    default String getDescription()
    {
        return null;
    }

    @Override
    default String getTitle()
    {
        return Messages.getString("mainscreen.ti");
    }

    @Override
    default String getHeading()
    {
        return getClass().getName();
    }

    @Override
    default String getShortTitle()
    {
        return Messages.getString("mainscreen.ti");
    }

    @Override
    default String getKey()
    {
        return null;
    }
}
