/*
 * Combo box of paper settings that PaperView's preview actions read as their PaperSettingSource.
 * showSettingsDialog loads the available settings in a queued task and fills the box once that
 * task finishes.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.EventQueue;

class PreviewSettingsSelector extends ComboField<PaperSettings2> implements PaperSettingSource
{
	PreviewSettingsSelector(final PaperView view)
	{
		super("Wählen Sie hier die Papierfragebogeneinstellung, die zum Erzeugen der Vorschau verwendet werden soll", PaperSettings2.displayFormatter, () -> view.owner.getCatalogs());
	}

	void showSettingsDialog()
	{
		PaperSettingsLoadTask task = new PaperSettingsLoadTask();
		// The items are set through invokeLater so that the Swing component is changed on the
		// event thread, whichever thread runs the finished listener.
		task.setFinishedListener(() -> EventQueue.invokeLater(() -> {
			setItems(task.getQuestionnaires());
			setEnabled2(true);
		}));
		ActionRunner.enqueueAction(task);
	}

	@Override
	public PaperSettings2 getSetting()
	{
		return getSelectedItem();
	}
}
