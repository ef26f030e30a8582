/*
 * Background task that runs a FontColorPage's beforeLoad hook and then every registered refresher,
 * with an indeterminate progress dialog.
 */
package SourceFile;

class FontColorLoadTask extends ActionTask {
	final FontColorPage owner;

	FontColorLoadTask(FontColorPage owner) {
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.beforeLoad();
		owner.refreshers.forEach(Refreshable::refresh);
	}

	@Override
	public String getName()
	{
		return "Lade Schrift und Farben";
	}
	
	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.INDETERM;
	}
}
