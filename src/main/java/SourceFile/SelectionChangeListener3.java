package SourceFile;

import java.util.LinkedList;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Listens on tree selection changes and passes the selected elements to the controller.
 */
class SelectionChangeListener3 implements TreeSelectionListener
{
    /*
     * The controller to notify.
     */
    final ElementController editor;

    /**
     * Creates the listener and connects it to the given controller.
     *
     * @param controller controller the controller to connect to
     */
    SelectionChangeListener3 (  ElementController controller )
    {
        super ( );
        editor = controller;
    }

    /**
     * Listens on tree selections.
     * <p>
     * Collects the selected elements and passes them to the controller. Shows the void editor
     * if the tree view is not ready or suppressed.
     * </p>
     *
     * @param event the tree selection event
     *
     * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
     */
    @SuppressWarnings("unchecked")
    @Override
    public void valueChanged ( TreeSelectionEvent event )
    {
        // While the tree view is loading or suppressed, selection events only show the empty card
        // and leave the enabled state and current editor unchanged.
        if ( !editor.getTreeView ( ).isReady ( ) || editor.getTreeView ( ).isSuppressed ( ) )
        {
            editor.showCard ( "void editor" );
            return;
        }

        List < Item > list = new LinkedList < > ( );

        // get selected elements from tree
        BaseTree tree = editor.getTreeView ( );

        // With several rows the full selection is used, in selection-path order; with one or none
        // only the new lead path counts.
        if ( tree.getTree ( ).getSelectionCount ( ) > 1 )
        {
            TreePath[] paths = tree.getTree ( ).getSelectionPaths ( );

            int cnt = 0;

            for ( TreePath element : paths )
            {
                Object userObject = editor.getUserObject2 ( element );

                // Nodes without an EditableBlock user object are skipped, so a mixed selection can
                // shrink to one element or to none.
                if ( userObject == null || ! ( userObject instanceof Item ) )
                {
                    continue;
                }

                list.add ( ( ( Item ) userObject ) );
            }
        }
        else
        {
            // A cleared selection has no lead path, which yields an empty list and the void card.
            TreePath leadPath = event.getNewLeadSelectionPath ( );

            if ( leadPath != null )
            {
                Object userObject = editor.getUserObject2 ( leadPath );

                if ( userObject != null )
                {
                    if ( userObject instanceof Item )
                    {
                        list.add ( ( ( Item ) userObject ) );
                    }
                }
            }
        }

        // The list may still hold root elements; setSelection removes them.
        editor.setSelection ( list );
    }
}
