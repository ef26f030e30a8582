/*
 * Queued task whose execution always throws IllegalArgumentException, shown without a progress
 * dialog; the expert menu uses it to trigger an internal error.
 */
package SourceFile;

class InternalErrorAction2 extends ActionTask {

	InternalErrorAction2(InternalErrorListener2 listener) {
	}

	@Override
	public void execute() {
		throw new IllegalArgumentException();
	}

	@Override
	public String getName() {
		return "Internen Fehler verursachen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}
}
