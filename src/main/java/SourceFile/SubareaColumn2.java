package SourceFile;

class SubareaColumn2 extends JobLogTextColumn {

	SubareaColumn2(SystemwideJoblogTableModel model) {
		super(model);
	}

	@Override
	protected String getText(JobReport item) {
		// Reports without an id get an empty cell instead of a job lookup.
		if(item.peekId() == null) return "";
		Job j = Job.findById(item.getJobId());
		return j.getEvaluation().getArea().getName();
	}

	@Override
	public String getName3() {
		return "Teilbereich";
	}

}
