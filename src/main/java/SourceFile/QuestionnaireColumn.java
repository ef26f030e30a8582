/*
 * Job log column naming the evaluation of the entry's job.
 */
package SourceFile;

class QuestionnaireColumn extends JobLogTextColumn {

	QuestionnaireColumn(SystemwideJoblogTableModel model) {
		super(model);
	}

	@Override
	protected String getText(ServerJobLog item) {
		if(item.peekId() == null) return "";
		ServerJob j = ServerJob.findById(item.getJobId());
		Evaluation e = j.getEvaluation();
		// Hidden evaluations and the root evaluation are left blank, like entries without an id.
		if(e.isHidden() || Evaluation.getRootEvaluation().equals(e)) {
			return "";
		}
		return e.getDisplayName();
	}

	@Override
	public String getName3() {
		return Evaluation.getColumnTitle();
	}

}
