/*
 * Submit listener that passes the stored exit code to Application.showMessage once the dialog is
 * submitted.
 */
package SourceFile;

class ExitCallback implements SubmitListener3 {
    final int exitCode;

    ExitCallback(ExitApplicationTask exitApplicationTask, int exitCode) {
        this.exitCode = exitCode;
    }

    @Override
    public void submitted() {
        Application.showMessage(exitCode);
    }
}
