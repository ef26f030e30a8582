/*
 * Cancelable task that creates the mailer for the email wizard's data according to the
 * multi-course option, then splits the participants by email address.
 */
package SourceFile;

class EmailCheckTask2 extends ActionTask {
	private AccessEmailData data;

	EmailCheckTask2(AccessEmailData data) {
		this.data = data;
	}

	@Override
	public void execute() {
		// Only the single-course mailer receives the chosen course data.va.
		if (Application.getDatabase().getOptions().isMultiCourse()) {
			data.mailer = new AccessDataEmailSender(ProcessFlag.ACCESS_DATA_EMAIL_SENT);
		} else {
			data.mailer = new AccessDataEmailBase(data.va, ProcessFlag.ACCESS_DATA_EMAIL_SENT);
		}

		// EmailSummaryStep later lists this mailer's items as valid addresses and its
		// getWithoutEmail list as invalid ones.
		data.mailer.partitionByEmail(data.participants, this);
	}

	@Override
	public String getName() {
		return Messages.getString("questorpro.accessview.email.check");
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	public boolean cancelable() {
		return true;
	}
}
