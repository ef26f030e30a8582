package SourceFile;

/**
 * Confirms a successful update with a single action, without further input.
 */
class UpdateConfirmDialog extends ActionWrapper {
    final UpdateStatusPanel owner;

    public UpdateConfirmDialog(UpdateStatusPanel thisBuild) {
        super(new UpdateConfirmAction(thisBuild));
        this.owner = thisBuild;

    }

    @Override
    public String getErrorMessage() {
        return null;
    }
}
