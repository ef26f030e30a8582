package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Listener for the button to show an element controller.
 */
class EditorButtonListener implements ActionListener
{
    /**
     * Panel to show elements on.
     */
    final JPanel panel;

    /**
     * The editor to try to show.
     */
    final ElementController editor;

    /**
     * Create a listener with the given data if available.
     *
     * @param editor the controller to show
     * @param cardPanel to show elements on
     */
    EditorButtonListener ( ElementController editor, JPanel cardPanel )
    {
        // The listener keeps the card panel it was given, so the button always shows its editor on
        // that panel.
        super ( );
        this.editor = editor;
        this.panel = cardPanel;
    }

    /*
     * Shows the editor on the panel.
     */
    @Override
    public void actionPerformed ( ActionEvent e )
    {
        // Each click runs the full showEditor, including reactivation and reselection, even when
        // the editor is already showing.
        editor.showEditor ( panel );
    }
}
