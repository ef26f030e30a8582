/*
 * Action task whose execute always throws IllegalArgumentException; the expert menu entry with the
 * same name runs it, and it reports NONE as its progress dialog level.
 */
package SourceFile;

class InternalErrorAction3 extends ActionTask {
	InternalErrorAction3(GlobalCoordinationApplication application) {
	}

	public void execute() {
		throw new IllegalArgumentException();
	}

	public String getName() {
		return "Internen Fehler verursachen";
	}

	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}
}
