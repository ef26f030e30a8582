/*
 * Task that returns to the default perspective, passing force through, when an application
 * instance with an active perspective exists.
 */
package SourceFile;

class QuitProgramAction extends ActionTask {
   final boolean force;

	QuitProgramAction(boolean force) {
	   this.force = force;
    }

	@Override
    public void execute() {
		if (Application.instance != null && Application.instance.activePerspective != null) {
			Application.openDefaultPerspective(force);
		}
    }

	@Override
	public String getName() {
		return Messages.getString("mainscreen.in.quit.program");
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}
}
