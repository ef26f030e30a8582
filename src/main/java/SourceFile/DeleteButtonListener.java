/*
 * Delete-button handler for a ConfigEditorBase: when the owner allows deletion it clears the image
 * first and then calls the owner's onClosed hook.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteButtonListener implements ActionListener
{
    final ConfigEditorBase owner;

    DeleteButtonListener(ConfigEditorBase owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (owner.canDelete())
        {
            owner.reset();
            owner.onClosed();
        }
    }
}
