/*
 * Parameterized action whose execute always throws IllegalArgumentException; its description and
 * its item description are both null.
 */
package SourceFile;

import java.util.List;

class InternalErrorTask extends ParameterizedAction {
	InternalErrorTask(InternalErrorListener3 listener) {
	}

	public String describeItems(List<Evaluation> items) {
		return null;
	}

	public String getDescription() {
		return null;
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

	/**
	 * Casts the parameter to a list and returns the result of describeItems, which is always null
	 * here.
	 */
	public String check(Object value) {
		return this.describeItems((List) value);
	}
}
