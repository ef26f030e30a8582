/*
 * Event selection dialog that builds its content and selects every entry when constructed, then
 * refreshes its selection whenever its action runs.
 */
package SourceFile;

class EventSelectionDialog extends SetSelectionDialog
{
	public EventSelectionDialog(String title, String source)
	{
		super(title, source);
		createContent();

		selectAll();
	}


	@Override
	public void doAction()
	{
		refreshSelection(); // Veranstaltungen evtl. aktualisieren.
	}
}
