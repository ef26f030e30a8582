/*
 * Job log column showing the area name of the evaluation that the entry's job belongs to; entries
 * without an id stay empty.
 */
package SourceFile;

class SubareaColumn2 extends JobLogTextColumn {

	SubareaColumn2(SystemwideJoblogTableModel model) {
		super(model);
	}

	@Override
	protected String getText(ServerJobLog item) {
		if(item.peekId() == null) return "";
		ServerJob j = ServerJob.findById(item.getJobId());
		return j.getEvaluation().getArea().getName();
	}

	@Override
	public String getName3() {
		return "Teilbereich";
	}

}
