/*
 * Task that loads course data for one evaluation by calling Course.turboLoad, passing 0 to 100 for
 * both progress ranges. Its name is the German progress text, and it asks for the delayed progress
 * dialog mode.
 */
package SourceFile;

class CourseDataLoadTask extends ActionTask {

	private final Evaluation evaluation;

	public CourseDataLoadTask(Evaluation evaluation) {
		this.evaluation = evaluation;
	}

	@Override
	public void execute() throws AbortException {
		Course.turboLoad(evaluation, this, 0, 100, 0, 100);
	}

	@Override
	public String getName() {
		return "Lade Veranstaltungsdaten";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}
}
