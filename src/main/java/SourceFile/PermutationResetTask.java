package SourceFile;

/**
 * Task passed to the confirmation dialog; it shows no progress dialog, and its other methods do
 * nothing or return null.
 */
class PermutationResetTask extends ParameterizedAction<Object> {

	PermutationResetTask(PermutationCheckBoxListener permutationCheckBoxListener) {}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public void execute() {

	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String check(Object entity) {

		return null;
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}
}
