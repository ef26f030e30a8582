/*
 * Settings view for display options that keeps a typed back-reference to its owning dialog,
 * alongside the generic Dialog passed to the parent view, and offers no extra actions.
 */
package SourceFile;

import java.awt.Dialog;
import java.util.List;

/**
 * Settings view to specify various display options.
 */
class DisplayOptionsInspector extends ParamSettingsView
{
    final DisplayOptionsDialog owner;

    DisplayOptionsInspector(DisplayOptionsDialog owner, Dialog dialog,
                            DetailLevel level, ParamGroup2... params)
    {
        super(dialog, level, params);
        this.owner = owner;
    }

    @Override
    protected List<DataSection<List<Setting2>>> getExtraActions()
    {
        // Returning null means this view contributes no extra action sections.
        return null;
    }
}
