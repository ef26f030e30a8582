/*
 * Wraps UpdateConfirmAction behind the status panel's OK link and never reports an input error.
 */
package SourceFile;

class UpdateConfirmDialog extends ActionWrapper {
    final UpdateStatusPanel owner;

    public UpdateConfirmDialog(UpdateStatusPanel owner) {
        super(new UpdateConfirmAction(owner));
        this.owner = owner;

    }

    @Override
    public String getErrorMessage() {
        return null;
    }
}
