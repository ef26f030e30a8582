package SourceFile;

/**
 * action dialog with editor for account creation
 */
class DefaultPortalAccountEditor extends ResultLoginDialogBase {
    /**
     * The editor is created in creation mode, and its save also assigns courses.
     */
    public DefaultPortalAccountEditor() {
        super(new SavingPortalAccountEditor(true));
    }
}
