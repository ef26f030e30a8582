package SourceFile;

/**
 * Task passed to the confirmation dialog; all its methods do nothing or return null.
 */
class PermutationResetTask extends AbstractTask<Object> {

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
	public String describe(Object entity) {

		return null;
	}
}
