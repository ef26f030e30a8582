package SourceFile;

/**
 * Listener for an editor considering correctness.
 */
class EditorDataListener implements EditorDataListener2
{
    /**
     * The belonging editor.
     */
    final AbstractBlockEditor editor;

    /**
     * The belonging controller.
     */
    final ElementController host;

    /**
     * Creates a pre-configured listener.
     *
     * @param controller controller to update
     * @param editor editor this listener listens on
     */
    EditorDataListener ( ElementController controller, AbstractBlockEditor editor )
    {
        super ( );
        this.host = controller;
        this.editor = editor;
    }

    /*
     * Refreshes the editor content if possible and updates the enabled state.
     */
    @Override
    public void editorDataChanged ( )
    {
        Item editedItem = editor.getItemValue();
        boolean validInput = true;

        // no item, nothing to do
        if ( editedItem != null )
        {
            // get format hint of the edited editor
            validInput = editor.getFormatHint ( ) == null;

            // if no format hint is available, update editor contents
            if ( validInput )
            {
                editor.showItem ( editedItem );
            }
        }

        // With no edited item the controller is enabled again.
        host.setEnabledState ( validInput );
    }
}
